// Stand-in for the AIR runtime's FREExtension (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
