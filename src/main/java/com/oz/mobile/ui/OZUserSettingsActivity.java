/*
 * Hosts the settings fragment on the base layout with a back arrow and the settings title. The
 * USER extra becomes the fragment's user, and the home button finishes the screen.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;

/**
 * The signed-in user's settings screen. It hosts OZUserSettingsFragment under the tag
 * "OZUserSettingsFragment", by which the name and password dialogs find it.
 */
public class OZUserSettingsActivity extends OZBaseActivity {
    private static final String TAG = OZUserSettingsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings);

        OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(R.drawable.arrow_left);
        baseLayout.setToolbarTitle(getString(R.string.settings_title));

        // After recreation the fragment manager restores the fragment with its tag, so it is added
        // only the first time.
        if (savedInstanceState == null) {
            // The extra may be absent; the fragment then falls back to the singleton's user.
            User user = getIntent().getParcelableExtra("USER");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new OZUserSettingsFragment(user), "OZUserSettingsFragment")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
