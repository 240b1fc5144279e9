/*
 * Builds a single-fragment screen on the shared base layout and hides its pager, indicator and
 * tabs. A string extra picks settings or profile content, and the toolbar's home arrow closes the
 * screen.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZProfileListView;

/**
 * Opens a page of the channel sidebar's footer on its own screen: "Profile" (the signed-in user's
 * profile) or "Settings" (the user settings), as named by the FRAGMENT_TO_OPEN extra.
 */
public class OZSidebarActivity extends OZBaseActivity {
    private static final String TAG = OZSidebarActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        findViewById(R.id.view_pager).setVisibility(View.GONE);
        findViewById(R.id.indicator).setVisibility(View.GONE);
        findViewById(R.id.navigation_tabs).setVisibility(View.GONE);

        OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(R.drawable.arrow_left);

        User user = OZDataSingleton2.getInstance().getUser();
        // Only the exact value "Settings" opens settings; any other value, or a missing extra,
        // opens the profile.
        boolean settings = "Settings".equals(getIntent().getStringExtra("FRAGMENT_TO_OPEN"));
        if (settings) {
            baseLayout.setToolbarTitle(getString(R.string.settings_title));
        } else if (user != null) {
            baseLayout.setToolbarTitle("@" + user.getUsername());
        }

        // On recreation the fragment manager restores the fragment it already holds, so it is
        // added only on the first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            // The settings fragment gets the same tag that OZUserSettingsActivity uses, so the
            // name and password dialogs can find it on this screen too.
            Fragment fragment = settings ? new OZUserSettingsFragment(user) : new OZProfileListView(user);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, settings ? "OZUserSettingsFragment" : TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
