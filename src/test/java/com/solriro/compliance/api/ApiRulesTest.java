/*
 * Exercises the API layer's rules without a server. CompliancePostRequest's private success
 * handler is fed raw bodies, error codes are mapped through resolveErrorCode, and the
 * request-params builder is checked for which fields it keeps. The recorded call order shows which
 * of the request's own callbacks and the caller's operation result run for each body. An invalid
 * session runs neither and only starts LoginActivity.
 */
package com.solriro.compliance.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.solriro.compliance.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The started LoginActivity intent is read from the application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Feeds a body to CompliancePostRequest.success and returns what was called, in order. */
    private List<String> respond(String body) throws Exception {
        final List<String> calls = new ArrayList<>();
        CompliancePostRequest request = new CompliancePostRequest();
        request.setSuccessfullCallback(json -> calls.add("success"));
        request.setFailureCallback(json -> calls.add("failure"));
        // success is private, so it is looked up with its exact parameter types and made
        // accessible.
        Method success = CompliancePostRequest.class.getDeclaredMethod(
                "success", Context.class, ComplianceApiOperationResult.class, String.class);
        success.setAccessible(true);
        // callers pass an Activity: from the Application, starting LoginActivity would throw
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        success.invoke(request, caller, new ComplianceApiOperationResult() {
            @Override
            public void onComplete() {
                calls.add("complete");
            }

            @Override
            public void onFail(ComplianceApiClientState type) {
                calls.add("fail " + type);
            }
        }, body);
        return calls;
    }

    @Test
    public void resolveErrorCodeFallsBackToUnknown() {
        assertEquals(ComplianceApiClientState.WEB_ERROR__NOT_ENOUGH_DATA,
                ComplianceApiClientState.resolveErrorCode(901));
        // 555 matches no known code, so it falls back to WEB_UNKNOWN_ERROR.
        assertEquals(ComplianceApiClientState.WEB_UNKNOWN_ERROR, ComplianceApiClientState.resolveErrorCode(555));
    }

    @Test
    public void responseBranchesReachTheRightCallbacks() throws Exception {
        // A true result runs the request's success callback before the caller's onComplete.
        assertEquals(Arrays.asList("success", "complete"), respond("{'result':'true'}"));
        assertEquals(Arrays.asList("failure", "fail WEB_LOGIN__USER_NOT_FOUND"),
                respond("{'result':'false','error_code':203}"));
        // A false result without an error code, and a body that is not JSON, both skip the
        // request's failure callback and report only JSON_ERROR.
        assertEquals(Arrays.asList("fail JSON_ERROR"), respond("{'result':'false'}"));
        assertEquals(Arrays.asList("fail JSON_ERROR"), respond("<html>"));
    }

    @Test
    public void invalidSessionOnlyOpensLogin() throws Exception {
        // Code 204 runs no callback at all. Its only effect is the LoginActivity start checked
        // below.
        assertEquals(Collections.emptyList(), respond("{'result':'false','error_code':204}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void paramsLeaveOutEmptyFiltersIdZeroAndMissingFiles() throws Exception {
        RequestParams empty = new ComplianceApiRequestParamsBuilder()
                .withStatus("").withSeverity("").withAssignedTo("").withReportedBy(null).withIssueId(0).build();
        // Empty strings, a null and an id of 0 are all left out, so the params render as an empty
        // string.
        assertEquals("", empty.toString());

        RequestParams set = new ComplianceApiRequestParamsBuilder()
                .withStatus("open").withSeverity("high").withAssignedTo("4").withReportedBy("3").withIssueId(8).build();
        for (String key : new String[] {"status", "severity", "assignedto", "reportedby", "issueid"}) {
            assertTrue(key, set.has(key));
        }

        // The middle file is never created. Its index 1 is skipped while c.jpg keeps index 2, so
        // the keys follow list positions, not the count of attached files.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(folder.newFile("a.jpg").getPath(),
                folder.getRoot() + "/missing.jpg", folder.newFile("c.jpg").getPath()));
        RequestParams files = new ComplianceApiRequestParamsBuilder().withFiles(paths).build();
        assertTrue(files.has("file_data_0"));
        assertFalse(files.has("file_data_1"));
        assertTrue(files.has("file_data_2"));
    }
}
