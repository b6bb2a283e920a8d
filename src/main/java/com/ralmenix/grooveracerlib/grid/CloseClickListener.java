/*
 * Click listener that finishes the activity passed at construction, whichever view was clicked, so
 * one instance can close a screen from any button.
 */
package com.ralmenix.grooveracerlib.grid;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Finishes the activity it is given when clicked.
 */
public class CloseClickListener implements OnClickListener
{
	private final Activity activity;

	public CloseClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
