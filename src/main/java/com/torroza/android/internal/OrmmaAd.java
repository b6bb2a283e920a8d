/*
 * Prepares ad HTML for display. prepare stores the raw markup, adding a noscript fallback when it
 * has JavaScript but no noscript block, and returns -1 for null or empty input or 1 otherwise.
 * setAttributes then wraps the stored HTML in a styled div, so prepare must run first. getLayout
 * builds the layout once and caches it.
 */
package com.torroza.android.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.torroza.android.reports2.AdService2;

public class OrmmaAd extends Ad {
	
	public OrmmaAd(TorrozaContext torrozaConextIn, AdService2 adService) {
		super(torrozaConextIn, adService);
	}

	@Override
	public int prepare(String adInfoIn) {
		if( TextUtils.isEmpty(adInfoIn) ) {
			return(-1);
		}
		
		// Pages with JavaScript but without a <noscript> block get a fallback message.
		boolean bAddNoscript = (adInfoIn.indexOf("type=\"text/javascript\"") > 0 && adInfoIn.indexOf("<noscript>") < 0);
		// Example: in "<script type=\"text/javascript\">x</script>" the type attribute is found at
		// index 8 and there is no noscript block, so the fallback paragraph is appended.
		adHtml = adInfoIn + (bAddNoscript? "<noscript><p>No JavaScript support, or turned off.</p></noscript>" : "");
		return( 1 );
	}
	
	@Override
	public AdLayout getLayout(Activity activity) {
		// The layout is built on first request and reused afterwards; the activity passed to later
		// calls is not used.
		if(this.adLayout == null) {
			this.adLayout = new OrmmaAdLayout(this, activity).getLayout();
		}
		return(this.adLayout);
	}
	
	@Override
	public void setAttributes(Integer adBackgroundColor, Integer adTextColor, String adTextAlign)
	{
		StringBuffer adHtmltmp = new StringBuffer("");

		adHtmltmp.append("<div style=\"margin:0;padding:0;");
		
		append(adHtmltmp, ";color:", adTextColor);
	
		adHtmltmp.append("\"");	// end style at the top level div tag
		
		if( adTextAlign != null )
			adHtmltmp.append(" align=\"" + adTextAlign + "\"");
		adHtmltmp.append(">");
		
		boolean bIsAdtech = tag.networkId.equals("ADTECH");
		
		if( bIsAdtech == true ) { // ADTECH content is wrapped in a script tag
			adHtmltmp.append("<script language=\"Javascript\" type=\"text/javascript\">");
		}

		adHtmltmp.append(adHtml);
		
		if( bIsAdtech == true ) {
			adHtmltmp.append("</script>");
		}
		
		adHtmltmp.append("</div>");
		
		// Each call wraps the current adHtml, so a second call nests another div around the first.
		adHtml = adHtmltmp.toString();
		return;
	}
	
}
