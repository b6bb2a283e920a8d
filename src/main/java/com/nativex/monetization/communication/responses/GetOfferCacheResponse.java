package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

/** GetOfferCacheResponse.java  - A Response for GetOfferCacheRequest. */

public class GetOfferCacheResponse extends Response
{	
	
	/**
	 * There is nothing to set at construction; everything comes from Response.
	 */
	public GetOfferCacheResponse(){}
}
