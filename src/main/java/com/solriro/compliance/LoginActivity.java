package com.solriro.compliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.StringsUtil;
import com.solriro.compliance.storages.PreferencesStorage;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Sign-in screen. The fields start from the last domain and login, and from the stored password
 * when "save password" was chosen. A successful sign-in opens Main and finishes this screen.
 */
public class LoginActivity extends Activity {

    private EditText mDomain;
    private EditText mLogin;
    private EditText mPassword;
    private CheckBox mSavePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mDomain = (EditText) findViewById(R.id.domain);
        mLogin = (EditText) findViewById(R.id.login);
        mPassword = (EditText) findViewById(R.id.password);
        mSavePassword = (CheckBox) findViewById(R.id.save_password);

        PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();
        mDomain.setText(preferencesStorage.getLastDomain());
        mLogin.setText(preferencesStorage.getLastLogin());
        mSavePassword.setChecked(preferencesStorage.getSavePassword());
        if (preferencesStorage.getSavePassword()) {
            mPassword.setText(preferencesStorage.getPreference(Globals.PASSWORD));
        }

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String domain = mDomain.getText().toString().trim();
        String login = mLogin.getText().toString().trim();
        String password = mPassword.getText().toString();

        // Nothing is sent while a field is empty.
        if (!StringsUtil.areNotEmpties(domain, login, password)) {
            showMessage(R.string.error_login_empty_fields);
            return;
        }

        // The URL builders read the host from the domain preference, so it is stored before the
        // request.
        PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();
        preferencesStorage.setLastDomain(domain);
        preferencesStorage.setLastLogin(login);
        boolean savePassword = mSavePassword.isChecked();
        preferencesStorage.setSavePassword(savePassword);
        preferencesStorage.setPreference(Globals.PASSWORD, savePassword ? password : "");

        new ComplianceApiClient().signIn(this, domain, login, password, new ComplianceApiOperationResult() {
            @Override
            public void onComplete() {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFail(ComplianceApiClientState complianceApiClientState) {
                if (complianceApiClientState == ComplianceApiClientState.WEB_NO_INTERNET_CONNECTION) {
                    showMessage(R.string.error_login_no_internet_connection);
                } else {
                    showMessage(R.string.error_login_failed);
                }
            }
        });
    }

    private void showMessage(int resId) {
        Crouton.cancelAllCroutons();
        Crouton.makeText(this, resId, Style.ALERT).show();
    }
}
