/*
 * Request that POSTs smart offer results to the CommitSmartOffers endpoint with logging disabled.
 * setResults supplies the list, which shouldExecute requires and generateRequest serializes.
 * shouldExecute attaches an SSL client built from the URL and allows execution only with an active
 * session and a non-empty list. generateRequest creates its MonetizationJsonRequestManager lazily,
 * and generateResponse returns an empty CommitSmartOffersResponse.
 */
package com.nativex.monetization.smartoffers;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.SSLHttpClientFactory;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

import java.util.List;

import org.apache.http.client.HttpClient;

/**  CommitSmartOffersRequest.java 
 * 
 *       Request to commit all smart offer results to the server. 
 * 
 */

public class CommitSmartOffersRequest extends Request
{
	private MonetizationJsonRequestManager requestManager;
	private List<SmartOfferResult> results;

	public CommitSmartOffersRequest()
	{
		setRequestType("CommitSmartOffers");	
		setUrl(ServerConfig.applyConfiguration("PublicServices/ServiceApiRestV1.svc/CommitSmartOffers"));	
		setHttpAction(HTTP_ACTION.POST);
		setLoggingEnabled(false);
	}

	@Override
	public Response generateResponse()
	{
		return new CommitSmartOffersResponse();
	}

	@Override
	public void generateRequest()
	{
		if (null == requestManager)
		{
			requestManager = new MonetizationJsonRequestManager();
		}
		setRequest(requestManager.getCommitSmartOffersRequest(results));
	}

	@Override
	public boolean shouldExecute()
	{		
		// If the factory returns null, execution is refused whatever the session or results, and
		// no client is set.
		HttpClient httpClient = SSLHttpClientFactory.getSSLHttpClient(this.getUrl());
		if(null != httpClient)
		{
			setHttpClient(httpClient);
			return (SessionManager.hasSession() && results != null && results.size() > 0);
		}
		return false;
	}
	
	public void setResults(List<SmartOfferResult> results)
	{
		this.results = results;
	}
}
