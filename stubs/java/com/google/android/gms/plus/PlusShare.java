// Stand-in for Google+ share (com.google.android.gms.plus), which is only on Google's own repository:
// the share intent builder the program calls.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a plain-text share intent for the Google+ app package; the activity argument goes unused
 * here.
 */
public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
            intent.setType("text/plain");
            intent.setPackage("com.google.android.apps.plus");
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            Bundle action = new Bundle();
            action.putString("label", label);
            action.putParcelable("url", uri);
            action.putString("deepLinkId", deepLinkId);
            intent.putExtra("com.google.android.apps.plus.CALL_TO_ACTION", action);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
