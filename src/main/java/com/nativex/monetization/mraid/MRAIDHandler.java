/*
 * Android Handler subclass that defines the integer message codes, 200 through 208, used to tag
 * MRAID call messages, and reads each delivered message's what code in handleMessage.
 */
package com.nativex.monetization.mraid;

import android.os.Handler;
import android.os.Message;

/** 
 * A class for handling receiving call messages.
 */
public class MRAIDHandler extends Handler
    {
    	/**
    	 * The codes run consecutively from 200; a sender puts one in Message.what.
    	 */
    	public static final int MSG_OPEN = 200;
    	public static final int MSG_CLOSE = 201;
    	public static final int MSG_EXPAND = 202;
    	public static final int MSG_SET_EXPANDED_PROPERTIES = 203;
    	public static final int MSG_SET_ORIENTATION_PROPERTIES = 204;
    	public static final int MSG_SET_RESIZE_PROPERTIES = 205;
    	public static final int MSG_PLAY_VIDEO = 206;
    	public static final int MSG_RESIZE = 207;
    	public static final int MSG_LOG = 208;
    	@Override
    	public  void handleMessage(Message msg) 
    	{
    	     
    		int what = msg.what;
        	switch (what) 
        	{
        	    
        		default:
        	}
    	}
    }
