/*
 * Sends form POST requests through one AsyncHttpClient and turns each reply into calls on a
 * ComplianceApiOperationResult. An IOException during transport is reported as no connection, and
 * any other transport failure as an unknown error. A parsed reply is sorted by its error code into
 * success, invalid session or server error. Optional success and failure delegates, set before
 * sending, receive the JSON before the caller is told, and both are cleared after every HTTP-level
 * success. download reuses the same client for file GETs.
 */
package com.solriro.compliance.api;

import android.content.Context;
import android.content.Intent;

import com.solriro.compliance.LoginActivity;
import com.solriro.compliance.R;
import com.solriro.compliance.common.LogsUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CompliancePostRequest {

    /**
     * One client per instance, so the timeouts set in the constructor apply to both send and
     * download.
     */
    private AsyncHttpClient client = null;
    private ComplienceHttpResponseCallback successfullDelegate;
    private ComplienceHttpResponseCallback failureDelegate;

    public CompliancePostRequest() {
        client = new AsyncHttpClient();
        // 60000 ms gives 60 seconds for connecting and another 60 for waiting on the response.
        client.setConnectTimeout(60000);
        client.setResponseTimeout(60000);
    }

    /**
     * Returns at once, and the outcome reaches complianceApiOperationResult later through the
     * handler below; a null result object is allowed because each notify path checks it.
     */
    @SuppressWarnings("deprecation")
    public void send(final Context context,
                     String url, RequestParams params,
                     final ComplianceApiOperationResult complianceApiOperationResult) {
        TextHttpResponseHandler callback = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a transport failure the throwable is used only to choose the state, and the
                // response body is ignored.
                failure(complianceApiOperationResult, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                success(context, complianceApiOperationResult, responseString);
                // The delegates are cleared only here, after success has used them; after a
                // transport failure they stay set for this instance's next send.
                failureDelegate = null;
                successfullDelegate = null;
            }
        };
        client.post(url, params, callback);
    }

    private void failure(ComplianceApiOperationResult complianceApiOperationResult, Throwable throwable) {
        if (complianceApiOperationResult != null) {
            // A socket timeout or an unknown host is an IOException and becomes no connection; any
            // other throwable, including null, becomes unknown error.
            if (throwable instanceof IOException) {
                complianceApiOperationResult.onFail(ComplianceApiClientState.WEB_NO_INTERNET_CONNECTION);
            } else {
                complianceApiOperationResult.onFail(ComplianceApiClientState.WEB_UNKNOWN_ERROR);
            }
        }
    }

    private void success(Context context, ComplianceApiOperationResult complianceApiOperationResult, String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // A missing error-code key defaults to the no-error id, so a body like
            // {"result":"true"} counts as success; the key name comes from string resources.
            int errorCode = jsonObject.optInt(context.getString(R.string.error_code_json_key), ComplianceApiClientState.WEB_NO_ERROR.getStateId());

            // a "false" result without an error code is treated as a malformed response
            if(errorCode == ComplianceApiClientState.WEB_NO_ERROR.getStateId() && jsonObject.optString("result").equals("false"))
                throw new JSONException("");

            // Only the no-error and invalid-session states get their own branches, and every other
            // resolved state is handled as a server error.
            ComplianceApiClientState complianceApiClientState = ComplianceApiClientState.resolveErrorCode(errorCode);
            if (complianceApiClientState == ComplianceApiClientState.WEB_NO_ERROR) {
                // The success delegate runs before onComplete; a JSONException it throws skips
                // onComplete and is reported as JSON_ERROR instead.
                callNoErrorDelegate(jsonObject);
                notifyComplete(complianceApiOperationResult);
            } else if (complianceApiClientState == ComplianceApiClientState.WEB_LOGIN__INVALID_SESSION) {

                // The login screen is started with the given context, and neither delegate nor any
                // caller callback runs, so the caller hears nothing.
                invalidSession(context);
            } else {
                // A server error goes to the failure delegate, then to the caller's onFail with
                // the resolved state.
                callErrorDelegate(jsonObject);
                notifyFail(complianceApiOperationResult, complianceApiClientState);
            }
        } catch (JSONException ex) {
            LogsUtil.log.exception(this, "json error in success of post request", ex);
            // Unparseable text and the "false"-without-code case both end here.
            notifyFail(complianceApiOperationResult, ComplianceApiClientState.JSON_ERROR);
        }
    }

    private void notifyComplete(ComplianceApiOperationResult complianceApiOperationResult) {
        if (complianceApiOperationResult != null) {
            complianceApiOperationResult.onComplete();
        }
    }

    private void notifyFail(ComplianceApiOperationResult complianceApiOperationResult, ComplianceApiClientState complianceApiClientState) {
        if (complianceApiOperationResult != null) {
            complianceApiOperationResult.onFail(complianceApiClientState);
        }
    }

    /**
     * Declares JSONException so that a delegate's parsing error falls through to the catch in
     * success.
     */
    private void callNoErrorDelegate(JSONObject jsonObject) throws JSONException {
        if (successfullDelegate != null) {
                successfullDelegate.call(jsonObject);
        }
    }

    private void callErrorDelegate(JSONObject jsonObject) {
        if (failureDelegate != null) {
            failureDelegate.call(jsonObject);
        }

    }

    private void invalidSession(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Must be set before the response arrives, and is cleared again after each HTTP success.
     */
    public void setSuccessfullCallback(ComplienceHttpResponseCallback httpResponseDelegate) {
        successfullDelegate = httpResponseDelegate;
    }

    public void setFailureCallback(ComplienceHttpResponseCallback httpResponseDelegate) {
        failureDelegate = httpResponseDelegate;
    }

    /**
     * GET on a complete URL with the same timeouts; the result goes straight to the given handler,
     * bypassing the JSON handling and the delegates.
     */
    public void download(String fullUrl, FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler){
        client.get(fullUrl, fileAsyncHttpResponseHandler);
    }

}
