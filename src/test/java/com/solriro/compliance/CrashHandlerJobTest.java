package com.solriro.compliance;

import static com.solriro.compliance.AppTestSupport.message;
import static com.solriro.compliance.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: an uncaught exception on any thread reaches ComplianceApp's handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerJobTest {

    @Test
    public void uncaughtExceptionShowsTheToastAndTheReportDialog() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("OOPS! Application crashed", ShadowToast.getTextOfLatestToast());
        assertEquals("Application was stopped...", message());
    }
}
