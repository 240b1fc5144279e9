/*
 * Lets a user request a password-reset email. Pressing the reset button disables it and checks the
 * typed address locally. It then runs two background tasks in sequence: the first checks that an
 * account with that email exists, and only on success starts the second, which asks the API to
 * send the reset mail. Each of the three outcomes re-enables the button and shows either a timed
 * inline error, a toast or a confirmation popup. A separate link leads to the no-account screen,
 * and the toolbar back arrow returns to the previous screen.
 */
package com.oz.mobile.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.oz.api.OZAPI2;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZEditText;
import com.oz.mobile.util.OZInformationValidator;
import com.oz.mobile.util.OZUtils;

public class OZForgotPasswordActivity extends OZBaseActivity {

	private static final String TAG = OZForgotPasswordActivity.class.getSimpleName();
	private Typeface fontRegular;
	private Typeface fontRegularCondensed;
	private Typeface fontSemiBoldCondensed;
	/**
	 * AQuery helper bound to this activity, used to find views by id and chain typeface, text,
	 * visibility, enabled and click settings on them.
	 */
	private com.androidquery.AQuery aQuery;
	private OZEditText editTextEmail;

	/**
	 * Kept in a field so the confirm listener can dismiss the same popup that showEmailSentPopUp
	 * built.
	 */
	private OZAlertPopupWindow emailSentPopupWindow;

	/**
	 * Posts the toast to the UI thread, so callers on any thread can use it.
	 */
	private void displayMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initView() {
		editTextEmail = (OZEditText) findViewById(R.id.edittext_forgot_pwd_email);
		aQuery.id(R.id.reset_psw_instructions).typeface(fontRegularCondensed);
		aQuery.id(R.id.reset_text_p1).typeface(fontRegularCondensed);
		aQuery.id(R.id.reset_text_p2).typeface(fontRegularCondensed);
		aQuery.id(R.id.invalid_email).typeface(fontSemiBoldCondensed);
		aQuery.id(R.id.no_account).typeface(fontRegular);
		aQuery.id(R.id.no_account).clicked(new OZNoAccountOnClickListener());
		aQuery.id(R.id.btn_reset_psw).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to stop repeated requests while one is running; every outcome of the
				// request turns it back on.
				v.setEnabled(false);
				// Reads the text through AQuery by id; this is the same view held in
				// editTextEmail.
				sendForgotPasswordRequest(aQuery.id(R.id.edittext_forgot_pwd_email).getText().toString());
			}
		});
	}

	private void loadNoAccountActivity() {
		Intent intent = new Intent(this, OZNoAccountActivity.class);
		startActivity(intent);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}

	private void sendForgotPasswordRequest(String email) {

		if (OZInformationValidator.isEmailAddressValid(email)) {
			// valid email
			aQuery.id(R.id.reset_psw_instructions).visibility(View.VISIBLE);
			// Runs on the thread pool executor so the lookup does not wait behind other AsyncTasks
			// on the default serial executor.
			new UserWithEmailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
		} else {
			// Invalid email
			showErrorMessage(getString(R.string.about_email_invalid));
			aQuery.id(R.id.btn_reset_psw).enabled(true);
		}
	}

	private void showErrorMessage(String message) {
		aQuery.id(R.id.invalid_email).typeface(fontSemiBoldCondensed);
		aQuery.id(R.id.invalid_email).text(message).visibility(View.VISIBLE);

		// The Handler is created on the UI thread here, so the hiding runnable runs on that thread
		// 5000 ms after the error is shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				aQuery.id(R.id.invalid_email).visibility(View.GONE);
			}
		}, 5000);
	}

	private void startLoginActivity() {
		Intent intent = new Intent(OZForgotPasswordActivity.this, OZLoginActivity.class);
		// CLEAR_TOP returns to an existing login screen in the stack by removing the activities
		// above it, instead of adding another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		aQuery = new com.androidquery.AQuery(this);

		fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
		fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));
		fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));
		Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_toolbar);

		// Both the built-in title and the custom title view are blanked, so the toolbar shows only
		// the back icon.
		toolbar.setTitle("");

		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("");

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_topbar_back);
		OZUtils.setNavigationBarColor(this, getResources().getColor(R.color.application_navigation_color));	
		OZUtils.setActionBarColor(getResources().getColor(R.color.application_navigation_color), this);

		initView();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Uses the inherited back handling, then hides the keyboard that may still be open
			// from the email field.
			super.onBackPressed();
			OZUtils.hideKeyboard(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds a centred popup with an icon, title, text and one confirm button; the listener below
	 * closes it.
	 */
	public void showEmailSentPopUp() {
		emailSentPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), this);
		emailSentPopupWindow.setIcon(getResources().getDrawable(R.drawable.email_sent));
		emailSentPopupWindow.setTextContent(getString(R.string.email_sent_title), getString(R.string.email_sent_text));
		emailSentPopupWindow.setButtonTextColor(getResources().getColor(R.color.email_sent));
		emailSentPopupWindow.setOnClickListener(new OZEmailSentClickListener());
		emailSentPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
	}

	private class OZEmailSentClickListener implements OZAlertPopupWindow.OnClickListener {

		@Override
		public void onConfirmClicked() {
			emailSentPopupWindow.dismiss();
		}
	}

	private class OZNoAccountOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			loadNoAccountActivity();
		}
	}

	/**
	 * First step: checks that the address belongs to an existing user. The email is stored in a
	 * field during doInBackground so onPostExecute can pass it to the second task.
	 */
	private class UserWithEmailTask extends AsyncTask<String, Void, Boolean> {

		private String email;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			email = params[0];

			// Check if such user exists
			return OZAPI2.getUserWithEmail(email) != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a found user leads to the second task; otherwise the button is re-enabled here,
			// because no later step will do it.
			if (result) {
				// Send email
				new ForgotPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
			} else {
				// Show error message
				showErrorMessage(getString(R.string.about_email_not_found));
				aQuery.id(R.id.btn_reset_psw).enabled(true);
			}
		}

	}

	/**
	 * Second step: asks the API to send the reset email. Any exception from the call becomes
	 * false, so it is reported to the user instead of escaping the worker thread.
	 */
	private class ForgotPasswordTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String email = params[0];

			try {

				OZAPI2.forgotPassword(email, "taekwondo", "");

			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// On success the keyboard is closed and the confirmation popup is shown; on failure
			// only a short toast appears and the form stays as it was.
			if (result) {
				OZUtils.hideKeyboard(OZForgotPasswordActivity.this);
				showEmailSentPopUp();
			} else {
				displayMessage(getString(R.string.forgot_password_error_message));
			}

			// Runs for both results, ending the disable that started with the button click.
			aQuery.id(R.id.btn_reset_psw).enabled(true);

		}
	}
}
