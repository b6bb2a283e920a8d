/*
 * Shows a small spinner centered on an otherwise empty screen while one purchase runs through the
 * Billing singleton. onCreate hands this activity to Billing.purchase, onActivityResult lets
 * Billing claim the result first, and onDestroy calls Billing.endPurchase before the activity is
 * torn down.
 */
package com.ralmenix.grooveracerlib.googlebilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class BillingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProgressBar p = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);

		RelativeLayout l = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		l.addView(p, lp);
		setContentView(l);

		Billing.getInstance().purchase(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result that Billing reports as unhandled reaches the default activity handling.
		if (Billing.getInstance().handlePurchaseResult(requestCode, resultCode, data))
			return;

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		Billing.getInstance().endPurchase(this);

		super.onDestroy();
	}
}
