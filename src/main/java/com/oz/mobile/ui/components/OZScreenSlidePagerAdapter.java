package com.oz.mobile.ui.components;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter of the screens with navigation tabs: each page also has an icon, which
 * SlidingTabLayout shows in its tab.
 */
public abstract class OZScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    public OZScreenSlidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * The drawable resource shown in the tab of the page at this position.
     */
    public abstract int getPageIcon(int position);
}
