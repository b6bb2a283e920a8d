// Stand-in for the AIR runtime's ActivityResultCallback (com.adobe.air), which no registry serves.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
