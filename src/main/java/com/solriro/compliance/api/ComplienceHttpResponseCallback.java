/*
 * Receives the parsed JSON body of a response from CompliancePostRequest.
 */
package com.solriro.compliance.api;

import org.json.JSONObject;

public interface ComplienceHttpResponseCallback {

	public void call(JSONObject responseJSON);

}
