/*
 * Activity that displays the layout named by the intent's "layoutID" extra and wires a close
 * listener to the ImageButton named by "closeButtonID". It finishes itself as soon as any activity
 * result comes back.
 */
package com.ralmenix.grooveracerlib.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

public class GridActivity extends Activity
{
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on any result, whatever the request or result code.
		finish();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent i = getIntent();

		// Both extras are required: with the -1 default there is no valid layout or button, so
		// setContentView or the button lookup fails.
		int layoutResultID = i.getIntExtra("layoutID", -1);
		int closeButtonResultID = i.getIntExtra("closeButtonID", -1);

		setContentView(layoutResultID);
		ImageButton closeButton = (ImageButton)findViewById(closeButtonResultID);
		closeButton.setOnClickListener(new CloseClickListener(this));
	}
}
