package com.solriro.compliance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.CompanyServer;

/**
 * Base of the job tests: a fresh stand-in server per test, the bounded wait for callbacks that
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
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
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
