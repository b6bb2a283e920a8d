/*
 * Empty Response subtype that CommitSmartOffersRequest.generateResponse returns.
 */
package com.nativex.monetization.smartoffers;

import com.nativex.common.Response;

public class CommitSmartOffersResponse extends Response
{
	
	public CommitSmartOffersResponse(){}
}
