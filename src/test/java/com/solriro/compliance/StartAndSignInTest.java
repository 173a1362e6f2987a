/*
 * Covers the launch path from SplashActivity to either LoginActivity or MainActivity, depending on
 * whether a session is stored. It checks that a signed-in user's domain and login are remembered,
 * and that refused sign-ins leave no token. Each refusal, whether empty fields, a wrong password
 * or an unreachable server, must show its own message while LoginActivity stays open.
 */
package com.solriro.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solriro.compliance.common.Globals;
import com.solriro.compliance.storages.PreferencesStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the sign-in and the session's expiry. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest extends AppTestSupport {

    private SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solriro.compliance");
        // Uses the package's own launcher intent, so SplashActivity starts as it would from the
        // home screen.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void freshStartOpensLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ComplianceApp);
        SplashActivity splash = launch();
        // With no stored session, the splash opens LoginActivity and finishes itself.
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInOpensMainAndTheStoredSessionSkipsLogin() {
        signIn("alice", "secret");
        // A new LoginActivity is pre-filled with the domain and login stored by the earlier
        // sign-in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(server.domain(), ((TextView) again.findViewById(R.id.domain)).getText().toString());
        assertEquals("alice", ((TextView) again.findViewById(R.id.login)).getText().toString());
        SplashActivity splash = launch();
        // The splash may finish only after it has checked the stored session, so the test waits
        // for that before reading the next started activity.
        waitFor(splash::isFinishing);
        next(splash, MainActivity.class);
    }

    @Test
    public void signInRefusalsShowAMessageAndStoreNoSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        type(login, R.id.domain, server.domain());
        type(login, R.id.login, "alice");
        // No password has been typed yet, so the empty-fields message is expected.
        login.findViewById(R.id.sign_in).performClick();
        waitFor(() -> shows(screen, string(R.string.error_login_empty_fields)));

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.sign_in).performClick();
        waitFor(() -> shows(screen, string(R.string.error_login_failed)));
        assertEquals("", PreferencesStorage.getInstance().getPreference(Globals.TOKEN));

        // The same fields are reused with the server stopped, so this third attempt can only fail
        // on connection.
        server.stop();
        login.findViewById(R.id.sign_in).performClick();
        waitFor(() -> shows(screen, string(R.string.error_login_no_internet_connection)));
        assertFalse(login.isFinishing());
    }
}
