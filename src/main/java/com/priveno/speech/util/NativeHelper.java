package com.priveno.speech.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeHelper
{
    private static final String TAG = "NativeUtil";

    public static void installLibrary(String libFilePath, String outputPath) throws IOException
    {
        byte[] buffer = new byte[1024];

        // The library is read from the class path, so it must be packaged in the same JAR.
        InputStream is = NativeHelper.class.getResourceAsStream(libFilePath);

        if (is == null)
        {
            throw new FileNotFoundException("File " + libFilePath + " was not found inside JAR");
        }

        // The copy is written beside outputPath and then renamed over it, so a failed or
        // interrupted copy never leaves a partial library at outputPath.
        File tmp = new File(outputPath + ".tmp");
        OutputStream os = new FileOutputStream(tmp);

        try
        {
            while (true)
            {
                int readBytes = is.read(buffer);
                if (readBytes == -1) break;
                os.write(buffer, 0, readBytes);
            }
        }
        finally
        {
            // Output is closed before input, even when a read, write or close throws.
            try
            {
                os.close();
            }
            finally
            {
                is.close();
            }
        }
        if (!tmp.renameTo(new File(outputPath)))
        {
            throw new IOException("Can not rename " + tmp + " to " + outputPath);
        }
    }
}
