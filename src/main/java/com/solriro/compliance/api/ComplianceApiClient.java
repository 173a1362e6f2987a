/*
 * Wraps each server call the app makes as one POST: a builder assembles the parameters, and a
 * CompliancePostRequest gets the method URL, optional success and failure callbacks, and the
 * caller's result listener. Success callbacks copy the parsed response into shared singletons.
 * Session values (token, domain, user id, last saved issue id) live in PreferencesStorage, and
 * every token-bearing call reads the token back through the builder. Filter and reference lists
 * land in FiltersStorage, issue previews in IssuesStorage, and a single issue in a container
 * exposed through getResultOfLastOperation. So signIn or auth has to store a token before the
 * other calls, and getList reads the filters chosen earlier.
 */
package com.solriro.compliance.api;

import android.content.Context;

import com.solriro.compliance.R;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.json.JsonArraysParser;
import com.solriro.compliance.json.JsonParser;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.IssueLog;
import com.solriro.compliance.storages.FiltersStorage;
import com.solriro.compliance.storages.IssuesStorage;
import com.solriro.compliance.storages.PreferencesStorage;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceApiClient {
    /**
     * Holds the output of the most recent call that produces one; only getIssue assigns it, with a
     * ComplianceGetIssueResponseContainer.
     */
    private Object lastOperationResultObject;
    /**
     * Shared preferences singleton; callbacks write session values into it, and each method reads
     * from it at call time, not at construction.
     */
    PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();

    /**
     * Null until the first getIssue; after that the container is filled only once that request's
     * success callback has run.
     */
    public Object getResultOfLastOperation() {
        return lastOperationResultObject;
    }

    /**
     * Renews the session from stored values: it needs a non-blank domain and token already in
     * preferences, and otherwise reports JAVA_USER_NULL at once without sending anything. The
     * domain serves only as this precondition; the request carries the UUID, the stored token and
     * the app version.
     */
    public void auth(final Context context, final ComplianceApiOperationResult complianceApiOperationResult) {
        final String domain = preferencesStorage.getPreference(Globals.DOMAIN);
        final String token = preferencesStorage.getPreference(Globals.TOKEN);
        if(domain.trim().length() != 0 && token.trim().length() != 0) {
            ComplianceApiRequestParamsBuilder builder;
            builder = new ComplianceApiRequestParamsBuilder()
                    .withUUID()
                    .withToken()
                    .withVersion(context);

            RequestParams params = builder.build();
            CompliancePostRequest request = new CompliancePostRequest();
            request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
                @Override
                public void call(JSONObject jsonObject) {
                    try {
                        // Both fields are read before either is stored, so a response without
                        // user_id throws before the token is overwritten, and the old session
                        // stays intact.
                        String token = jsonObject.getString(Globals.TOKEN);
                        String user_id = jsonObject.getString(Globals.USER_ID);
                        preferencesStorage.setPreference(Globals.TOKEN, token);
                        preferencesStorage.setPreference(Globals.USER_ID, user_id);
                    } catch (Exception ex) {
                        complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                        LogsUtil.log.exception(this, "api error in auth", ex);
                    }
                }
            });
            request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.AUTH), params, complianceApiOperationResult);
        }
        else
            complianceApiOperationResult.onFail(ComplianceApiClientState.JAVA_USER_NULL);
    }

    /**
     * Logs in with explicit credentials and domain, adding the UUID, application name and version;
     * unlike auth it needs no stored session.
     */
    public void signIn(final Context context, final String domain, String login, String password, final ComplianceApiOperationResult complianceApiOperationResult) {
        RequestParams params = new ComplianceApiRequestParamsBuilder()
                .withDomain(domain)
                .withCredentials(
                        login,
                        password
                )
                .withUUID()
                .withApplication(context.getString(R.string.APPLICATION_NAME))
                .withVersion(context)
                .build();

        CompliancePostRequest request = new CompliancePostRequest();
        request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    // As in auth, both fields are read first; the domain stored is the argument
                    // given to signIn, not a value from the response.
                    String token = jsonObject.getString(Globals.TOKEN);
                    String user_id = jsonObject.getString(Globals.USER_ID);
                    preferencesStorage.setPreference(Globals.TOKEN, token);
                    preferencesStorage.setPreference(Globals.DOMAIN, domain);
                    preferencesStorage.setPreference(Globals.USER_ID, user_id);
                }
                catch (Exception ex) {
                    complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                    LogsUtil.log.exception(this, "api error in sign in", ex);
                }
            }
        });
        request.setFailureCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {
                // A failed login clears token, domain and user id to empty strings, so a later
                // auth call reports JAVA_USER_NULL rather than sending stale values.
                preferencesStorage.setPreference(Globals.TOKEN, "");
                preferencesStorage.setPreference(Globals.DOMAIN, "");
                preferencesStorage.setPreference(Globals.USER_ID, "");
            }
        });
        request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.SIGN_IN), params, complianceApiOperationResult);
    }

    /**
     * Downloads the option lists for the issue-list filters and stores them in the shared
     * FiltersStorage values, under JSON keys taken from string resources.
     */
    public void getFilters(final Context context, final ComplianceApiOperationResult complianceApiOperationResult) {
        RequestParams params = new ComplianceApiRequestParamsBuilder()
                .withUUID()
                .withToken()
                .build();
        final FiltersStorage instance = FiltersStorage.getInstance();
        CompliancePostRequest request = new CompliancePostRequest();
        request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    // Lists are assigned one by one, so a parse error partway leaves earlier lists
                    // replaced and later ones unchanged; person lists go through getPersonsValues,
                    // the rest through getFiltersValues.
                    instance.values.reportedList = JsonArraysParser.getPersonsValues(jsonObject, context.getString(R.string.key_report_by));
                    instance.values.assignList = JsonArraysParser.getPersonsValues(jsonObject, context.getString(R.string.key_assigned_to));
                    instance.values.statusList = JsonArraysParser.getFiltersValues(jsonObject, context.getString(R.string.key_status));
                    instance.values.severityList = JsonArraysParser.getFiltersValues(jsonObject, context.getString(R.string.key_severity));
                    instance.values.termList = JsonArraysParser.getFiltersValues(jsonObject, context.getString(R.string.key_terms));
                }
                catch (Exception ex) {
                    complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                    LogsUtil.log.exception(this, "api error in get filters", ex);
                }
            }
        });
        request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.GET_FILTERS), params, complianceApiOperationResult);
    }

    /**
     * Same flow as getFilters, but it fills the separate reference* lists, which have no
     * reported-by entry, so loading one set never overwrites the other.
     */
    public void getReferenceValues(final Context context, final ComplianceApiOperationResult complianceApiOperationResult) {
        RequestParams params = new ComplianceApiRequestParamsBuilder()
                .withUUID()
                .withToken()
                .build();
        final FiltersStorage instance = FiltersStorage.getInstance();
        CompliancePostRequest request = new CompliancePostRequest();
        // An empty failure callback: nothing stored changes when this request fails.
        request.setFailureCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {

            }
        });
        request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    instance.values.referenceAssignList = JsonArraysParser.getPersonsValues(jsonObject, context.getString(R.string.key_assigned_to));
                    instance.values.referenceStatusList = JsonArraysParser.getFiltersValues(jsonObject, context.getString(R.string.key_status));
                    instance.values.referenceSeverityList = JsonArraysParser.getFiltersValues(jsonObject, context.getString(R.string.key_severity));
                    instance.values.referenceTermList = JsonArraysParser.getFiltersValues(jsonObject, context.getString(R.string.key_terms));
                }
                catch(Exception ex) {
                    complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                    LogsUtil.log.exception(this, "api error in get reference values", ex);
                }
            }
        });
        request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.GET_REFERENCED_VALUES), params, complianceApiOperationResult);
    }

    /**
     * Loads issue previews in two steps: an unfiltered request for one row only to read
     * itemscount, then a second request with that count as rows plus the current filter choices.
     * Example: itemscount 37 gives rows "37" on the second request.
     */
    public void getList(final Context context, final ComplianceApiOperationResult complianceApiOperationResult) {
        RequestParams param = new ComplianceApiRequestParamsBuilder()
                .withUUID()
                .withToken()
                .rows("1")
                .build();
        CompliancePostRequest request = new CompliancePostRequest();
        request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    // The count is read as a string and passed unchanged to rows.
                    String itemCount = jsonObject.getString("itemscount");
                    // Built inside the callback, so token and filters are read when the count
                    // arrives, not when getList was called.
                    RequestParams params = new ComplianceApiRequestParamsBuilder()
                            .withUUID()
                            .withToken()
                            .withStatus(FiltersStorage.getInstance().getStatus())
                            .withSeverity(FiltersStorage.getInstance().getSeverity())
                            .withAssignedTo(FiltersStorage.getInstance().getAssignedTo())
                            .withReportedBy(FiltersStorage.getInstance().getReportedBy())
                            .rows(itemCount)
                            .build();
                    final IssuesStorage instance = IssuesStorage.getInstance();
                    CompliancePostRequest request = new CompliancePostRequest();
                    request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
                        @Override
                        public void call(JSONObject jsonObject) {
                            try {
                                JSONObject jsonRow = jsonObject.getJSONObject(context.getString(R.string.key_row));
                                Iterator<String> iterator = jsonRow.keys();
                                // The list is cleared only after the row object was found, so a
                                // response without it keeps the old list; each key of the row
                                // object holds one issue.
                                instance.getIssuesList().clear();
                                while (iterator.hasNext()) {
                                    // If one entry fails to parse, the list keeps the issues added
                                    // before it and JSON_ERROR is reported.
                                    Issue issue = JsonParser.issuePreviewFromJson(jsonRow.getJSONObject(iterator.next()));

                                    instance.getIssuesList().add(issue);
                                }
                            }
                            catch (Exception ex) {
                                complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                                LogsUtil.log.exception(this, "api error in get list", ex);
                            }
                        }
                    });
                    // The second request reports completion; both report failures.
                    request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.GET_LIST), params, complianceApiOperationResult);

                }
                catch (Exception ex) {
                    complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                    LogsUtil.log.exception(this, "api error in get list", ex);
                }
            }
        });
        // The count request gets its own listener: its onComplete does nothing, so the caller
        // hears no completion before the list is loaded, while its failures are forwarded
        // unchanged.
        request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.GET_LIST), param, new ComplianceApiOperationResult() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(ComplianceApiClientState type) {
                complianceApiOperationResult.onFail(type);
            }
        });
    }

    /**
     * Reads one issue and its log entries into a fresh response container, which is published
     * through lastOperationResultObject.
     */
    public void getIssue(final Context context, final int issueId, final ComplianceApiOperationResult complianceApiOperationResult) {
        final ComplianceGetIssueResponseContainer getIssueResponse = new ComplianceGetIssueResponseContainer();
        RequestParams params = new ComplianceApiRequestParamsBuilder()
                .withUUID()
                .withToken()
                .withIssueId(issueId)
                .build();
        CompliancePostRequest request = new CompliancePostRequest();
        request.setFailureCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {

            }
        });
        request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    // convert response to getIssueResponse:
                    if(jsonObject.isNull(context.getString(R.string.key_error_message))) {
                        Issue currentIssue = JsonParser.issueViewFromJson(jsonObject);
                        // Log entries are added in array order before the issue is set, so a bad
                        // entry leaves the container with some logs but no issue.
                        JSONArray array =  jsonObject.getJSONArray(context.getString(R.string.key_log));
                        for(int i=0; i<array.length(); i++) {
                            JSONObject jsonLogEntry = array.getJSONObject(i);
                            IssueLog issueLog = JsonParser.issueLogFromJson(jsonLogEntry);
                            getIssueResponse.addLog(issueLog);
                        }
                        getIssueResponse.setIssue(currentIssue);
                    } }
                    catch (Exception ex) {
                        complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                        LogsUtil.log.exception(this, "api error in get issue", ex);
                    }
                }
        });
        request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.READ), params, complianceApiOperationResult);
        // Assigned once send returns; the success callback fills the container later, and the next
        // getIssue replaces this reference.
        lastOperationResultObject = getIssueResponse;
    }

    /**
     * Sends a whole issue. A null issue does nothing and never calls the listener; JSONException
     * can come from serializing the issue in withIssueItem.
     */
    public void save(final Context context, final Issue issueObject, final ComplianceApiOperationResult complianceApiOperationResult) throws JSONException {
        if(issueObject != null) {
            RequestParams params = new ComplianceApiRequestParamsBuilder()
                    .withUUID()
                    .withToken()
                    .withIssueId(issueObject.getId())
                    .withIssueItem(issueObject)
                    .build();
            CompliancePostRequest request = new CompliancePostRequest();
            request.setFailureCallback(new ComplienceHttpResponseCallback() {
                @Override
                public void call(JSONObject jsonObject) {
                    preferencesStorage.setPreference(Globals.LAST_ISSUE_ID, "");
                }
            });
            request.setSuccessfullCallback(new ComplienceHttpResponseCallback() {
                @Override
                public void call(JSONObject jsonObject) {
                    try {
                        String issueId = jsonObject.getString(context.getString(R.string.key_issue_id));
                        // LAST_ISSUE_ID is cleared on HTTP failure and on an unreadable response,
                        // so a non-empty value means the latest save returned an id.
                        preferencesStorage.setPreference(Globals.LAST_ISSUE_ID, issueId);
                    }
                    catch (Exception ex) {
                        preferencesStorage.setPreference(Globals.LAST_ISSUE_ID, "");
                        complianceApiOperationResult.onFail(ComplianceApiClientState.JSON_ERROR);
                    }
                }
            });
            request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.SAVE), params, complianceApiOperationResult);
        }
    }

    /**
     * Adds a text entry to an issue's log; no callbacks are set, so nothing is stored locally.
     */
    public void addLog(final Context context, final int issueId, final String text, final ComplianceApiOperationResult complianceApiOperationResult) {
        RequestParams params = new ComplianceApiRequestParamsBuilder()
                .withUUID()
                .withToken()
                .withIssueId(issueId)
                .withDescription(text)
                .build();
        CompliancePostRequest request = new CompliancePostRequest();
        request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.ADD_LOG), params, complianceApiOperationResult);
    }

    /**
     * Uploads files to an issue, one request part per path; withFiles describes how missing files
     * are handled.
     */
    public void addImages(final Context context, final int issueId, ArrayList<String> pathToFileList, final ComplianceApiOperationResult complianceApiOperationResult) {
        RequestParams buildedParams = new ComplianceApiRequestParamsBuilder()
                .withUUID()
                .withToken()
                .withIssueId(issueId)
                .withFiles(pathToFileList)
                .build();
        CompliancePostRequest request = new CompliancePostRequest();
        request.send(context, ComplianceUrlsBuilder.getMethodUrl(ComplianceApiMethods.ADD_IMAGE), buildedParams, complianceApiOperationResult);
    }

    /**
     * Downloads a server-relative path through the given file handler, after expanding it to a
     * full URL.
     */
    public void getFile(String targetUrl,
                        FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler) {
        try {
            String url = ComplianceUrlsBuilder.getFullUrl(targetUrl);
            CompliancePostRequest request = new CompliancePostRequest();
            request.download(url, fileAsyncHttpResponseHandler);
        }
        catch (Exception ex) {
            LogsUtil.log.exception(this, "api error in get file", ex);
        }
    }
}
