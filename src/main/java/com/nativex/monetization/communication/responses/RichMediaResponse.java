/*
 * Empty Response subtype; it adds nothing beyond its no-argument constructor.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

/**          RichMediaResponse.java 
 * 
 *        Response for  RichMediaRequest 
 * 
 */

public class RichMediaResponse extends Response
{

	public RichMediaResponse(){}
}
