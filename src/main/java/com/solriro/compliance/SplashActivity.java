/*
 * Chooses the first real screen at launch: with a network connection and a stored domain, token
 * and user id, it sends an auth request and opens the main screen on success or the login screen
 * on failure; otherwise it goes straight to login. Each route finishes the splash activity, so
 * back from the next screen does not return here.
 */
package com.solriro.compliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.StringsUtil;
import com.solriro.compliance.helpers.EnvironementHelper;
import com.solriro.compliance.storages.PreferencesStorage;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set-up errors are only logged, which leaves the splash shown with no next screen
        // started.
        try {
            setContentView(R.layout.activity_splash);
            selectNextActivity();
        } catch (Exception ex) {
            Log.e("splash activity", "splash activity creation error", ex);
        }
    }

    private void selectNextActivity() {
        if (EnvironementHelper.hasInternetConnection())
            tryToAuth();
        else {
            goToLoginActivity();
        }
    }

    private void tryToAuth() {
        PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();
        String domain = preferencesStorage.getPreference(Globals.DOMAIN);
        String token = preferencesStorage.getPreference(Globals.TOKEN);
        String user_id = preferencesStorage.getPreference(Globals.USER_ID);
        // All three stored values must be non-empty before auth is tried; a missing one sends the
        // user to log in.
        if (StringsUtil.areNotEmpties(domain, token, user_id))
            authRequest();
        else {
            goToLoginActivity();
        }
    }

    private void authRequest() {
        ComplianceApiClient complianceApiClient = new ComplianceApiClient();
        complianceApiClient.auth(this, new ComplianceApiOperationResult() {
            @Override
            public void onComplete() {
                goToMainActivity();
            }

            @Override
            public void onFail(ComplianceApiClientState complianceApiClientState) {
                // Any failed auth, whatever the client state, falls back to the login screen.
                goToLoginActivity();
            }
        });
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
