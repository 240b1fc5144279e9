/*
 * Binds each settings row to its action when the view is created, taking the user from the
 * arguments or from the shared singleton. The name rows open a dialog prefilled with the text
 * currently shown. That dialog later calls the public update methods, which change only the
 * displayed text. The low data switch writes straight to Prefs on every toggle.
 */
package com.oz.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.dialogFragments.OZNameDialogFragment;
import com.oz.mobile.ui.dialogFragments.OZPasswordDialogFragment;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;

/**
 * The user's settings: first and last name (changed through OZNameDialogFragment), the password
 * (OZPasswordDialogFragment), the club's about page (OZChannelInfoActivity), low data mode and
 * logout. The dialogs report back through updateFirstName, updateLastName and showToastForFragments.
 */
public class OZUserSettingsFragment extends OZBaseFragment {
    private static final String TAG = OZUserSettingsFragment.class.getSimpleName();

    private TextView firstNameText;
    private TextView lastNameText;

    /**
     * The no-argument constructor lets the system recreate the fragment. The user lives in the
     * arguments, which survive recreation, and not in a field.
     */
    public OZUserSettingsFragment() {
    }

    public OZUserSettingsFragment(User user) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("USER", user);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.user_settings_fragment, container, false);

        // The singleton user is the fallback when there are no arguments or no USER entry in them.
        User user = (getArguments() != null) ? getArguments().getParcelable("USER") : null;
        if (user == null) {
            user = OZDataSingleton2.getInstance().getUser();
        }

        firstNameText = (TextView) contentView.findViewById(R.id.settings_first_name);
        firstNameText.setText(user.getFirstName());
        firstNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text currently shown rather than the user's field, so after
                // updateFirstName the dialog opens with the new name.
                showNameDialog("first_name", R.string.settings_change_first_name_text, firstNameText.getText().toString());
            }
        });

        lastNameText = (TextView) contentView.findViewById(R.id.settings_last_name);
        lastNameText.setText(user.getLastName());
        lastNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog("last_name", R.string.settings_change_last_name_text, lastNameText.getText().toString());
            }
        });

        contentView.findViewById(R.id.settings_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown on the activity's fragment manager, where the dialog can find this
                // fragment by its tag.
                new OZPasswordDialogFragment().show(getActivity().getSupportFragmentManager(), "OZPasswordDialogFragment");
            }
        });

        contentView.findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OZChannelInfoActivity.class));
            }
        });

        Switch lowDataMode = (Switch) contentView.findViewById(R.id.settings_low_data_mode);
        // Set from Prefs before the listener is attached, so this initial setChecked does not
        // write back.
        lowDataMode.setChecked(Prefs.get().isLowDataMode());
        lowDataMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.get().setIsLowDataMode(isChecked);
            }
        });

        contentView.findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out is left to OZUtils.logout with the hosting activity.
                OZUtils.logout(getActivity());
            }
        });

        return contentView;
    }

    /**
     * Writes the arguments OZNameDialogFragment reads and shows it.
     */
    private void showNameDialog(String type, int messageResId, String value) {
        Bundle arguments = new Bundle();
        // The keys carry the OZNameDialogFragment: prefix. The type is "first_name" or
        // "last_name", telling the dialog which field it edits.
        arguments.putString("OZNameDialogFragment:type", type);
        arguments.putInt("OZNameDialogFragment:messageResId", messageResId);
        arguments.putString("OZNameDialogFragment:value", value);
        OZNameDialogFragment dialog = new OZNameDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(getActivity().getSupportFragmentManager(), OZNameDialogFragment.TAG);
    }

    /**
     * Called back by the name dialog. It changes only the view and needs onCreateView to have run,
     * since firstNameText is set there.
     */
    public void updateFirstName(String firstName) {
        firstNameText.setText(firstName);
    }

    /**
     * Same as updateFirstName, for the last name row.
     */
    public void updateLastName(String lastName) {
        lastNameText.setText(lastName);
    }

    public void showToastForFragments(String message) {
        // Lets the dialogs show their result messages through the fragment's context.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
