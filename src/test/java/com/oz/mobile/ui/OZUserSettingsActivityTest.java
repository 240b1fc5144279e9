/*
 * Exercises rows of OZUserSettingsActivity for the user held by OZDataSingleton2: editing the
 * first name, changing the password, low data mode and logout. open builds a fresh activity from
 * that user, clicks one row and returns the newest dialog, so each step sees the user as the
 * previous step left it. Server-side effects are confirmed by reading back through OZAPI2 after
 * the screen reports success.
 */
package com.oz.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OZUserSettingsActivityTest extends MainScreenTestBase {

    private OZUserSettingsActivity activity;

    /**
     * Builds the activity with the current user as its "USER" extra, clicks the given row, drains
     * the main looper so any dialog is shown, and returns the latest dialog; for a row that opens
     * none, the result may be null or an earlier dialog.
     */
    private Dialog open(int row) {
        Intent intent = new Intent().putExtra("USER", OZDataSingleton2.getInstance().getUser());
        activity = Robolectric.buildActivity(OZUserSettingsActivity.class, intent).setup().get();
        activity.findViewById(row).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newFirstNameIsShownAndSaved() throws Exception {
        AlertDialog dialog = (AlertDialog) open(R.id.settings_first_name);
        EditText input = findEditText(dialog);
        assertEquals("Ana", input.getText().toString());
        // Masking with TYPE_MASK_CLASS drops flags and variations, so only the input class is
        // compared.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS); // the keyboard edits text
        input.setText("Anna");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work before the row's label is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView shown = activity.findViewById(R.id.settings_first_name);
        assertEquals("Anna", shown.getText().toString());
        // The singleton's user is polled first, and the server is asked again afterwards, so the
        // name is checked both locally and as stored on the server.
        await(() -> "Anna".equals(OZDataSingleton2.getInstance().getUser().getFirstName()));
        OZAPI2.authenticateUser();
        assertEquals("Anna", OZDataSingleton2.getInstance().getUser().getFirstName());
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        // The wrong password is tried first and the right one second, so the refusal is checked
        // while the password is still unchanged.
        for (String current : new String[] {"wrong-one", "secret123"}) {
            AlertDialog dialog = (AlertDialog) open(R.id.settings_change_password);
            ((EditText) dialog.findViewById(R.id.current_password_field)).setText(current);
            ((EditText) dialog.findViewById(R.id.new_password_field)).setText("newsecret1");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Each attempt waits for its own toast, chosen by whether the entered current password
            // is the real one.
            String expected = current.equals("secret123") ? "Your password was changed." : "Your password could not be changed.";
            await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // A null token for the old password shows that the change reached the server.
        assertNull(OZAPI2.createAccessToken("ana@example.com", "secret123"));
    }

    @Test
    public void lowDataModeAndLogout() {
        // Clicking the row turns low data mode on, which also turns autoplay off; the returned
        // dialog is not used.
        open(R.id.settings_low_data_mode);
        assertTrue(Prefs.get().isLowDataMode());
        assertFalse(OZApp.get().isAutoPlayEnabled());
        activity.findViewById(R.id.settings_logout).performClick();
        // The stored access token is already null right after the logout click, before the next
        // screen is checked.
        assertNull(Prefs.get().getAccessToken());
        assertEquals(OZLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static EditText findEditText(Dialog dialog) {
        // The EditText is the first child of the dialog's custom view slot, found through the
        // appcompat custom id.
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }
}
