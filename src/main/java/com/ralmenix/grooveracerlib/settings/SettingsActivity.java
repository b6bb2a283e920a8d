/*
 * Shows a preference screen loaded from a resource id passed in the launching intent, with a
 * "facebook" checkbox preset to the caller's login state. When the screen is destroyed, a changed
 * checkbox triggers a login or logout on the shared context.
 */
package com.ralmenix.grooveracerlib.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.ralmenix.grooveracerlib.GrooveRacerLibContext;

public class SettingsActivity extends PreferenceActivity {
    public static final int RC_ACTIVITY = 2010;
    /**
     * Login state at launch, the baseline onDestroy compares against to detect a user change.
     */
    private boolean facebookLogged = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must put an int "resId" extra on the intent.
        final int resId = getIntent().getIntExtra("resId", -1);
        facebookLogged = getIntent().getBooleanExtra("facebookLogged", false);
        addPreferencesFromResource(resId);

        CheckBoxPreference fb = (CheckBoxPreference) findPreference("facebook");
        if (fb != null) {
            fb.setChecked(facebookLogged);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        CheckBoxPreference fb = (CheckBoxPreference) findPreference("facebook");
        if (fb != null) {
            // Checked but previously logged out means login; unchecked but previously logged in
            // means logout; an unchanged box does nothing.
            if (fb.isChecked() && !facebookLogged) {
                GrooveRacerLibContext.getInstance().facebookLogin();
            } else if (!fb.isChecked() && facebookLogged) {
                GrooveRacerLibContext.getInstance().facebookLogout();
            }
        }

        super.onDestroy();
    }
}
