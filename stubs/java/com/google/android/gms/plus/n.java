// Stand-in for Google+ share (com.google.android.gms.plus), which is only on Google's own repository,
// under the names the program calls: the share intent builder, its intent a, a call-to-action a(...)
// and a() giving the intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class n {
    public final Intent a = new Intent(Intent.ACTION_SEND);

    public n(Activity activity) {
        a.setType("text/plain");
        a.setPackage("com.google.android.apps.plus");
    }

    /** addCallToAction */
    public n a(String label, Uri uri, String deepLinkId) {
        Bundle action = new Bundle();
        action.putString("label", label);
        action.putParcelable("url", uri);
        action.putString("deepLinkId", deepLinkId);
        a.putExtra("com.google.android.apps.plus.CALL_TO_ACTION", action);
        return this;
    }

    /** getIntent */
    public Intent a() {
        return a;
    }
}
