package com.solriro.compliance;

import static com.solriro.compliance.AppTestSupport.message;
import static com.solriro.compliance.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An uncaught exception on any thread reaches ComplianceApp's handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** The crash thread's looper, which serves the report dialog. */
    private Looper crashLooper;

    /** Throws on a worker thread and returns the report dialog once its window is attached. */
    private AlertDialog crash() throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        // the dialog's window is attached once its decor view has the handler of the crash thread;
        // peekDecorView, as getDecorView would build a decor here while that thread builds its own
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getWindow().peekDecorView() != null
                && ShadowDialog.getLatestDialog().getWindow().peekDecorView().getHandler() != null);
        crashLooper = ShadowDialog.getLatestDialog().getWindow().peekDecorView().getHandler().getLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Nothing of the crash handler may outlive the test: Robolectric's reset waits on its looper. */
    private void endCrashThread() throws InterruptedException {
        crashLooper.quitSafely();
        crashLooper.getThread().join(20000);
    }

    @Test
    public void uncaughtExceptionShowsTheToastAndTheReportDialog() throws Exception {
        crash();
        try {
            assertEquals("OOPS! Application crashed", ShadowToast.getTextOfLatestToast());
            assertEquals("Application was stopped...", message());
        } finally {
            endCrashThread();
        }
    }

    @Test
    public void reportDialogSitsOnTheResumedActivityAndItsAnswerEndsTheProcess() throws Exception {
        // Android's own default handler, which ends the process, is in place before the app starts
        CountDownLatch ended = new CountDownLatch(1);
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> ended.countDown());
        RuntimeEnvironment.getApplication().onCreate();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = crash();
        try {
            assertSame(login, ((ContextWrapper) dialog.getContext()).getBaseContext());
            // the main looper stays still, as a crashed main thread would: the crash thread serves the answer
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(ended.await(20, TimeUnit.SECONDS));
        } finally {
            endCrashThread();
        }
    }
}
