/*
 * Empty Response subtype with only a no-argument constructor and no members of its own.
 */
package com.nativex.monetization.smartoffers;

import com.nativex.common.Response;

/**          GetSmartOfferRulesResponse.java 
 * 
 *           Response for  GetSmartOfferRulesRequest
 * 
 */

public class GetSmartOfferRulesResponse extends Response
{

	public GetSmartOfferRulesResponse(){}
	
}
