/*
 * Signs a user in by email and password. Both text fields gate the login button, and login()
 * checks the email format and the network before it starts LoginTask. In the background the task
 * fills OZDataSingleton2 with the token, the user and an optional channel. It writes Prefs only
 * once all of that has succeeded, and onPostExecute then replaces the task with either the channel
 * screen or the main screen. Errors show in an inline label that hides itself after five seconds.
 * The sign-up link comes back through the EventBus subscription in onEvent.
 */
package com.oz.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.IdentifyEvent;
import com.oz.mobile.event.OZRegisterEvent;
import com.oz.mobile.ui.components.OZPopupWindow;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Email login screen. Email and password give an access token, the user is loaded and the user's
 * channel opens, as OZRegisterActivity does after signing up. Links lead to sign-up (through the
 * user agreement popup, whose button posts OZRegisterEvent) and to the forgotten password screen.
 */
public class OZLoginActivity extends OZBaseActivity {

    private static final String TAG = OZLoginActivity.class.getSimpleName();

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private TextView loginFailed;

    /**
     * Shared by both fields. Only onTextChanged acts, so every edit in either field recomputes
     * whether the button is enabled.
     */
    private TextWatcher loginButtonEnabler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        emailField = (EditText) findViewById(R.id.edittext_login_email);
        passwordField = (EditText) findViewById(R.id.edittext_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginFailed = (TextView) findViewById(R.id.login_failed);

        // The same watcher is on both fields, so the button reacts to whichever one changes.
        emailField.addTextChangedListener(loginButtonEnabler);
        passwordField.addTextChangedListener(loginButtonEnabler);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for a hardware Enter key, where an event is present, or for the keyboard's
                // Done action, where the event may be null.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the key or IME action still runs after login() starts.
                return false;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.btn_forgot_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OZLoginActivity.this, OZForgotPasswordActivity.class));
            }
        });
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user agreement first; its button posts OZRegisterEvent.
                new OZPopupWindow(getLayoutInflater(), OZLoginActivity.this).showHintPopup("signup_agreement")
                        .showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
            }
        });
        // Text watchers fire only on changes, so the initial state must be set once by hand; with
        // both fields empty the button starts disabled.
        updateLoginButtonState();
    }

    /**
     * MAIN delivery runs startActivity on the UI thread whichever thread posted the event. The
     * method is reached only while this activity is registered with the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRegisterEvent event) {
        startActivity(new Intent(OZLoginActivity.this, OZRegisterActivity.class));
    }

    private void updateLoginButtonState() {
        // Tests the raw, untrimmed lengths, so a field holding only spaces still enables the
        // button; login() trims before it validates or sends.
        loginButton.setEnabled(emailField.getText().length() > 0 && passwordField.getText().length() > 0);
    }

    private void login() {
        // Both values are trimmed, so leading and trailing spaces of the password are also not
        // sent to the server.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // The format check runs first: an invalid email is reported even when offline, and the
        // network is only checked for a well-formed address.
        if (!OZUtils.isValidEmail(email)) {
            // The string resource is a template that receives the trimmed email.
            showErrorMessage(String.format(getString(R.string.registration_email_not_valid), email));
        } else if (!OZNetworkMonitor.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        } else {
            new LoginTask().execute(email, password);
        }
    }

    private void showErrorMessage(String message) {
        loginFailed.setText(message);
        loginFailed.setVisibility(View.VISIBLE);
        // The Handler binds to the calling thread's looper, which is the UI thread here. Each call
        // schedules its own hide after 5000 ms, and earlier pending hides are not cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginFailed.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * params[0] = email, params[1] = password. Succeeds when the server gives a token and the
     * user behind it; the channel to open is fetched on the way.
     */
    private class LoginTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        private ProgressDialog dialog;
        /**
         * Set in doInBackground only when a channel id was chosen and fetched; it is read in
         * onPostExecute to pick the next screen.
         */
        private Channel channel;

        @Override
        protected void onPreExecute() {
            // Touches are blocked and the dialog is shown non-cancelable (last argument false), so
            // the task cannot be started twice while it runs.
            OZUtils.disableUiInteraction(getWindow());
            dialog = ProgressDialog.show(OZLoginActivity.this, "", getString(R.string.login_progress_text), true, false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A null token ends the task with false before anything is stored in the singleton or
            // in Prefs.
            String accessToken = OZAPI2.createAccessToken(params[0], params[1]);
            if (accessToken == null) {
                return false;
            }
            // The token goes on the shared singleton before authenticateUser, and the user is then
            // read back from that singleton rather than from a return value.
            OZDataSingleton2.getInstance().setAccessToken(accessToken);
            OZAPI2.authenticateUser();
            User user = OZDataSingleton2.getInstance().getUser();
            if (user == null) {
                return false;
            }
            // A null or empty id means there is no channel to open; the task then still succeeds
            // with channel left null.
            String channelId = OZUtils.decideCurrentChannel(user.getChannels(), user.getLastVisitedChannelId(), OZLoginActivity.this);
            if (channelId != null && !channelId.isEmpty()) {
                channel = OZAPI2.getChannelById(channelId);
                // A failed channel fetch fails the whole login, even though a user was already
                // loaded. onPostExecute therefore sees a user and reports the general failure, not
                // bad credentials.
                if (channel == null) {
                    return false;
                }
            }
            // Stored only once the login has succeeded, so that a failed one signs nobody in at the
            // next start.
            Prefs.get().setAccessToken(accessToken);
            Prefs.get().setUserEmail(params[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            OZUtils.enableUiInteraction(getWindow());
            dialog.dismiss();
            // The message depends on the singleton's user. With no user (no token, or
            // authentication failed) it is invalid credentials. With a user but a failed channel
            // fetch it is login_failed.
            if (!success) {
                showErrorMessage(getString(OZDataSingleton2.getInstance().getUser() == null
                        ? R.string.login_invalid_credentials : R.string.login_failed));
                return;
            }
            // From here on the session counts as a signed-in, non-anonymous user.
            OZDataSingleton2.getInstance().setIsAnonymous(false);
            String userId = OZDataSingleton2.getInstance().getUser().getId();
            // The user id is sent to analytics as an identify event and linked through OZApp.
            OZAnalytics.with(OZLoginActivity.this).log(new IdentifyEvent(userId));
            OZApp.get().linkUserWithCrashyltics(userId);

            Intent intent;
            // Non-null only when decideCurrentChannel gave a non-empty id and the fetch returned a
            // channel.
            if (channel != null) {
                OZDataSingleton2.getInstance().setChannel(channel);
                intent = new Intent(OZLoginActivity.this, OZChannelActivity.class);
                intent.putExtra("CHANNEL", channel);
                intent.putExtra("EXTRAS_STARTED_FROM_LOGIN", true);
            } else {
                // No channel to choose: the main screen, told that the user has just signed in.
                intent = new Intent(OZLoginActivity.this, OZMainActivity.class);
                intent.putExtra("registration_initiate", true);
            }
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the destination does
            // not return to the login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
