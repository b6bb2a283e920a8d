// Stand-in for Google Play services' account picker (com.google.android.gms.common.api): one button
// per account; picking one keeps it and returns RESULT_OK, back returns RESULT_CANCELED.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AccountPickerActivity extends Activity {
    static final String ACCOUNT = "player@example.org";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText(ACCOUNT);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoogleApiClient.preferences(AccountPickerActivity.this).edit().putString("account", ACCOUNT).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(button);
    }
}
