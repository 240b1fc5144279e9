/*
 * Signs a user in to Firebase through Google or Facebook and reports a fresh Firebase ID token,
 * the account email and the login type to a LoginListener. Google login starts from
 * startGoogleLogin and comes back through onActivityResult with the GOOGLE_SIGN_IN request code.
 * Facebook results reach the registered callback through the same method via the CallbackManager.
 * Either path stores a provider credential in mAuthCredential and calls signWithCredentials. If
 * Firebase reports an account with a different credential, the user is asked for that account's
 * password and the pending credential is then linked to it, or a Google account dialog is shown
 * instead. The host activity must forward onActivityResult and call onDestroy.
 */
package com.oz.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.oz.eon.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class SocialLoginHelper {
    private static final String TAG = "SocialLoginHelper";
    private static final String FACEBOOK = "facebook";
    private static final String GOOGLE = "google";
    private static final String PASSWORD = "password";
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    /**
     * The pending provider credential, written by firebaseAuthWithGoogle or
     * handleFacebookAccessToken. It is read again by linkAccountWithCredentials after a password
     * sign-in, so a newer login attempt replaces whatever credential was waiting to be linked.
     */
    private AuthCredential mAuthCredential;
    /**
     * Request code that marks the Google result in onActivityResult; every other request code is
     * passed to the Facebook CallbackManager.
     */
    private static final int GOOGLE_SIGN_IN = 1552;
    private LoginListener mListener;
    private MaterialDialog mEnterPasswordDialog;
    private MaterialDialog mGoogleAccountDialog;
    private CallbackManager mCallbackManager;
    /**
     * Profile fields from the last Facebook Graph response or Google account. Entries are
     * overwritten per login and never cleared. Its "email" entry is what handleAuthException uses
     * to look up existing sign-in methods.
     */
    private HashMap<String, String> userProfile = new HashMap<>();

    /**
     * The Facebook callback is registered on the LoginManager singleton and captures this
     * activity. The Google account dialog is built once here and reused.
     */
    public SocialLoginHelper(Activity context, LoginListener listener) {
        this.mListener = listener;
        mAuth = FirebaseAuth.getInstance();
        initGoogleLogin(context);
        initFacebookLogin(context);
        initGoogleAccountDialog(context);
    }

    /**
     * A failed or cancelled Google sign-in throws ApiException, which is caught with nothing done,
     * so the listener gets neither onSuccess nor onFailure in that case.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount acct = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(context, acct);
            } catch (ApiException e) {
            }
        } else {
            // This call is what makes the FacebookCallback from initFacebookLogin fire.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends an asynchronous Graph "me" request for the listed fields. It runs alongside the
     * Firebase sign-in started right after it, and nothing waits for it. handleAuthException
     * therefore finds the email only if this callback has already run.
     */
    private void getDataFromFacebook(AccessToken access) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name");
        GraphRequest request = GraphRequest.newMeRequest(
                access,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() != null) {
                            // On error the stored profile is left unchanged
                        } else {
                            // optString yields an empty string for a missing field, so an account
                            // without an email stores "". handleAuthException treats that the same
                            // as no email.
                            userProfile.put("id", object.optString("id"));
                            userProfile.put("email", object.optString("email"));
                            userProfile.put("first_name", object.optString("first_name"));
                            userProfile.put("last_name", object.optString("last_name"));
                            userProfile.put("birthday", object.optString("birthday"));
                            userProfile.put("gender", object.optString("gender"));
                            object.toString();
                        }
                    }
                });
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void initFacebookLogin(Activity context) {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The same access token feeds both the profile request and the Firebase
                        // credential.
                        getDataFromFacebook(loginResult.getAccessToken());
                        handleFacebookAccessToken(context, loginResult.getAccessToken());
                    }

                    // Cancel and error both return without notifying the listener.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.getMessage();
                    }
                });
    }

    /**
     * requestIdToken makes the returned account carry the ID token that firebaseAuthWithGoogle
     * turns into a credential. requestEmail makes getEmail available for userProfile.
     */
    private void initGoogleLogin(Activity context) {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * A null account returns quietly. Otherwise the email and display name are stored, the display
     * name under "first_name", and a Google credential is built from the ID token alone with a
     * null access token.
     */
    private void firebaseAuthWithGoogle(Activity context, GoogleSignInAccount acct) {
        if (acct == null) {
            return;
        }
        acct.toString();
        userProfile.put("email", acct.getEmail());
        userProfile.put("first_name", acct.getDisplayName());

        mAuthCredential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        signWithCredentials(context, GOOGLE);
    }

    /**
     * Its OK button only dismisses. It is shown by handleAuthException when the existing account
     * has a Google method but no password.
     */
    private void initGoogleAccountDialog(Context context) {
        mGoogleAccountDialog = new MaterialDialog.Builder(context)
                .positiveText(R.string.popup_ok_button)
                .title(R.string.google_account)
                .content(R.string.google_account_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * A new dialog is built on every call and replaces the stored reference. autoDismiss(false)
     * and cancelable(false) mean only the two buttons close it. The dialog enforces 7 to 30
     * characters and disallows empty input before onInput runs.
     */
    private void showEnterPasswordDialog(Activity context, final String email) {
        mEnterPasswordDialog = new MaterialDialog.Builder(context)
                .positiveText(R.string.popup_ok_button)
                .negativeText(R.string.popup_cancel_button)
                .title(R.string.account_exists)
                .content(R.string.account_exist_message)
                .autoDismiss(false)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .inputRange(7, 30)
                .input(context.getString(R.string.profile_password), "", false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String password = input.toString();
                                // A successful sign-in here leads to linking the waiting provider
                                // credential to the existing account.
                                signInWithEmailAndPassword(context, email, password);
                                dialog.dismiss();
                            }
                        })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        mEnterPasswordDialog.show();
    }

    /**
     * authType passes through unchanged to onSuccess. A FirebaseAuthUserCollisionException goes to conflict
     * handling, and every other failure calls onFailure.
     */
    private void signWithCredentials(final Activity context, final String authType) {
        // Binding the listener to the activity lets Play Services drop the callback once that
        // activity stops.
        mAuth.signInWithCredential(mAuthCredential).addOnCompleteListener(context,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            getTokenFromUser(context, user, authType);
                        } else if (!task.isSuccessful()
                                && task.getException() instanceof FirebaseAuthUserCollisionException) {
                            handleAuthException(context, (FirebaseAuthUserCollisionException) task.getException());
                        } else {
                            task.getException();
                            if (mListener != null) {
                                mListener.onFailure();
                            }
                        }
                    }
                });
    }

    /**
     * Attaches the pending provider credential, the one that collided, to the account just signed
     * in with email and password. A null user returns without calling the listener.
     */
    private void linkAccountWithCredentials(final Activity context, FirebaseUser firebaseUser, final String authType) {
        if (firebaseUser == null) {
            return;
        }
        AuthCredential credential = mAuthCredential;
        // Throws if no credential is pending, which happens only if no Google or Facebook attempt
        // set one.
        Preconditions.checkNotNull(credential);
        firebaseUser.linkWithCredential(credential)
                .addOnCompleteListener(context,
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    FirebaseUser user = task.getResult().getUser();
                                    getTokenFromUser(context, user, authType);
                                } else {
                                    task.getException();
                                    if (mListener != null) {
                                        mListener.onFailure();
                                    }
                                }
                            }
                        });
    }

    /**
     * Null or empty input returns without any listener call. This listener is not tied to an
     * activity lifecycle.
     */
    private void signInWithEmailAndPassword(final Activity context, String email, String pass) {
        if (email == null || pass == null || email.isEmpty() || pass.isEmpty()) {
            return;
        }
        mAuth.signInWithEmailAndPassword(email, pass).addOnCompleteListener(
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser firebaseUser = mAuth.getCurrentUser();
                            if (firebaseUser != null) {
                                // The reported type is PASSWORD even though a Google or Facebook
                                // credential is linked in the next step.
                                linkAccountWithCredentials(context, firebaseUser, PASSWORD);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onFailure();
                            }
                        }
                    }
                });
    }

    /**
     * Passing true forces a token refresh from the server instead of reusing a cached token. The
     * email reported comes from the Firebase user, not from userProfile.
     */
    private void getTokenFromUser(Activity context, final FirebaseUser user, final String authType) {
        if (user == null) {
            return;
        }
        //Get Token
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            String idToken = task.getResult().getToken();
                            if (mListener != null) {
                                mListener.onSuccess(idToken, user.getEmail(), authType);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onFailure();
                            }
                        }
                    }
                });
    }

    /**
     * The Facebook access token string becomes a Firebase Facebook credential. The login is then
     * reported with type FACEBOOK.
     */
    private void handleFacebookAccessToken(final Activity context, AccessToken token) {
        token.getToken();
        mAuthCredential = FacebookAuthProvider.getCredential(token.getToken());
        signWithCredentials(context, FACEBOOK);
    }

    private void handleAuthException(final Activity context, FirebaseAuthUserCollisionException exception) {
        // Only this error code is acted on. Any other error code of this exception type ends in
        // onFailure.
        if (exception.getErrorCode().equals("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL")) {
            final String email = userProfile.get("email");
            if (email == null || email.isEmpty()) {
                if (mListener != null) {
                    mListener.onFailure();
                }
                return;
            }
            // For example, methods ["password", "google.com"] set both flags, and the password
            // dialog wins. ["google.com"] alone shows the Google account dialog.
            mAuth.fetchSignInMethodsForEmail(email)
                    .addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                        @Override
                        public void onComplete(Task<SignInMethodQueryResult> task) {
                            if (task.isSuccessful() && task.getResult() != null
                                    && task.getResult().getSignInMethods() != null) {
                                boolean hasPassword = false;
                                boolean hasGoogleLogin = false;
                                for (String type : task.getResult().getSignInMethods()) {
                                    // Matching is by substring, so any method name containing
                                    // "password" counts.
                                    if (type.contains(PASSWORD)) {
                                        hasPassword = true;
                                    }
                                    if (type.contains("google.com")) {
                                        hasGoogleLogin = true;
                                    }
                                }
                                // When neither flag is set, for example only "facebook.com",
                                // nothing is shown and the listener is not called.
                                if (hasPassword) {
                                    showEnterPasswordDialog(context, email);
                                } else if (hasGoogleLogin) {
                                    mGoogleAccountDialog.show();
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.onFailure();
                                }
                            }
                        }
                    });
        } else if (mListener != null) {
            mListener.onFailure();
        }
    }

    /**
     * Clearing the listener makes every later asynchronous callback skip its listener call,
     * because each one checks for null first. Dismissing the dialogs keeps them from outliving the
     * activity.
     */
    public void onDestroy() {
        if (mEnterPasswordDialog != null) {
            mEnterPasswordDialog.dismiss();
        }
        if (mGoogleAccountDialog != null) {
            mGoogleAccountDialog.dismiss();
        }
        mListener = null;
    }

    /**
     * The result arrives in the host activity's onActivityResult, which must pass it to this
     * helper's onActivityResult.
     */
    public void startGoogleLogin(Activity context) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        context.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Asks for email, birthday and public profile access. The outcome returns through
     * onActivityResult and the CallbackManager.
     */
    public void startFacebookLogin(Activity context) {
        LoginManager.getInstance().logInWithReadPermissions(context,
                Arrays.asList("email", "user_birthday", "public_profile")
        );
    }

    /**
     * onSuccess receives a Firebase ID token and a type of "facebook", "google" or "password".
     * onFailure carries no reason.
     */
    public interface LoginListener {
        void onSuccess(String token, String email, String type);

        void onFailure();
    }
}
