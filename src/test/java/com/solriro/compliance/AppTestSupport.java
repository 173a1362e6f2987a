package com.solriro.compliance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solriro.compliance.storages.FiltersStorage;
import com.solriro.compliance.storages.PreferencesStorage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CompanyServer;

/**
 * Base of the app's tests: a fresh stand-in server per test, the bounded wait for callbacks that
 * loopj and Ion post to the paused main looper, and a real sign-in.
 */
public abstract class AppTestSupport {
    protected CompanyServer server;

    @Before
    public void startServer() throws Exception {
        // the singletons outlive Robolectric's application between tests
        Field preferences = PreferencesStorage.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        FiltersStorage.getInstance().setStatus("").setSeverity("").setAssignedTo("").setReportBy("");
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // moves the paused main looper's clock on too, for the app's postDelayed steps
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the given one started, created and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in through LoginActivity and waits until it opens MainActivity with the list. */
    public MainActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.domain, server.domain());
        type(login, R.id.login, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.sign_in).performClick();
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> main.listDownloaded);
        return main;
    }

    /** Taps the row at position as a finger would: down and up on its middle. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The answer of the latest dialog: its positive button. */
    public static AlertDialog confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** True when a visible TextView under root shows the text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
