/*
 * Handles account sign-up by email and password, and sign-in through social providers, then opens
 * a channel screen. Text watchers keep the register button enabled only while both fields have
 * text. register() checks the email format and a password length of at least seven, and
 * RegisterTask then creates the account, fetches an access token and authenticates. A social
 * sign-in instead reports a token through onSuccess, which LoginTaskWithAccessToken stores and
 * authenticates. Both paths end in OZChannelDataTask, which resolves a channel id, loads that
 * channel and starts OZChannelActivity in a fresh task.
 */
package com.oz.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.OZResponseData;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.IdentifyEvent;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.analytics.events.SignUpEvent;
import com.oz.mobile.ui.components.OZEditText;
import com.oz.mobile.util.OZInformationValidator;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.SocialLoginHelper;

import com.androidquery.AQuery;

import java.util.Date;

/**
 * Acts as its own SocialLoginHelper listener, so social sign-in results come back through
 * onSuccess and onFailure on this activity.
 */
public class OZRegisterActivity extends OZBaseActivity implements SocialLoginHelper.LoginListener {

    private static final String TAG = OZRegisterActivity.class.getSimpleName();

    private AQuery query;
    private View activityRootView;
    /**
     * Toolbar height from its layout params, used as the baseline when the layout listener judges
     * whether the soft keyboard is open.
     */
    private int toolbarHeight;
    private LinearLayout registerContainer;
    private SocialLoginHelper socialLoginHelper;

    /**
     * Font related definitions
     */
    private Typeface fontRegular;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBoldCondensed;

    /**
     * Shared by both input fields, so any edit to either one re-evaluates the register button;
     * only onTextChanged does any work.
     */
    private TextWatcher registerButtonEnabler = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateRegisterButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };


    /**
     * Must run after onCreate has set query, activityRootView and the fonts, because the listeners
     * and AQuery calls registered here read them.
     */
    private void initView() {

        EditText edittextEmail = (OZEditText) findViewById(R.id.edittext_register_email);
        EditText edittextPassword = (OZEditText) findViewById(R.id.edittext_register_password);


        // The global layout listener fires on every layout pass, including each time the soft
        // keyboard opens or closes and resizes the content.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OZRegisterGlobalLayoutListener());

        edittextEmail.addTextChangedListener(registerButtonEnabler);
        edittextPassword.addTextChangedListener(registerButtonEnabler);
        edittextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats a hardware Enter key or the keyboard's Done action as a submit; returning
                // false leaves the event unconsumed, so default editor handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    register();
                }

                return false;
            }
        });

        query.id(R.id.btn_register).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        query.id(R.id.btn_register_facebook).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is blocked before the social flow starts; onFailure, a non-OK
                // onActivityResult, the offline branch of startTokenLoginTask or the token login's
                // onPostExecute unblocks it again.
                if (OZNetworkMonitor.isConnected(OZRegisterActivity.this)) {
                    OZUtils.disableUiInteraction(getWindow());
                    socialLoginHelper.startFacebookLogin(OZRegisterActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        query.id(R.id.btn_register_google).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OZNetworkMonitor.isConnected(OZRegisterActivity.this)) {
                    OZUtils.disableUiInteraction(getWindow());
                    socialLoginHelper.startGoogleLogin(OZRegisterActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Trims both fields, then checks email format, password length and connectivity in that order,
     * reporting only the first check that fails. For example, a valid email with a six-character
     * password shows the too-short message and never reaches the network check.
     */
    private void register() {
        String email = query.id(R.id.edittext_register_email).getText().toString().trim();
        String password = query.id(R.id.edittext_register_password).getText().toString().trim();

        if (OZUtils.isValidEmail(email)) {

            // Counted after trimming, so a password made only of spaces trims to empty and fails
            // here.
            if (password.length() >= 7) {

                if (OZNetworkMonitor.isConnected(OZRegisterActivity.this)) {
                    OZRegisterActivity.RegisterTask registerTask = new OZRegisterActivity.RegisterTask();
                    registerTask.execute(email, password);

                } else {
                    Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                }

            } else {
                showErrorMessage(getString(R.string.registration_password_too_short));
            }

        } else {
            // The entered email is formatted into the message so the user sees which value was
            // rejected.
            showErrorMessage(String.format(getString(R.string.registration_email_not_valid), email));
        }
    }


    /**
     * Shows the message in the inline error view, then posts a hide of that view five seconds
     * later.
     */
    private void showErrorMessage(String msg) {

        query.id(R.id.registration_failed).text(msg).visibility(View.VISIBLE);
        final int timeooutMs = 5000;

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                query.id(R.id.registration_failed).visibility(View.GONE);
            }
        }, timeooutMs);
    }


    /**
     * NEW_TASK together with CLEAR_TASK removes this activity and everything beneath it, so going
     * back from the channel screen does not return to registration. The extras carry the channel
     * to show and a flag saying it was reached from a sign-in flow.
     */
    private void startChannelActivity(Channel channel) {

        Intent intent = new Intent(this, OZChannelActivity.class);
        intent.putExtra("CHANNEL", channel);
        intent.putExtra("EXTRAS_STARTED_FROM_LOGIN", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein_short, R.anim.fadeout_short);
    }


    /**
     * Runs OZChannelDataTask with no channel id; that task picks the channel itself from the
     * signed-in user's channel list.
     */
    private void startChannelOrPortalActivity() {

        // Start activity after data is fetched
        OZChannelDataTask channelDataTask = new OZChannelDataTask(this);
        channelDataTask.execute();
    }


    /**
     * Persists the token and email through Prefs so they outlive this activity; RegisterTask calls
     * this from its background thread.
     */
    private void storeDataSharedPreference(String accessToken, String useremail) {
        Prefs.get().setAccessToken(accessToken);
        Prefs.get().setUserEmail(useremail);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the social helper, which matches the request code against
        // its own sign-in flows.
        super.onActivityResult(requestCode, resultCode, data);
        socialLoginHelper.onActivityResult(this, requestCode, resultCode, data);
        // A cancelled or failed sign-in screen ends the social flow, which reports nothing then.
        if (resultCode != RESULT_OK) OZUtils.enableUiInteraction(getWindow());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        // set font typefaces
        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));

        // Top bar initialization
        Toolbar toolbar = (Toolbar) findViewById(R.id.white_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_topbar_close);
        OZUtils.setNavigationBarColor(this, getResources().getColor(R.color.login_background_color));
        OZUtils.setActionBarColor(getResources().getColor(R.color.login_background_color), this);

        query = new AQuery(this);

        activityRootView = findViewById(R.id.activityRoot);
        registerContainer = (LinearLayout) findViewById(R.id.layout_register_edittext_box);
        // Takes the height declared in the layout params rather than a measured height, because no
        // layout pass has happened yet at this point.
        toolbarHeight = toolbar.getLayoutParams().height;

        initView();
        // Sets the initial enabled state, since the text watchers only react to later edits.
        updateRegisterButtonState();

        socialLoginHelper = new SocialLoginHelper(this, this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the social helper release its resources together with the activity.
        socialLoginHelper.onDestroy();
    }

    @Override
    public void onFailure() {
        OZUtils.enableUiInteraction(getWindow());
        Toast.makeText(this, R.string.error_occurred_try_later, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                OZUtils.hideKeyboard(this);
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.REGISTER));
    }


    @Override
    public void onSuccess(String accessToken, String email, String username) {
        // Passes the provider's token and email on to the token login.
        startTokenLoginTask(accessToken, email);
    }


    /**
     * Start token based login task
     */
    public void startTokenLoginTask(String socialToken, String email) {
        if (OZNetworkMonitor.isConnected(OZRegisterActivity.this)) {

            final LoginTaskWithAccessToken loginTaskWithAccessToken = new LoginTaskWithAccessToken(OZRegisterActivity.this);
            loginTaskWithAccessToken.execute(socialToken, email);
        } else {

            OZUtils.enableUiInteraction(getWindow());
            Toast.makeText(OZRegisterActivity.this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Enables the button only when both untrimmed fields are non-empty; fuller checks wait for
     * register(). For example, a password of one space enables the button but later fails the
     * length check.
     */
    private void updateRegisterButtonState() {
        boolean areFieldsFilled;
        String email = query.id(R.id.edittext_register_email).getText().toString();
        String password = query.id(R.id.edittext_register_password).getText().toString();

        areFieldsFilled = email.length() > 0 && password.length() > 0;

        if (areFieldsFilled) {
            query.id(R.id.btn_register).enabled(true);
        } else {
            query.id(R.id.btn_register).enabled(false);
        }
    }


    private boolean validateRegistrationInformation(String email, String password) {

        if (!OZInformationValidator.isEmailAddressValid(email) &&
                !OZInformationValidator.isPasswordValid(password)) {

            return false;
        }

        return true;
    }


    /**
     * Signs in with a token from a social provider; execute() receives the token and an optional
     * email. The background step stores them, authenticates and records the user's last visited
     * channel, and the result step identifies the user for analytics and then loads a channel.
     */
    private class LoginTaskWithAccessToken extends AsyncTask<String, Void, Boolean> {

        String lastVisitedChannelId;
        private ProgressDialog dialog;

        OZRegisterActivity activity;


        public LoginTaskWithAccessToken(OZRegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            OZUtils.disableUiInteraction(getWindow());
            // Indeterminate and not cancelable, so it stays on screen until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(OZRegisterActivity.this, "", getString(R.string.login_progress_text), true, false);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            String accessToken = params[0];
            String email = params[1];

            if (accessToken != null) {
                Prefs.get().setAccessToken(accessToken);
                // A null email leaves any previously stored email in place.
                if (email != null)
                    Prefs.get().setUserEmail(email);
                OZDataSingleton2.getInstance().setAccessToken(accessToken);
                // authenticateUser fills the shared data singleton; success is judged by whether a
                // user is present there afterwards.
                OZAPI2.authenticateUser();
                User user = OZDataSingleton2.getInstance().getUser();

                if (user != null) {
                    // Kept only when non-empty, so an empty id falls through to the default
                    // channel in onPostExecute.
                    if ((user.getLastVisitedChannelId() != null && !user.getLastVisitedChannelId().isEmpty())) {
                        lastVisitedChannelId = user.getLastVisitedChannelId();
                    }

                    OZUtils.initialize();
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            OZUtils.enableUiInteraction(getWindow());
            if (dialog != null) {
                dialog.dismiss();
            }

            if (success) {

                OZDataSingleton2.getInstance().setIsAnonymous(false);
                if (activity != null) {
                    // doInBackground returned true only with a non-null user, so the user is read
                    // again here on the main thread.
                    String userId = OZDataSingleton2.getInstance().getUser().getId();
                    OZAnalytics.with(activity).log(new IdentifyEvent(userId));
                    OZApp.get().linkUserWithCrashyltics(userId);
                }

                try {
                    // Falls back to the first entry of the channel_list resource; an empty array
                    // throws and is caught, leaving the id unset.
                    if ((lastVisitedChannelId == null || lastVisitedChannelId.isEmpty())) {
                        lastVisitedChannelId = getResources().getStringArray(R.array.channel_list)[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (lastVisitedChannelId != null && !lastVisitedChannelId.isEmpty()) {
                    // Runs on the thread-pool executor rather than AsyncTask's default serial
                    // executor.
                    new OZChannelDataTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastVisitedChannelId);
                } else {
                    // With no channel id from either source the activity simply closes.
                    finish();
                }
            } else {
                showErrorMessage(getString(R.string.error_while_registering));
            }
        }
    }


    /**
     * Registers a new account from the email and password given to execute(), then signs in with
     * them. The result is a message string: the success resource text, a server error, or the
     * validation error text; onPostExecute compares it with the success text to pick the outcome.
     */
    private class RegisterTask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;

        /**
         * These three fields are filled by validateParameters on the background thread and read
         * later by registerUser, authenticateUser and the sign-up analytics event.
         */
        private String email = "";
        private String password = "";
        private String termsAgreedAt = "";


        /**
         * Exchanges the credentials for an access token; on success it stores the token in
         * preferences and the data singleton, authenticates and initialises utilities. A null
         * token returns false with nothing stored.
         */
        private boolean authenticateUser(String email, String password) {

            String accessToken = OZAPI2.createAccessToken(email, password);

            if (accessToken != null) {
                storeDataSharedPreference(accessToken, email);
                OZDataSingleton2.getInstance().setAccessToken(accessToken);
                OZAPI2.authenticateUser();
                OZUtils.initialize();
                return true;
            }

            return false;
        }


        /**
         * Returns an empty string on success. Shared data is cleared first so nothing from an
         * earlier session carries over. A status other than 201 yields the server's error message,
         * and a null response yields a fixed message.
         */
        private String registerUser() {
            String errorMessage = "";

            if (termsAgreedAt != null) {

                OZDataSingleton2.getInstance().clearData();
                OZResponseData responseData = OZAPI2.registerUser(email, password, termsAgreedAt);

                if (responseData != null) {

                    // 201: account created
                    if (responseData.getStatus().getCode() != 201) {
                        errorMessage = responseData.getErrorMessage();
                    }
                } else  {
                    errorMessage = "Error came up while registering";
                }
            }

            return errorMessage;
        }


        /**
         * Exactly two params are required; any other count, or null, returns false and leaves the
         * fields at their empty defaults.
         */
        private boolean validateParameters(String... params) {
            // params comes from the execute() call: params[0] = email, params[1] = password

            if (params != null && params.length == 2) {
                email = params[0];
                password = params[1];
                // The terms-agreed timestamp is the current time in ISO form, set before the email
                // and password checks run.
                termsAgreedAt = OZUtils.dateToISO(new Date());

                return validateRegistrationInformation(email, password);
            }

            return false;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OZUtils.disableUiInteraction(getWindow());
            dialog = ProgressDialog.show(OZRegisterActivity.this, "", getString(R.string.register_progress_text), true, false);
        }


        @Override
        protected String doInBackground(String... params) {
            String message = "";

            if (validateParameters(params)) {
                message = registerUser();

                // An empty message means the account was created, so sign-in follows; any other
                // text is an error and sign-in is skipped.
                if (message.equals("")) {
                    boolean authenticationSuccess = authenticateUser(email, password);
                    message = authenticationSuccess ? getString(R.string.registration_validation_success) :
                            getString(R.string.registration_validation_error);
                }
            } else {
                message = getString(R.string.registration_validation_error);
            }

            return message;
        }


        @Override
        protected void onPostExecute(String message) {

            OZUtils.enableUiInteraction(getWindow());
            if (dialog != null)
                dialog.dismiss();

            // The outcome is chosen by comparing against the same success resource string that
            // doInBackground returned.
            if (message.equals(getString(R.string.registration_validation_success))) {
                OZDataSingleton2.getInstance().setIsAnonymous(false);
                OZAnalytics.with(getApplicationContext()).log(new SignUpEvent(email));
                // On success the channel task later starts the channel screen and finishes this
                // activity.
                startChannelOrPortalActivity();
            } else {
                Toast.makeText(OZRegisterActivity.this, message, Toast.LENGTH_LONG).show();
                OZUtils.enableUiInteraction(getWindow());
            }
        }
    }


    /**
     * Start activity after channel gathering
     */
    private class OZChannelDataTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog;
        private Channel channel;
        /**
         * Starts null and is set in the background by decideCurrentChannel.
         */
        private String channelId = null;
        private OZRegisterActivity activity;


        public OZChannelDataTask(OZRegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(OZRegisterActivity.this, "", getString(R.string.getting_channel), true, false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // decideCurrentChannel receives the user's channels, or null when no user is loaded;
            // the execute() params are not read here.
            channelId = OZUtils.decideCurrentChannel(OZDataSingleton2.getInstance().getUser() != null
                    ? OZDataSingleton2.getInstance().getUser().getChannels() : null, null, OZRegisterActivity.this);

            // A null or empty id, or a failed channel fetch, returns false, which shows the
            // login-failed toast.
            if (channelId != null && !channelId.isEmpty()) {
                channel = OZAPI2.getChannelById(channelId);
                if (channel != null) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result) {
                // Stores the channel in the shared singleton before starting the channel screen,
                // then finishes this activity.
                OZDataSingleton2.getInstance().setChannel(channel);
                startChannelActivity(channel);
                finish();
            } else {
                OZUtils.showCustomToast(activity, getResources().getString(R.string.login_failed), null, Gravity.BOTTOM, 0);
            }
        }
    }


    /**
     * Compares the window root's height with the activity content's height; the gap grows when the
     * keyboard takes space. The threshold is the toolbar height plus 100 pixels, so with a
     * 56-pixel toolbar a gap above 156 counts as the keyboard being shown.
     */
    private class OZRegisterGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int globalHeightDifference = 100;
            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

            // A large height difference means the soft keyboard is shown
            if (heightDiff > toolbarHeight + globalHeightDifference) {
                query.id(R.id.upper_box).visibility(View.GONE);
                query.id(R.id.white_toolbar).visibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) registerContainer.getLayoutParams();
                // While the keyboard is up the header and toolbar are hidden and the form's weight
                // rises from 60 to 100, so it takes the freed space; the else branch restores
                // both.
                params.weight = 100.0f;
                registerContainer.setLayoutParams(params);


            } else {
                query.id(R.id.upper_box).visibility(View.VISIBLE);
                query.id(R.id.white_toolbar).visibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) registerContainer.getLayoutParams();
                params.weight = 60.0f;
                registerContainer.setLayoutParams(params);
            }
        }
    }


}
