/*
 * Builds an Apache HttpClient for a URL whose scheme starts with "https" or "http", registering
 * that one scheme name with the SSL socket factory on port 443 behind a single-connection manager.
 * It returns null for any other scheme or when building throws, so callers must check the result.
 */
package com.nativex.monetization.communication;

import com.nativex.common.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 *         SSLHttpClientFactory.java 
 * 
 *         The Class to create SSL Http Client.	 
 * 
 */
public class SSLHttpClientFactory
{
	public static HttpClient getSSLHttpClient(String url)
	{
		String protocol;
        HttpClient result = null;
        try
        {
        	// "https" is tested first because every URL starting with "https" also starts with
        	// "http".
        	if(url.startsWith("https"))
        	{
        		protocol = "https";
        	}
        	else if(url.startsWith("http"))
        	{
        		protocol = "http";
        	}
        	else
        	{
        		// A null url throws inside the try when startsWith is called, is logged by the
        		// catch, and also yields null.
        		return result;
        	}
        	SchemeRegistry  registry = new  SchemeRegistry();
            // The registry holds only this one scheme, so the client can open connections only for
            // URLs of that scheme.
            registry.register(new  Scheme(protocol, SSLSocketFactory.getSocketFactory(), 443)); //according to protocol, register needed SSL scheme
            BasicHttpParams params = new BasicHttpParams();
            SingleClientConnManager manager = new SingleClientConnManager(params,registry);
            result = new DefaultHttpClient(manager, params);
        } 
        catch(Exception e)
        {
            Log.e("Exception caught while building SSLHttpClient", e);
            result = null;
        }
        return result;
	}
}
