// Stand-in for the Play Store's buy screen: answers at once with what the billing stand-in says.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Intent answer = InAppBillingServiceStandIn.current.buy(intent.getStringExtra("sku"),
                    intent.getStringExtra("packageName"), intent.getStringExtra("payload"));
            setResult(answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? RESULT_OK : RESULT_CANCELED, answer);
        } catch (Exception e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
        }
        finish();
    }
}
