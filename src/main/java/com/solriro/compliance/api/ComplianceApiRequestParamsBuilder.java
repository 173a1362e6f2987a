/*
 * Accumulates the POST parameters for one API call in a single RequestParams: each with-method
 * adds one or more fields and returns this for chaining, and build hands back that same object.
 * Values from stored state, such as the token, are read at the moment the method is called.
 * Optional filters are skipped when empty, and the issue id when not positive, so the server gets
 * no field rather than a blank one.
 */
package com.solriro.compliance.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.common.StringsUtil;
import com.solriro.compliance.helpers.EnvironementHelper;
import com.solriro.compliance.json.JsonParser;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.storages.PreferencesStorage;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceApiRequestParamsBuilder {
    private RequestParams params;

    public ComplianceApiRequestParamsBuilder() {
        params = new RequestParams();
    }

    /**
     * Returns the live instance; with-methods called after build still change it.
     */
    public RequestParams build() {
        return params;
    }

    public ComplianceApiRequestParamsBuilder withUUID() {
        params.put(Globals.UUID, EnvironementHelper.getUUID());
        return this;
    }

    /**
     * The token is read on each call, so a builder made inside a callback picks up a token stored
     * by signIn or auth since then.
     */
    public ComplianceApiRequestParamsBuilder withToken() {
        String token = PreferencesStorage.getInstance().getPreference(Globals.TOKEN);
        params.put(Globals.TOKEN, token);
        return this;
    }

    public ComplianceApiRequestParamsBuilder withDomain(String domain) {
        params.put(Globals.DOMAIN, domain);
        return this;
    }

    public ComplianceApiRequestParamsBuilder withCredentials(String login, String password) {
        params.put(Globals.LOGIN, login);
        params.put(Globals.PASSWORD, password);
        return this;
    }

    public ComplianceApiRequestParamsBuilder withApplication(String applicationName) {
        params.put(Globals.APPLICATION, applicationName);
        return this;
    }

    public ComplianceApiRequestParamsBuilder with(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * An id of 0 or below is omitted, so an issue whose id is 0 is saved without an issueid field.
     */
    public ComplianceApiRequestParamsBuilder withIssueId(int issueId) {
        if(issueId > 0)
            params.put("issueid", issueId);
        return this;
    }

    public ComplianceApiRequestParamsBuilder withDescription(String description) {
        params.put("description", description);
        return this;
    }

    /**
     * status, severity, assignedto and reportedby follow the same rule: an empty selection sends
     * no field at all.
     */
    public ComplianceApiRequestParamsBuilder withStatus(String status) {
        if(StringsUtil.isNotEmpty(status))
            params.put("status", status);
        return this;
    }

    public ComplianceApiRequestParamsBuilder withSeverity(String severity) {
        if(StringsUtil.isNotEmpty(severity))
            params.put("severity", severity);
        return this;
    }
    public ComplianceApiRequestParamsBuilder withAssignedTo(String assigned_to) {
        if(StringsUtil.isNotEmpty(assigned_to))
            params.put("assignedto", assigned_to);
        return this;
    }
    public ComplianceApiRequestParamsBuilder withReportedBy(String reported_by) {
        if(StringsUtil.isNotEmpty(reported_by))
            params.put("reportedby", reported_by);
        return this;
    }

    /**
     * Serializes the issue with JsonParser.issueToJson and stores the JSONObject itself; its
     * JSONException reaches the caller, as in save.
     */
    public ComplianceApiRequestParamsBuilder withIssueItem(Issue issue) throws JSONException {
        JSONObject issueItem = JsonParser.issueToJson(issue);
        params.put("issueitem", issueItem);
        return this;
    }

    /**
     * Sends the app label plus a fixed suffix: a label X gives "X v.1.1.2". If the package lookup
     * fails, the exception is ignored and only the suffix, with its leading space, is sent.
     */
    public ComplianceApiRequestParamsBuilder withVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = "";
        if(ai != null )
            applicationName = (String)pm.getApplicationLabel(ai);
        String appTitle = applicationName + " v.1.1.2";
        params.put("version", appTitle);
        return this;
    }

    /**
     * Adds each path as file_data_ plus its index; a missing file is logged and skipped, but its
     * index is still used, so paths a, missing b and c give file_data_0 and file_data_2.
     */
    public ComplianceApiRequestParamsBuilder withFiles(ArrayList<String> pathToFileList) {
        for(int i = 0; i < pathToFileList.size(); i++ ) {
            File file = new File(pathToFileList.get(i));
            try {
                params.put("file_data_" + i, file);
            }
            catch (FileNotFoundException ex) {
                LogsUtil.log.exception(this, "file not found error in files adding of request params builder", ex);
            }
        }
        return this;
    }

    /**
     * Row count as a string; getList sends "1" first, then the server's itemscount.
     */
    public ComplianceApiRequestParamsBuilder rows(String rows) {
        params.put("rows", rows);
        return this;
    }
}
