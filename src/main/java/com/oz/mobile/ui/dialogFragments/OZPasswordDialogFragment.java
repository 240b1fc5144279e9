/*
 * Shows a dialog with current-password and new-password fields. On submit, the two values go to
 * OZAPI2.changePassword on a background AsyncTask, and the outcome appears as a toast through the
 * OZUserSettingsFragment found by tag. onCreate has to run before onCreateDialog and before the
 * task finishes, because it sets the context, the settings fragment and both result messages those
 * steps use. onStart logs a change-password screen event each time the dialog starts.
 */
package com.oz.mobile.ui.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.oz.api.OZAPI2;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.ui.OZUserSettingsFragment;

/**
 * OZPasswordDialogFragment
 * <p>
 * This class handles showing a popup for changing the users's password
 */
public class OZPasswordDialogFragment extends DialogFragment {

    private Context context;
    private OZUserSettingsFragment userSettingsFragment;
    /**
     * Both messages are read from resources once in onCreate, so onPostExecute only picks one to
     * pass to the settings fragment.
     */
    private String PASSWORD_SUCCESS, PASSWORD_FAILED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // The toasts depend on a fragment having been added under exactly the tag
        // "OZUserSettingsFragment" in the activity's support fragment manager.
        userSettingsFragment = (OZUserSettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OZUserSettingsFragment");

        // Get strings
        PASSWORD_SUCCESS = getResources().getString(R.string.settings_update_password_success);
        PASSWORD_FAILED = getResources().getString(R.string.settings_update_password_failed);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Build dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Track layout views
        final View changePasswordView = getActivity().getLayoutInflater().inflate(R.layout.change_password_dialog, null);
        builder.setMessage(R.string.settings_change_password_text);

        // Handle dialog box buttons
        String submitButtonText = getResources().getString(R.string.profile_button_submit);
        String cancelButtonText = getResources().getString(R.string.popup_cancel_button);

        builder.setView(changePasswordView)
                .setPositiveButton(submitButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are looked up inside the click handler, in the view inflated
                        // above, so the text read is whatever the user typed up to the moment of
                        // submitting.
                        EditText currentPasswordEditText = (EditText) changePasswordView.findViewById(R.id.current_password_field);
                        EditText newPasswordEditText = (EditText) changePasswordView.findViewById(R.id.new_password_field);
                        String currentPassword = currentPasswordEditText.getText().toString();
                        String newPassword = newPasswordEditText.getText().toString();
                        // Both strings are passed exactly as entered, including empty ones,
                        // because no length or match check is done before the request.
                        changePassword(currentPassword, newPassword);
                    }
                })
                .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the dialog without sending any request.
                        getDialog().cancel();
                    }
                });

        return builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Log screen event
        OZAnalytics
                .with(context)
                .log(new ScreenEvent(ScreenEvent.ScreenType.CHANGE_PASSWORD));
    }

    /**
     * Change the users password in the API with a new value and show the result as a toast.
     *
     * @param currentPassword the current password
     * @param newPassword     the new password
     */
    private void changePassword(String currentPassword, String newPassword) {
        OZChangePasswordTask changePasswordTask = new OZChangePasswordTask();
        // The order of the arguments matters: doInBackground reads the current password from
        // passwords[0] and the new one from passwords[1].
        changePasswordTask.execute(currentPassword, newPassword);
    }

    /**
     * AsyncTask to update both password values
     */
    private class OZChangePasswordTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... passwords) {
            // This runs on a worker thread, and only the Boolean returned by the API call reaches
            // onPostExecute.
            return OZAPI2.changePassword(passwords[0], passwords[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the settings fragment can show the toast
            // directly.
            super.onPostExecute(result);
            // Update toast with result of update password request
            if (result) {

                // A true result shows the success text, and anything else shows the failure text.
                // The dialog itself has already closed when the button was pressed.
                userSettingsFragment.showToastForFragments(PASSWORD_SUCCESS);
            } else {

                userSettingsFragment.showToastForFragments(PASSWORD_FAILED);
            }
        }
    }
}
