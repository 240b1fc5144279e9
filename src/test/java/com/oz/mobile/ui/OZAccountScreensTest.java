/*
 * Runs sign-up, log-in, password reset, logout and Google sign-in through their real screens
 * against the stub API server. Each test starts with the singleton's data cleared and no stored
 * access token, so every screen begins signed out. The choreographer is paused, so the static
 * await helper moves the main looper's clock forward by one frame on each round. The next, screen,
 * type and shown helpers read the activity that a screen started and the text of its fields. Tests
 * check which screen opens next, the channel it gets, and the token stored in Prefs and in the
 * singleton.
 */
package com.oz.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.task.OZGetUserTask;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.OZApiServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, login, password reset, logout and social sign-in, through the screens, against the replacement API server. */
@RunWith(RobolectricTestRunner.class)
public class OZAccountScreensTest {

    /**
     * The channel id that both sign-up and log-in are expected to open.
     */
    static final String CLUB = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01";

    private OZApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and url() then gives the address that the
        // next line publishes under OZAPI2's base-URL property.
        server = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        OZDataSingleton2.getInstance().clearData();
        // A null token leaves no stored session from an earlier test, so screens open signed out.
        Prefs.get().setAccessToken(null);
        // The progress dialogs animate for as long as they show: frames run only as time passes.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 500 rounds, each advancing looper time by 17 ms (one frame) and sleeping 10
     * ms of real time so background threads can answer. That is 8.5 s of looper time and at least
     * 5 s of real time before it fails.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        // The condition's result is kept in met, so the final assert uses the last check and does
        // not call the condition again.
        for (int i = 0; i < 500 && !(met = condition.call()); i++) {
            // idleFor is needed rather than idle because the paused choreographer runs frames only
            // as the clock advances.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", met);
    }

    static Intent next(Activity activity) throws Exception {
        // A one-element array lets the lambda hand its result out, since a local variable it uses
        // cannot be reassigned.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to next() yields the
        // following started screen.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null for a hidden view, so a hidden message can be told apart from an empty one.
     */
    static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void signUpOpensTheNewUsersChannel() throws Exception {
        OZRegisterActivity register = Robolectric.buildActivity(OZRegisterActivity.class).setup().get();
        View button = register.findViewById(R.id.btn_register);
        type(register, R.id.edittext_register_email, "new@example.com");
        // With only the email filled in, the register button stays disabled until a password is
        // typed.
        assertFalse(button.isEnabled());
        type(register, R.id.edittext_register_password, "newsecret");
        button.performClick();

        Intent channel = next(register);
        assertEquals(OZChannelActivity.class.getName(), screen(channel));
        assertEquals(CLUB, ((Channel) channel.getParcelableExtra("CHANNEL")).getId());
        assertEquals("new@example.com", OZDataSingleton2.getInstance().getUser().getEmail());
        // Getting a token with the new credentials shows that the server now holds the account.
        assertNotNull(OZAPI2.createAccessToken("new@example.com", "newsecret"));
    }

    @Test
    public void signUpRefusesABadEmailAShortPasswordAndATakenEmail() throws Exception {
        OZRegisterActivity register = Robolectric.buildActivity(OZRegisterActivity.class).setup().get();
        type(register, R.id.edittext_register_email, "foo@bar");
        type(register, R.id.edittext_register_password, "secret99");
        register.findViewById(R.id.btn_register).performClick();
        // This error shows right after the click with no await, so the email is refused on the
        // device before any request is sent; the message includes the address.
        assertEquals(register.getString(R.string.registration_email_not_valid, "foo@bar"), shown(register, R.id.registration_failed));

        type(register, R.id.edittext_register_email, "ana@example.com");
        type(register, R.id.edittext_register_password, "abc123 ");
        register.findViewById(R.id.btn_register).performClick();
        // "abc123 " (seven characters with a trailing space) is refused as too short, again with
        // no request sent.
        assertEquals(register.getString(R.string.registration_password_too_short), shown(register, R.id.registration_failed));

        type(register, R.id.edittext_register_password, "secret99");
        register.findViewById(R.id.btn_register).performClick();
        // A taken email is caught only by the server, so its refusal arrives later as a toast and
        // has to be awaited.
        await(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // No screen opens after any of the three refusals.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void logInOpensTheUsersLastChannel() throws Exception {
        OZLoginActivity login = Robolectric.buildActivity(OZLoginActivity.class).setup().get();
        // sign-up shows the user agreement with its terms and privacy links; a tap outside only closes it
        login.findViewById(R.id.btn_signup).performClick();
        // The agreement popup opened by the sign-up button is taken from the application's shadow.
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView terms = agreement.getContentView().findViewById(R.id.tutorial_popup_text);
        // The agreement text must carry two clickable spans.
        assertEquals(2, ((Spanned) terms.getText()).getSpans(0, terms.length(), OZClickableSpan.class).length);
        // ACTION_OUTSIDE sent to the popup's root view stands for a tap outside it, which must
        // only close the popup.
        agreement.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // The main looper is idled so the dismissal runs before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agreement.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.btn_signup).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_tutorial_popup).performClick();
        assertEquals(OZRegisterActivity.class.getName(), screen(next(login)));
        login.findViewById(R.id.btn_forgot_pwd).performClick();
        assertEquals(OZForgotPasswordActivity.class.getName(), screen(next(login)));

        type(login, R.id.edittext_login_email, "ana@example.com");
        type(login, R.id.edittext_login_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();

        Intent channel = next(login);
        assertEquals(OZChannelActivity.class.getName(), screen(channel));
        assertEquals(CLUB, ((Channel) channel.getParcelableExtra("CHANNEL")).getId());
        // The token saved in Prefs and the one held by the singleton must be the same.
        assertEquals(Prefs.get().getAccessToken(), OZDataSingleton2.getInstance().getAccessToken());
        assertFalse(OZDataSingleton2.getInstance().getIsAnonymous());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        OZLoginActivity login = Robolectric.buildActivity(OZLoginActivity.class).setup().get();
        type(login, R.id.edittext_login_email, "ana@example.com");
        // The password differs from the right one by its last character.
        type(login, R.id.edittext_login_password, "secret124");
        login.findViewById(R.id.btn_login).performClick();

        await(() -> shown(login, R.id.login_failed) != null);
        assertEquals(login.getString(R.string.login_invalid_credentials), shown(login, R.id.login_failed));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed log-in must store no token.
        assertNull(Prefs.get().getAccessToken());
    }

    @Test
    public void forgotPasswordSendsTheEmailOnlyForAKnownAddress() throws Exception {
        OZForgotPasswordActivity forgot = Robolectric.buildActivity(OZForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.edittext_forgot_pwd_email, "nobody@example.com");
        forgot.findViewById(R.id.btn_reset_psw).performClick();
        // An unknown address shows a not-found message and no popup.
        await(() -> forgot.getString(R.string.about_email_not_found).equals(shown(forgot, R.id.invalid_email)));

        type(forgot, R.id.edittext_forgot_pwd_email, "ana@example.com");
        forgot.findViewById(R.id.btn_reset_psw).performClick();
        // The popup appears only for a known address, once the server has answered.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theNoAccountNoticeLogsOutBackToLogin() throws Exception {
        // A stored token is present beforehand, so the test can see it cleared by logging out.
        Prefs.get().setAccessToken(OZAPI2.createAccessToken("ana@example.com", "secret123"));
        OZForgotPasswordActivity forgot = Robolectric.buildActivity(OZForgotPasswordActivity.class).setup().get();
        forgot.findViewById(R.id.no_account).performClick();
        Intent notice = next(forgot);
        assertEquals(OZNoAccountActivity.class.getName(), screen(notice));

        // The notice screen is built from the intent that was captured, so it gets the same
        // extras.
        OZNoAccountActivity noAccount = Robolectric.buildActivity(OZNoAccountActivity.class, notice).setup().get();
        noAccount.findViewById(R.id.btn_no_account).performClick();
        assertEquals(OZLoginActivity.class.getName(), screen(next(noAccount)));
        // Logging out both clears the stored token and marks the singleton anonymous.
        assertNull(Prefs.get().getAccessToken());
        assertTrue(OZDataSingleton2.getInstance().getIsAnonymous());
    }

    @Test
    public void googleSignInThroughFirebaseSignsANewUserUp() throws Exception {
        OZRegisterActivity register = Robolectric.buildActivity(OZRegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_register_google).performClick();
        // The Google button starts the account picker; its intent is kept so a result can be
        // delivered against it.
        Intent picker = shadowOf(register).getNextStartedActivity();

        // What Google Sign-In hands back: the chosen account with its ID token (claims sub, email).
        String claims = Base64.encodeToString("{\"sub\":\"g-42\",\"email\":\"gina@example.com\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The account is built from JSON whose tokenId carries the claims encoded above as its
        // middle segment.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"tokenId\":\"e30." + claims
                + ".sig\",\"email\":\"gina@example.com\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g-42\",\"grantedScopes\":[]}");
        // Delivering the account as the picker's OK result drives the screen's result handling
        // without any real Google service.
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        assertEquals(OZChannelActivity.class.getName(), screen(next(register)));
        assertEquals("gina@example.com", OZDataSingleton2.getInstance().getUser().getEmail());
        // As with password log-in, the stored token and the singleton's token must match.
        assertEquals(Prefs.get().getAccessToken(), OZDataSingleton2.getInstance().getAccessToken());
    }

    @Test
    public void aCancelledGoogleSignInGivesTheScreenItsTouchesBack() throws Exception {
        OZRegisterActivity register = Robolectric.buildActivity(OZRegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_register_google).performClick();
        Intent picker = shadowOf(register).getNextStartedActivity();
        shadowOf(register).receiveResult(picker, Activity.RESULT_CANCELED, new Intent());
        // After a cancelled result, FLAG_NOT_TOUCHABLE must be clear in the window flags, so the
        // screen takes touches again.
        assertEquals(0, register.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void aTermsLinkShowsItsPage() throws Exception {
        Activity host = Robolectric.buildActivity(OZLoginActivity.class).setup().get();
        // Clicking the span on any view must start the agreement screen for its URL.
        new OZClickableSpan(host, "https://www.streaming-service.example/terms").onClick(new TextView(host));
        Intent page = next(host);
        // The agreement screen is built from the started intent, and its web view must load that
        // same URL.
        OZUserAgreementActivity agreement = Robolectric.buildActivity(OZUserAgreementActivity.class, page).setup().get();
        WebView web = agreement.findViewById(R.id.user_agreement_web_view);
        assertEquals("https://www.streaming-service.example/terms", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAppSchedulesTheTokenRefreshAndTheUserRefreshReloadsTheUser() throws Exception {
        // The work is read right after app start, so the unique RefreshTokenTask must already be
        // scheduled; get(0) requires at least one entry.
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("RefreshTokenTask").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // A token for a different account switches the user that the task loads.
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken("ben@example.com", "secret456"));
        // A one-element array lets the callback lambda record that it ran.
        boolean[] called = new boolean[1];
        new OZGetUserTask(() -> called[0] = true).execute();
        await(() -> called[0]);
        // The singleton's user is now the account named by the new token.
        assertEquals("ben@example.com", OZDataSingleton2.getInstance().getUser().getEmail());
    }
}
