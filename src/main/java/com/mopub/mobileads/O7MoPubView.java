/*
 * Finds the first MraidView under the current activity's content view by a depth-first walk,
 * closes its display controller and loads an empty HTML page into it; the public method supplies
 * the root and the private one recurses.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.talkingfriends.ad.AdManager;

public class O7MoPubView extends MoPubView
{
	public O7MoPubView(Context context)
	{
		super(context);
	}

	public void hideExpandedAd()
	{
		View rootView = AdManager.getAdManagerCallback().getActivity().findViewById(android.R.id.content);

		hideExpandedAd(rootView);
	}

	/** Searches the view tree for an MraidView and closes it; returns true if one was found. */
	private boolean hideExpandedAd(View v)
	{
		boolean ret = false;

		if (v == null)
		{
			ret = false;
		}
		else if(v instanceof MraidView)
		{
			// Failures in close or loadData are ignored, and the view still counts as found, which
			// ends the search.
			try
			{
				MraidView mv = (MraidView) v;
	
				mv.getDisplayController().close();
				mv.loadData("", "text/html", "utf-8");
			} 
			catch (Exception e)
			{
			}
			
			ret = true;
		}
		else if (v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;

			for (int i = 0; i < vg.getChildCount(); i++)
			{
				View vChild = vg.getChildAt(i);

				if (hideExpandedAd(vChild))
				{
					ret = true;
					break;
				}
			}
		}
		else
		{
			ret = false;
		}
		return ret;
	}
}
