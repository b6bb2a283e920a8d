// Stand-in for Google Play services ads (com.google.android.gms.ads), which is only on Google's own
// repository.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
