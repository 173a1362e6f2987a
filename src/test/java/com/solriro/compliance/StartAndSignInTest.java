package com.solriro.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 11: the start, the sign-in and the session's expiry. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest extends AppTestSupport {

    private SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solriro.compliance");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void freshStartOpensLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ComplianceApp);
        SplashActivity splash = launch();
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInOpensMainAndTheStoredSessionSkipsLogin() {
        MainActivity main = signIn("alice", "secret");
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        next(splash, MainActivity.class);
    }
}
