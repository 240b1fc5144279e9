package com.oz.mobile.ui.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.event.OZUserUpdatedEvent;
import com.oz.mobile.ui.OZUserSettingsFragment;

/**
 * OZNameDialogFragment
 * <p>
 * This class handles showing a popup for changing the users's name
 */
public class OZNameDialogFragment extends DialogFragment {

    public static final String TAG = OZNameDialogFragment.class.getSimpleName();

    private User user;
    private Context context;
    private OZUserSettingsFragment userSettingsFragment;
    private String type, value;
    private int messageResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // The settings fragment must already be registered under this tag. Submit and the update
        // tasks call it without a null check.
        userSettingsFragment = (OZUserSettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OZUserSettingsFragment");

        type = "";
        // -1 marks "no message given". Callers must pass a real string resource, because it goes
        // straight to setMessage.
        messageResId = -1;
        value = "";

        Bundle b = getArguments();
        if (b != null) {
            // Missing arguments fall back to empty strings, so type and value are never null.
            type = b.getString("OZNameDialogFragment:type", "");
            messageResId = b.getInt("OZNameDialogFragment:messageResId", -1);
            value = b.getString("OZNameDialogFragment:value", "");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Build dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageResId);

        // Handle dialog box buttons
        String submitButtonText = getResources().getString(R.string.profile_button_submit);
        String cancelButtonText = getResources().getString(R.string.popup_cancel_button);

        // Form input
        final EditText input = new EditText(context);
        // Spacing around the input field in pixels: left 70, top 0, right 30, bottom 0.
        builder.setView(input, 70, 0, 30, 0);
        input.setText(value);
        // Email variation is used for every type, including names.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Puts the cursor after the prefilled value.
        input.setSelection(input.length());

        builder.setPositiveButton(submitButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String userInput = String.valueOf(input.getText());
                // These checks are case-sensitive, unlike the case-insensitive checks in
                // logScreenDialog. A type such as "First_Name" is logged but not saved.
                if (type.equals("first_name")) {
                    saveFirstName(userInput);
                    // The entered text is shown at once. After a successful save it is replaced by
                    // the name the singleton holds.
                    userSettingsFragment.updateFirstName(userInput);

                } else if (type.equals("last_name")) {
                    saveLastName(userInput);
                    userSettingsFragment.updateLastName(userInput);

                } else if (type.equals("email")) {
                    // Email changes are not saved here
                }
            }
        });

        // Cancel button closes the dialog
        builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        logScreenDialog();
    }

    /**
     * Log analytics screen event.
     */
    private void logScreenDialog() {
        // Types other than first and last name, including email, log no screen event.
        ScreenEvent.ScreenType screenType = null;

        if ("first_name".equalsIgnoreCase(type)) {
            screenType = ScreenEvent.ScreenType.CHANGE_FIRST_NAME;
        } else if ("last_name".equalsIgnoreCase(type)) {
            screenType = ScreenEvent.ScreenType.CHANGE_LAST_NAME;
        }

        if (screenType != null) {
            OZAnalytics
                    .with(context)
                    .log(new ScreenEvent(screenType));
        }
    }

    /**
     * Update the first name in the API and post an event to update UI.
     *
     * @param firstName the new first name
     */
    private void saveFirstName(String firstName) {
        OZUpdateFirstNameTask updateTask = new OZUpdateFirstNameTask();
        updateTask.execute(firstName);
    }

    /**
     * AsyncTask to update first name
     */
    private class OZUpdateFirstNameTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... firstName) {
            // Only the first argument is used. Runs off the main thread.
            return OZAPI2.updateFirstName(firstName[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Update data and post event on user update about account settings page update
                user = OZDataSingleton2.getInstance().getUser();
                OZApp.get().getEventBus().post(new OZUserUpdatedEvent());

                // Show fragment  view in active page
                if (null != user) {
                    userSettingsFragment.updateFirstName(user.getFirstName());
                }
            }
            else {
                // Show failure message on update
                userSettingsFragment.showToastForFragments(userSettingsFragment
                        .getContext()
                        .getResources()
                        .getString(R.string.settings_update_failed));
            }
        }
    }

    /**
     * Update the last name in the API with a new value and post an event to update the UI.
     *
     * @param lastname the new last name
     */
    private void saveLastName(String lastname) {
        OZUpdateLastNameTask updateTask = new OZUpdateLastNameTask();
        updateTask.execute(lastname);
    }

    /**
     * AsyncTask to update last name
     */
    private class OZUpdateLastNameTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... lastName) {
            // Only the first argument is used.
            return OZAPI2.updateLastName(lastName[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Update data and post event
            if (result) {
                // Update data and post event on user update about account settings page update
                user = OZDataSingleton2.getInstance().getUser();
                OZApp.get().getEventBus().post(new OZUserUpdatedEvent());

                // Show fragment  view in active page
                userSettingsFragment.updateLastName(user.getLastName());

            } else { // Update failed
                // Show failure message on update
                userSettingsFragment.showToastForFragments(userSettingsFragment
                        .getContext()
                        .getResources()
                        .getString(R.string.settings_update_failed));
            }
        }
    }
}
