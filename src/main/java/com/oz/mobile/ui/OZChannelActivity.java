/*
 * Shows one channel as a row of swipeable tabs, with a side drawer, a branded splash and a
 * first-run tutorial overlay, and keeps the status bar colour in step with them. onCreate reads
 * the channel and user from saved state or the launching intent, derives the tab titles and icons
 * from the showUpcoming and showStatsTab flags, and only then builds the pager, because the
 * adapter reads numPages, pageTitles and tabIcons from the activity's fields. The pager adapter
 * picks each fragment by its tab title, so titles, icons and numPages must be rebuilt together
 * whenever a flag changes, as hideUpcoming, showUpcoming and updateChannelTabs do. Event-bus
 * events swap the channel in place: push subscriptions move to the new channel, tabs and colours
 * are rebuilt and a short splash plays. The drawer is set up only when a user was present at
 * creation; onOptionsItemSelected and onBackPressed guard against it being absent.
 */
package com.oz.mobile.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.tabs.TabLayout;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.eon.OZSplashActivity;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.event.OZChannelUpdatedEvent;
import com.oz.mobile.event.OZHideFloatingMenuEvent;
import com.oz.mobile.event.OZLogoutEvent;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.event.OZShowNavigationEvent;
import com.oz.mobile.task.OZGetUserTask;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.components.OZScreenSlidePagerAdapter;
import com.oz.mobile.ui.components.OZTabLayout;
import com.oz.mobile.ui.components.OZViewPager;
import com.oz.mobile.ui.list.OZActivityListView;
import com.oz.mobile.ui.list.OZChannelFeedListView;
import com.oz.mobile.ui.list.OZChannelNewsListView;
import com.oz.mobile.ui.list.OZChannelScheduleListView;
import com.oz.mobile.ui.list.OZChannelSearchFragment;
import com.oz.mobile.ui.list.OZChannelVideosListView;
import com.oz.mobile.ui.list.OZClubListView;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZPusherManager;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.picasso.CircleTransform;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OZChannelActivity extends OZBaseActivity {

    private static final String TAG = OZChannelActivity.class.getSimpleName();

    /**
     * The channel being shown, passed to each tab fragment and used for push subscriptions;
     * onCreate dereferences it without a check, so the intent or saved state must supply it.
     * Channel events replace it in place.
     */
    private Channel channel;
    private User user;
    /**
     * Page count the tab adapter reports; it must not exceed pageTitles.length or the filled slots
     * of tabIcons, since getItem, getPageTitle and getPageIcon index them by position.
     */
    private int numPages;
    /**
     * Tab titles in display order; the title text, not the position, decides which fragment and
     * which analytics screen a page gets.
     */
    private String[] pageTitles;

    private View splashBackground;
    private RelativeLayout welcomeTutorial;
    private ImageView splashChannelLogo;
    private TextView splashChannelName;

    /**
     * Starts as the 128-wide rendition of the channel icon; initChannelSplash overwrites it with a
     * 400-wide one.
     */
    private String channelIconUrl;

    /**
     * Used by onBackPressed: the titles at this index and at the index before it mark the pages
     * where back closes an open floating menu instead of leaving the page.
     */
    private int BROWSE_POSITION = 2;

    /**
     * Posts the delayed splash slide-out; showShortSplash replaces both fields each time it runs.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    private OZViewPager channelTabsViewPager;
    private SlidingTabLayout channelTabs;
    private OZBaseLayout baseLayout;
    private PagerAdapter pagerAdapter;
    private OZTabLayout tabLayout;

    private DrawerLayout drawerLayout;
    private com.androidquery.AQuery aQuery;

    private OZAlertPopupWindow updatedUserAgreementPopupWindow;

    /**
     * Entries of the channel_list resource; more than one entry adds the clubs tab and page to the
     * sidebar.
     */
    private String[] channelList;
    /**
     * Colour for the tab bar, status bar and base layout; starts as the app navigation colour and
     * becomes the channel's brand colour after a channel update event.
     */
    private int color;
    private Integer[] tabIcons;
    private OZViewPager sidebarViewpager;
    private OZOnPageChangeListener onPageChangeListener;
    /**
     * Read only from a fresh launch intent and never saved, so a recreated activity does not
     * replay the login splash.
     */
    private boolean startedFromLogin;

    private OZGetUserTask getUserTask;

    private Typeface fontRegularCondensed;
    private Typeface fontRegular;
    private Typeface fontSemiBold;
    private Typeface fontSemiBoldCondensed;

    /**
     * Whether the Schedule tab is included; saved and restored across recreation.
     */
    private boolean showUpcoming = true;
    /**
     * Cleared after the first onResume, so the splash or the status-bar animation runs once per
     * activity instance rather than on every resume.
     */
    private boolean displayChannelSplash = true;
    /**
     * Whether a Standings tab is inserted at index 4 of the titles and icons.
     */
    private boolean showStatsTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));
        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));
        fontSemiBold = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold));

        // Saved state wins over the intent, so after recreation the user is the one last saved
        // rather than whatever the singleton currently holds.
        if(savedInstanceState != null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
            user = savedInstanceState.getParcelable("USER");
            showUpcoming = savedInstanceState.getBoolean("EXTRAS_SHOW_UPCOMING", true);
        } else {
            channel = getIntent().getParcelableExtra("CHANNEL");
            user = OZDataSingleton2.getInstance().getUser();
            startedFromLogin = getIntent().getBooleanExtra("EXTRAS_STARTED_FROM_LOGIN", false);

        }

        // Must run before getPageTitles and getTabIcons, which insert the Standings entry only
        // when this flag is already set.
        showStatsTab = shouldShowStatsTab();
        setContentView(R.layout.channel_activity);

        aQuery = new com.androidquery.AQuery(this);

        this.baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);

        color = getResources().getColor(R.color.application_navigation_color);

        // From here on channel is dereferenced, so the launching intent must carry a CHANNEL
        // extra.
        channelIconUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
        baseLayout.init(color, R.drawable.sidebar_burger);

        // Titles and icons must exist before initChannelTabs, which takes numPages from
        // pageTitles.length.
        pageTitles = getPageTitles();
        tabIcons = getTabIcons();

        welcomeTutorial = (RelativeLayout) findViewById(R.id.welcome_tutorial_root);
        splashBackground = findViewById(R.id.splash_background);
        splashChannelLogo = (ImageView) findViewById(R.id.splash_image);
        splashChannelName = (TextView) findViewById(R.id.splash_channel_name);

        // Content is laid out fullscreen under the status bar; unpurchased channels get a
        // transparent bar and purchased ones the channel colour. The fullscreen layout is why the
        // sidebar tabs later get a status-bar-height top margin.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (!channel.getUserInfo().isPurchased()) {
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        } else {
            window.setStatusBarColor(color);
        }

        initChannelTabs();

        subscribeToChannelEvents();

        // Obtains the shared cast context, creating it on the first call, before the cast button
        // is wired in onCreateOptionsMenu.
        CastContext.getSharedInstance(this);
        configureCache();

        // Intercom registration, the private push channel and the terms check all need a signed-in
        // user; an anonymous session skips all three.
        if (!OZDataSingleton2.getInstance().getIsAnonymous() && user != null) {
            initMetrics(user);
            OZPusherManager.INSTANCE.subcribeToPrivateChannel(user.getId(), new String[] {"moment-created", "client-playback-started"});
            checkForUpdatedTerms(user);
        }

        // Without a user the drawer is never set up and drawerLayout stays null.
        if(user != null) {
            initSidebar();
        }

        // The flag is written as soon as the tutorial is shown, not when it is dismissed, so it
        // appears at most once while the preference is kept, even if the app closes while it is
        // up.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean tutorialShown = sharedPrefs.getBoolean("club_page_first_time", false);

        if (!tutorialShown) {
            initWelcomeTutorialView();
            sharedPrefs.edit().putBoolean("club_page_first_time", true).apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel_menu, menu);

        // The login item uses a custom action view, whose clicks do not reach
        // onOptionsItemSelected, so the listener goes on its text directly; that is why the
        // R.id.login case there does nothing.
        RelativeLayout loginItemLayout = (RelativeLayout) menu.findItem(R.id.login).getActionView();

        TextView loginButton = loginItemLayout.findViewById(R.id.login_text);
        loginButton.setText(getResources().getString(R.string.login_button));
        loginButton.setTypeface(fontRegular);
        loginButton.setOnClickListener(new OZLoginOnClickListener());
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        // The buy icon is always hidden in this menu, and the login item is hidden for signed-in
        // users.
        MenuItem buyChannelIcon = menu.findItem(R.id.buy_channel_icon);
        buyChannelIcon.setVisible(false);

        if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
            menu.findItem(R.id.login).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) { // Handle item selection
            // The home (burger) button opens the drawer when one exists and dismisses the
            // tutorial; the tutorial toolbar forwards its menu clicks here as well.
            case android.R.id.home:
                OZUtils.hideKeyboard(this);
                OZDataSingleton2.getInstance().getIsAnonymous();
                if(drawerLayout != null) drawerLayout.openDrawer(Gravity.START);

                fadeOutWelcomeTutorial();

                return true;
            case R.id.buy_channel_icon:
                startSubscriptionActivity();
                return true;
            case R.id.login:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // First resume only: after a login the channel splash plays; otherwise the status bar
        // animates from the channel colour to a darker shade, or to the much darker shader colour
        // while the tutorial is up.
        if(displayChannelSplash) {
            if(startedFromLogin) {
                initChannelSplash();
                showShortSplash();
            } else {
                if (welcomeTutorial.getVisibility() == View.VISIBLE) {
                    animateStatusBarColorChange(color, makeShaderActionBarColor(color));
                } else {
                    animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));
                }
            }
            displayChannelSplash = false;
        }


        // A new user task starts on every resume and replaces the user field on success; onDestroy
        // cancels only the one started last.
        getUserTask = new OZGetUserTask(new OZGetUserTask.OZGetUserTaskListener(){

            @Override
            public void onGetUserTaskSuccess() {
                user = OZDataSingleton2.getInstance().getUser();
            }
        });

        getUserTask.execute();
    }

    private void subscribeToChannelEvents() {
        // Anonymous sessions get no channel push subscriptions; signed-in ones subscribe to
        // schedule-changed and schedule-item-changed, passing true only for the first.
        if(!OZDataSingleton2.getInstance().getIsAnonymous()) {
            OZPusherManager.INSTANCE.subcribeToChannel(channel.getId(), new String[] {"schedule-changed"}, true);
            OZPusherManager.INSTANCE.subcribeToChannel(channel.getId(), new String[] {"schedule-item-changed"}, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors subscribeToChannelEvents, using the id of whichever channel was shown last.
        if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
            OZPusherManager.INSTANCE.unsubscribeFromPublicChannel(channel.getId());
        }

        if(getUserTask != null) getUserTask.cancel(true);
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the channel, user and Schedule flag survive recreation; the splash flags start
        // over.
        savedInstanceState.putParcelable("CHANNEL", channel);
        savedInstanceState.putParcelable("USER", user);
        savedInstanceState.putBoolean("EXTRAS_SHOW_UPCOMING", showUpcoming);
        super.onSaveInstanceState(savedInstanceState);
    }

    protected boolean isAutoPlayEnabled() {
        // The cast assumes the application object is an OZApp.
        return ((OZApp) getApplicationContext()).isAutoPlayEnabled();
    }

    private void checkForUpdatedTerms(User user) {
        // Either a missing agreement date or a false latest-terms flag is enough to show the
        // popup.
        if(user.getTermsAgreedAt() == null || !user.getLatestTermsAgreed()) {
            showUserAgreementPopup();
        }
    }

    public void setChildId(int childId) {
        channelTabsViewPager.setChildId(childId);
    }

    /**
     * Stops or allows swiping between the channel tabs, e.g. while the Browse ordering menu is open.
     */
    public void setPagingDisabled(boolean pagingDisabled) {
        channelTabsViewPager.setPagingDisabled(pagingDisabled);
        // Tab header clicks are switched off along with swiping, so neither gesture can change the
        // page while paging is disabled.
        channelTabs.enableClickEvents(!pagingDisabled);
    }

    /**
     * Serves the channel tabs straight from the activity's numPages, pageTitles and tabIcons
     * fields, so it reflects whatever those fields held at the last rebuild.
     */
    private class ScreenSlidePagerAdapter extends OZScreenSlidePagerAdapter {

        private ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return numPages;
        }

        @Override
        public Fragment getItem(int position) {
            // Maps title text to a tab type, so removing Schedule shifts the later tabs left
            // without changing what each shows; a title outside these six gets no fragment.
            int tabType;
            switch (pageTitles[position]) {
                case "Home":
                    tabType = 0;
                    break;
                case "Browse":
                    tabType = 1;
                    break;
                case "Schedule":
                    tabType = 2;
                    break;
                case "News":
                    tabType = 3;
                    break;
                case "Search":
                    tabType = 4;
                    break;
                case "Standings":
                    tabType = 5;
                    break;
                default:
                    tabType = -1;
                    break;
            }

            switch (tabType) {
                case 0:
                    return new OZChannelFeedListView(channel);
                case 1:
                    return new OZChannelVideosListView(channel);
                case 2:
                    return new OZChannelScheduleListView(channel);
                case 3:
                    return new OZChannelNewsListView(channel);
                case 4:
                    return new OZChannelSearchFragment(channel);
                case 5:
                    if ("taekwondo".toLowerCase().equals("ekstraklasa")) {
                        return OZStandingsFragment.newInstance(channel);
                    } else {
                        return new OZChannelStatsFragment(channel);
                    }
                default:
                    return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page on
            // notifyDataSetChanged, which is needed because adding or removing a tab moves other
            // fragments to new positions.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getPageIcon(int position) {
            // Unboxes the icon for this position; tabIcons is kept in the same order as
            // pageTitles.
            return tabIcons[position];
        }
    }

    // Makes the terms and the privacy parts of the agreement text clickable
    private SpannableString getUserAgreementText() {
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.user_agreement_text));
        // The spans use fixed character offsets, 44 to 61 and 65 to the end, so they only cover
        // the intended words while the user_agreement_text resource keeps that exact wording, and
        // the text must be at least 65 characters long for setSpan to accept them.
        spannableString.setSpan(new OZClickableSpan(this, "https://www.vendor.example/terms"), 44, 61, 0);
        spannableString.setSpan(new OZClickableSpan(this, "https://www.vendor.example/privacy"), 65, spannableString.length(), 0);

        return spannableString;
    }

    private void showUserAgreementPopup() {
        updatedUserAgreementPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), this);
        updatedUserAgreementPopupWindow.setIcon(getResources().getDrawable(R.drawable.oz_logo));
        updatedUserAgreementPopupWindow.setTextContent(getString(R.string.updated_terms_title), getUserAgreementText());
        updatedUserAgreementPopupWindow.setButtonLabel(getString(R.string.user_agreement_btn));
        updatedUserAgreementPopupWindow.setButtonBackgroundColor(getResources().getColor(R.color.application_navigation_color));
        updatedUserAgreementPopupWindow.setButtonTextColor(getResources().getColor(R.color.white));
        updatedUserAgreementPopupWindow.setOnClickListener(new OZUserAgreementClickListener());

        // Showing is posted to the base layout's queue so it runs after the layout is attached to
        // the window; a popup cannot be shown before its anchor window exists.
        baseLayout.post(new Runnable() {
            public void run() {
                updatedUserAgreementPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
            }
        });
    }

    private void startLoginActivity() {
        Intent intent = new Intent(OZChannelActivity.this, OZLoginActivity.class);
        startActivity(intent);
    }

    private void startSidebarActivity(String whatPageToOpen) {
        Intent intent = new Intent(OZChannelActivity.this, OZSidebarActivity.class);
        // Tells the sidebar activity which page to open; the footer listeners pass "Settings" or
        // "Profile".
        intent.putExtra("FRAGMENT_TO_OPEN", whatPageToOpen);
        startActivity(intent);
    }

    private void startPortalActivity() {
        Intent intent = new Intent(OZChannelActivity.this, OZPortalActivity.class);
        intent.putExtra("FRAGMENT_TO_OPEN", "TV");
        startActivity(intent);
    }

    private void startSubscriptionActivity() {
        Intent intent = new Intent(this, OZSubscriptionActivity.class);
        intent.putExtra("CHANNEL", channel);
        startActivity(intent);
    }

    private void startSplashActivity() {
        Intent intent = new Intent(this, OZSplashActivity.class);
        // Clears the activities above the splash screen and finishes this one, so back does not
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initSidebar() {
        channelList = getResources().getStringArray(R.array.channel_list);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tabLayout = (OZTabLayout) findViewById(R.id.sidebar_tabs);

        // Anonymous users get an empty sidebar with a login button, and both drawers are locked
        // closed so they cannot be swiped open.
        if (OZDataSingleton2.getInstance().getIsAnonymous()) {
            View emptySidebarView = findViewById(R.id.empty_sidebar);
            emptySidebarView.setVisibility(View.VISIBLE);

            aQuery.id((View) emptySidebarView.findViewById(R.id.empty_sidebar_title)).typeface(fontSemiBold);
            aQuery.id((View) emptySidebarView.findViewById(R.id.empty_sidebar_text)).typeface(fontRegularCondensed);
            aQuery.id((View) emptySidebarView.findViewById(R.id.empty_sidebar_btn)).typeface(fontSemiBoldCondensed).clicked(new OZLoginOnClickListener());
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        } else {
            // Tabs are added in the order SideBarFragmentPagerAdapter serves its pages: clubs
            // first when channel_list has more than one entry, then notifications.
            if(channelList.length > 1) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sidebar_clubs)));
            }

            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sidebar_notifications)));

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            sidebarViewpager = (OZViewPager) findViewById(R.id.sidebar_pager);
            SideBarFragmentPagerAdapter adapter = new SideBarFragmentPagerAdapter(getSupportFragmentManager());
            sidebarViewpager.setAdapter(adapter);
            sidebarViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // Swiping is disabled on the sidebar pager, so only tab selections through
            // OZSideBarOnTabSelectedListener change its page, while the page listener keeps the
            // tab indicator in step.
            sidebarViewpager.setPagingDisabled(true);
            tabLayout.addOnTabSelectedListener(new OZSideBarOnTabSelectedListener());


            // Pushes the sidebar tabs below the status bar, since the window draws content
            // underneath it.
            addStatusBarMargin();

            if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
                initSidebarFooter();
            } else {
                aQuery.id(R.id.footer_container).visibility(View.GONE);
            }
        }

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.hello_world,
                R.string.hello_world) {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Moves the main content along with the drawer: a 300-pixel drawer at slideOffset
                // 0.5 shifts it 150 pixels. Every slide frame calls fadeOutWelcomeTutorial, which
                // acts only while the tutorial is visible.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                baseLayout.setTranslationX(moveFactor);
                fadeOutWelcomeTutorial();
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Its page count and order must match the tabs added in initSidebar; channelList has to be
     * loaded before construction, because the flag is read once then.
     */
    private class SideBarFragmentPagerAdapter extends FragmentPagerAdapter {
        boolean userHasChannels = channelList.length > 1;

        private SideBarFragmentPagerAdapter (FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if(userHasChannels) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // With clubs, position 0 is the club list and position 1 is notifications.
            if(position == 0 && userHasChannels) {
                fragment = new OZClubListView();
            } else { // If channelList.length == 1 only display notification item
                fragment = new OZActivityListView();
            }

            return fragment;
        }
    }

    private void initSidebarFooter() {
        TextView footerProfileText = (TextView) findViewById(R.id.footer_profile_photo_text);
        TextView footerSettingsText = (TextView) findViewById(R.id.footer_settings_text);
        TextView footerLogoutText = (TextView) findViewById(R.id.footer_logout_text);

        footerProfileText.setTypeface(fontRegular);
        footerSettingsText.setTypeface(fontRegular);
        footerLogoutText.setTypeface(fontRegular);

        View footerProfileLayout = findViewById(R.id.footer_profile);
        footerProfileLayout.setOnClickListener(new OZProfileOnClickListener());

        View footerSettingsLayout = findViewById(R.id.footer_settings);
        footerSettingsLayout.setOnClickListener(new OZSettingsOnClickListener());

        View footerLogoutLayout = findViewById(R.id.footer_logout);
        footerLogoutLayout.setOnClickListener(new OZLogOutOnClickListener());

        ImageView footerProfileImage = (ImageView) findViewById(R.id.footer_profile_photo_image);

        // An avatar URL that is null, empty or the literal text "null" counts as missing and shows
        // the placeholder drawable; either image is cropped to a circle.
        if(user != null && user.getAvatarUrl() != null && !user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null")) {
            String profileImageUrl = user.getAvatarUrl();
            // Requests a 600-wide, quality 90, automatic-format rendition rather than the original
            // upload.
            String transformedProfileImageUrl = OZCloudinaryUtil.transform(profileImageUrl, "w_600,q_90,f_auto");

            RequestCreator picassoLoader = Picasso.with(this).load(transformedProfileImageUrl);
            picassoLoader.transform(new CircleTransform());
            picassoLoader.into(footerProfileImage, null);
        } else {
            RequestCreator picassoLoader = Picasso.with(this).load(R.drawable.user_missing);
            picassoLoader.transform(new CircleTransform());
            picassoLoader.into(footerProfileImage, null);
        }
    }

    private void addStatusBarMargin() {
        final int statusBarHeight = OZUtils.getStatusBarHeight(OZChannelActivity.this);
        // The cast assumes the sidebar tab layout sits directly in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        tabLayout.setLayoutParams(params);
    }

    private class OZLogOutOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            OZUtils.logout(OZChannelActivity.this);
        }
    }

    private class OZSettingsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startSidebarActivity("Settings");
        }
    }

    private class OZProfileOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startSidebarActivity("Profile");
        }
    }

    public void closeDrawer() {
        // Expects the drawer to have been set up in onCreate; a channel update calls this after
        // switching.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void hideUpcoming() {
        // Drops the Schedule tab and rebuilds the pager from page 0. numPages comes from fixed
        // counts matching the five base icons in getTabIconsInCorrectOrder: minus Schedule gives
        // 4, plus Standings gives 5; these must change if the base list does.
        showUpcoming = false;

        pageTitles = getPageTitles();
        tabIcons = getTabIcons();
        numPages = showStatsTab ? 5 : 4;

        // Notifying, resetting the adapter and handing the pager to the tab strip again forces
        // every page and tab header to be rebuilt against the new titles.
        pagerAdapter.notifyDataSetChanged();
        channelTabsViewPager.setAdapter(pagerAdapter);
        channelTabs.setViewPager(channelTabsViewPager);
        channelTabsViewPager.setCurrentItem(0);
    }

    public void showUpcoming() {
        // The same rebuild with Schedule kept: 5 tabs, or 6 with Standings inserted.
        showUpcoming = true;

        pageTitles = getPageTitles();
        tabIcons = getTabIcons();
        numPages = showStatsTab ? 6 : 5;

        pagerAdapter.notifyDataSetChanged();
        channelTabsViewPager.setAdapter(pagerAdapter);
        channelTabs.setViewPager(channelTabsViewPager);
        channelTabsViewPager.setCurrentItem(0);
    }

    private String[] getPageTitles() {
        String[] pageTitles = getResources().getStringArray(R.array.channel_navigation_tab_titles);

        ArrayList<String> pageTitlesList = new ArrayList<>(Arrays.asList(pageTitles));

        // Removes every "Schedule" entry when the flag is off; Standings is then inserted at index
        // 4, so the list must hold at least four titles at that point.
        if (!showUpcoming) {
            pageTitlesList.removeAll(Collections.singletonList("Schedule"));
        }

        if (showStatsTab) {
            pageTitlesList.add(4, "Standings");
        }

        // A new array of the list's own length, so no null slot follows the last title.
        return pageTitlesList.toArray(new String[0]);
    }

    private Integer[] getTabIcons() {
        // Applies the same removal and insertion as getPageTitles so each icon stays at the
        // position of its title.
        Integer[] tabIcons = getTabIconsInCorrectOrder();
        ArrayList<Integer> tabIconList = new ArrayList<>(Arrays.asList(tabIcons));

        if (!showUpcoming) {
            tabIconList.removeAll(Collections.singletonList(R.drawable.icon_menu_schedule));
        }

        if (showStatsTab) {
            tabIconList.add(4, R.drawable.icon_menu_stats);
        }

        // toArray reuses the five-slot array when the list fits: with Schedule removed and no
        // Standings, four icons come back in a five-slot array whose last slot is null; with six
        // icons a new array is allocated.
        return tabIconList.toArray(tabIcons);
    }

    private Integer[] getTabIconsInCorrectOrder() {
        // Base icon order; the schedule icon is removed by value, not by index.
        return new Integer[]{
                R.drawable.icon_menu_feed,
                R.drawable.icon_menu_posts,
                R.drawable.icon_menu_videos,
                R.drawable.icon_menu_schedule,
                R.drawable.icon_menu_search
        };
    }

    private void initChannelSplash(){
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        OZUtils.setStatusBarColor(getWindow(), color);

        // The splash background takes the channel's own brand colour, while the status bar keeps
        // the current colour field.
        int brandColor = OZUtils.colorStringToColor(channel.getBrandColor());
        aQuery.id(R.id.splash_background).backgroundColor(brandColor);

        aQuery.id(R.id.splash_channel_name)
                .text(channel.getName())
                .typeface(fontSemiBoldCondensed);

        // One channel id also requests a 1:1 aspect ratio; every other channel gets only the
        // 400-pixel width.
        String channelBrandImageQuality = channel.getId().equals("12a18546-455a-4265-a22c-466ce051ba55")
                ? "w_400,ar_1:1" : "w_400";
        // Overwrites channelIconUrl, so after a splash the field holds this larger rendition
        // instead of the 128-wide one.
        channelIconUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), channelBrandImageQuality);

        aQuery.id(R.id.splash_image)
                .image(channelIconUrl)
                .visibility(View.VISIBLE);
    }

    private void initChannelTabs() {
        // numPages starts equal to the title count; later rebuilds set it from fixed counts.
        numPages = pageTitles.length;

        channelTabsViewPager = (OZViewPager) findViewById(R.id.view_pager);
        // Keeps up to four pages on each side of the current one alive; with six tabs, page 0
        // keeps pages 1 to 4 but not page 5.
        channelTabsViewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        channelTabsViewPager.setAdapter(pagerAdapter);

        channelTabs = (SlidingTabLayout) findViewById(R.id.navigation_tabs);
        channelTabs.setDistributeEvenly(true);
        channelTabs.setBackground(new ColorDrawable(color));
        channelTabs.setSelectedIndicatorColors(OZUtils.makeDarkColor(color));

        channelTabs.setCustomTabView(R.layout.custom_tab_view, R.id.tab_text);
        channelTabs.setViewPager(channelTabsViewPager);

        onPageChangeListener = new OZOnPageChangeListener();
        channelTabs.setOnPageChangeListener(onPageChangeListener);
        channelTabsViewPager.setCurrentItem(0);

        // The header shader is sized to the navigation header height and handles every touch on
        // it.
        findViewById(R.id.header_shader).getLayoutParams().height = OZUtils.getNavigationHeaderHeight(this);
        findViewById(R.id.header_shader).setOnTouchListener(new OZShaderOnTouchListener());
    }

    private class OZShaderOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            OZApp.get().getEventBus().post(new OZHideFloatingMenuEvent());
            // Returning true consumes the touch, so nothing beneath the shader receives it.
            return true;
        }
    }

    /**
     * Updates the toolbar title on selection, using the channel name for page 0 and the tab title
     * elsewhere, and logs an analytics screen event for the page.
     */
    private class OZOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                baseLayout.setToolbarTitle(channel.getName());
            } else {
                baseLayout.setToolbarTitle(pageTitles[position]);

                // With the stats tab present, any page from index 3 on reloads the stats web view
                // if it is in the layout; findViewById returns null when no such view is attached.
                if (position >= 3 && showStatsTab) {
                    WebView webView = baseLayout.findViewById(R.id.stats_web_view);
                    if (webView != null) {
                        webView.reload();
                    }
                }
            }

            logFragmentScreenName(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Runs on every scroll step of a swipe, so the navigation event and keyboard hiding
            // fire repeatedly rather than once per swipe.
            OZApp.get().getEventBus().post(new OZShowNavigationEvent());
            OZUtils.hideKeyboard(OZChannelActivity.this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class OZSideBarOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            sidebarViewpager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    }

    private void animateStatusBarColorChange(int startColor, int endColor) {
        // ofArgb interpolates the alpha, red, green and blue channels separately, and each frame
        // writes the current value straight to the window's status bar for the animator's default
        // duration.
        ValueAnimator colorAnim = ValueAnimator.ofArgb(startColor, endColor);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getWindow().setStatusBarColor((Integer) animation.getAnimatedValue());
            }
        });
        colorAnim.start();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. On the first tab it leaves normally, except that an
        // open terms popup makes it finish the activity outright.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (channelTabsViewPager != null && pagerAdapter != null) {
            if (channelTabsViewPager.getCurrentItem() == 0) {
                if (updatedUserAgreementPopupWindow != null && updatedUserAgreementPopupWindow.isShowing()) {
                    finish();
                } else {
                    super.onBackPressed();
                }
            } else if (
                    (
                            pagerAdapter.getPageTitle(channelTabsViewPager.getCurrentItem()).equals(pageTitles[BROWSE_POSITION - 1]) ||
                                    pagerAdapter.getPageTitle(channelTabsViewPager.getCurrentItem()).equals(pageTitles[BROWSE_POSITION])
                    ) && baseLayout.isTouchDisabled()
            ) {
                // On the tabs at BROWSE_POSITION - 1 and BROWSE_POSITION, while the base layout
                // has touch disabled, back only hides the floating menu; otherwise it steps one
                // tab left, for example from tab 3 to tab 2.
                OZApp.get().getEventBus().post(new OZHideFloatingMenuEvent());
            } else {
                channelTabsViewPager.setCurrentItem(channelTabsViewPager.getCurrentItem() - 1);
            }
        }
    }

    private void initMetrics(User user) {
        if(user == null) return;
        // Set user to be a valid Intercom user
        Registration registration = new Registration().withUserId(user.getId())
                .withEmail(user.getEmail());
        // Intercom identifies the user by id and email; the display name is then set as first
        // name, a space and last name.
        Intercom.client().registerIdentifiedUser(registration);

        UserAttributes userAttributes = new UserAttributes.Builder()
                .withName(user.getFirstName() + " " + user.getLastName())
                .build();
        Intercom.client().updateUser(userAttributes);
    }

    private void initWelcomeTutorialView() {
        // The tutorial gets its own transparent toolbar carrying the channel menu; it becomes the
        // support action bar and forwards clicks to onOptionsItemSelected, so the burger still
        // opens the drawer and dismisses the tutorial.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tutorial_toolbar);
        toolbar.inflateMenu(R.menu.channel_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.sidebar_burger);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        aQuery.id(R.id.dismiss_tutorial).clicked(new OZDismissWelcomeTutorialOnClickListener());
        aQuery.id(R.id.welcome_tutorial_title).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.welcome_tutorial_text).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.dismiss_tutorial).typeface(fontSemiBold);
        aQuery.id(R.id.swipe_tooltip_text).typeface(fontSemiBold);
        aQuery.id(R.id.sidebar_tooltip_text).typeface(fontSemiBold);

        aQuery.id(R.id.welcome_tutorial_root).visibility(View.VISIBLE);
        // Pager and tab clicks stay off until fadeOutWelcomeTutorial turns them back on.
        channelTabsViewPager.enableClickEvents(false);
        channelTabs.enableClickEvents(false);
    }

    private class OZDismissWelcomeTutorialOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            fadeOutWelcomeTutorial();
        }
    }

    private void fadeOutWelcomeTutorial(){
        // Does nothing unless the tutorial is visible, so the many calls from drawer slides and
        // the home button take effect only once.
        if(welcomeTutorial.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout_short);
            animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));
            aQuery.id(R.id.welcome_tutorial_root)
                    .animate(animation)
                    .visibility(View.GONE);

            channelTabsViewPager.enableClickEvents(true);
            channelTabs.enableClickEvents(true);

            // After hiding, the base layout is initialised again with the channel colour and the
            // options menu is rebuilt.
            baseLayout.init(color, R.drawable.sidebar_burger);

            invalidateOptionsMenu();
        }
    }

    /**
     * Sends the id of the last visited channel to the API off the main thread; the result is not
     * acted on.
     */
    private class OZUpdateLastVisitedChannel extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... channelId)
        {
            return OZAPI2.setLastVisitedChannel(channelId[0]);
        }

        @Override
        protected void onPostExecute (Boolean result)
        {
            super.onPostExecute(result);
        }
    }

    private void configureCache() {
        // Sets the image loader's process-wide limits: at most 8 concurrent network requests,
        // gzip, 50-entry icon and bitmap caches and delayed disk writes, shared by every AQuery
        // user in the app.
        com.androidquery.callback.AbstractAjaxCallback.setNetworkLimit(8);
        com.androidquery.callback.AbstractAjaxCallback.setGZip(true);
        com.androidquery.callback.BitmapAjaxCallback.setIconCacheLimit(50);
        com.androidquery.callback.BitmapAjaxCallback.setCacheLimit(50);
        com.androidquery.callback.BitmapAjaxCallback.setDelayWrite(true);
        com.androidquery.callback.AbstractAjaxCallback.setGZip(true);
    }

    private void cleanCache() {
        // Cache cleanup runs only when this activity is the task's root, and any exception from it
        // is ignored.
        if (isTaskRoot()) {
            try {
                com.androidquery.util.AQUtility.cleanCacheAsync(this, 20000000, 40000000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Declares the sliding panel's slide and state callbacks without implementing the library's
     * listener interface.
     */
    public class OZPanelSlideListener  {


        public void onPanelSlide (View panel,
                                     float slideOffset) {
            // Near the collapsed end, below a 0.1 offset, the status bar animates to the shader
            // colour while the tutorial is up, or to the darker channel colour otherwise, as after
            // the splash.
            if(slideOffset < 0.1) {
                if (welcomeTutorial.getVisibility() == View.VISIBLE) {
                    animateStatusBarColorChange(color, makeShaderActionBarColor(color));
                } else {
                    animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));
                }
            }
        }

        public void onPanelStateChanged (View panel,
                                         SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Collapsed and expanded both leave a transparent status bar over fullscreen content;
            // intermediate states change nothing.
            if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
            } else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
            }

        }
    }

    private int makeShaderActionBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Keeps hue and saturation but scales brightness to 20%: pure red FF0000 has value 1.0,
        // which becomes 0.2 and comes back as 330000, since 0.2 × 255 is 51, or 0x33.
        hsv[2] *= 0.2f;
        return Color.HSVToColor(hsv);
    }

    private Boolean shouldShowStatsTab() {
        // With no channel this is false; a non-empty stats URL makes it true.
        return (channel != null && ("taekwondo".toLowerCase().equals("ekstraklasa") || channel.getStatsUrl().length() != 0));
    }

    private void logFragmentScreenName(int position) {
        int tabType;
        // Repeats the pager adapter's title-to-type mapping, so both must change together; a title
        // outside the six known ones logs nothing.
        switch (pageTitles[position]) {
            case "Home":
                tabType = 0;
                break;
            case "Browse":
                tabType = 1;
                break;
            case "Schedule":
                tabType = 2;
                break;
            case "News":
                tabType = 3;
                break;
            case "Search":
                tabType = 4;
                break;
            case "Standings":
                tabType = 5;
                break;
            default:
                tabType = -1;
                break;
        }

        switch (tabType) {
            case 0:
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.HOME));
                break;
            case 1:
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.BROWSE));
                break;
            case 2:
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.SCHEDULE));
                break;
            case 3:
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.NEWS));
                break;
            case 4:
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.SEARCH));
                break;
            case 5:
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.STANDINGS));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZChannelUpdatedEvent event) {
        // Order matters: the old channel's push subscription is dropped using its id before the
        // field is replaced; then the new channel is stored in the singleton and subscribed. The
        // colour switches to the new brand colour before the tabs are rebuilt so they pick it up,
        // and the visit is reported in the background.
        if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
            OZPusherManager.INSTANCE.unsubscribeFromPublicChannel(channel.getId());
        }
        channel = event.getChannel();
        OZDataSingleton2.getInstance().setChannel(channel);
        subscribeToChannelEvents();
        color = OZUtils.colorStringToColor(channel.getBrandColor());
        channelIconUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
        baseLayout.init(color, R.drawable.sidebar_burger);
        updateChannelTabs();
        switchChannel();
        closeDrawer();
        new OZChannelActivity.OZUpdateLastVisitedChannel().execute(channel.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshSubscribedChannelEvent event) {
        // Replaces the channel without rebuilding tabs or subscriptions; only the options menu is
        // recreated.
        channel = event.getChannel();
        invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZLogoutEvent event) {
        // A logout posted anywhere on the event bus also signs out from this screen.
        OZUtils.logout(OZChannelActivity.this);
    }

    private void updateChannelTabs() {
        boolean prevShowStatsTab = showStatsTab;
        // Standings visibility comes from the new channel's stats URL alone. showUpcoming then
        // rebuilds titles, icons and pager from page 0, so a channel switch always brings Schedule
        // back.
        showStatsTab = channel.getStatsUrl().length() != 0;

        if (showStatsTab != prevShowStatsTab) {
            pageTitles = getPageTitles();
            tabIcons = getTabIcons();
        }

        channelTabs.setBackground(new ColorDrawable(color));
        channelTabs.setSelectedIndicatorColors(OZUtils.makeDarkColor(color));
        showUpcoming();
        channelTabsViewPager.setCurrentItem(0);
    }

    private void switchChannel() {
        // Refills the splash with the new channel's colour, name and icon before playing it.
        initChannelSplash();
        showShortSplash();
    }

    private void showShortSplash() {
        // Shows the splash fully opaque, waits 1.5 seconds, then slides it off the top over 300
        // ms; when the slide ends the splash is hidden and the status bar animates to the shader
        // colour if the tutorial is up, or to the darker channel colour otherwise.
        splashChannelLogo.setVisibility(View.VISIBLE);
        splashChannelName.setVisibility(View.VISIBLE);
        splashBackground.setVisibility(View.VISIBLE);
        splashBackground.setAlpha(1);

        // Both fields are replaced here so onDestroy removes this pending runnable.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
                slideUp.setDuration(300);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        splashBackground.setVisibility(View.GONE);
                        splashBackground.setAlpha(0);
                        if (welcomeTutorial.getVisibility() == View.VISIBLE) {
                            animateStatusBarColorChange(color, makeShaderActionBarColor(color));
                        } else {
                            animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));
                        }

                    }
                });
                splashBackground.startAnimation(slideUp);
            }
        };
        handler.postDelayed(runnable, 1500L);
    }

    private class OZUpdateTermsDataTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            // Sends the current time in ISO form as the moment the terms were agreed; the result
            // changes nothing on screen.
            Date date = new Date();
            return OZAPI2.updateTermsAgreedAt(OZUtils.dateToISO(date));
        }

        @Override
        protected void onPostExecute (Boolean result)
        {
            super.onPostExecute(result);

            if(result) {
            } else {
            }
        }
    }

    private class OZUserAgreementClickListener implements OZAlertPopupWindow.OnClickListener
    {
        @Override
        public void onConfirmClicked()
        {
            // The popup is dismissed before the background update starts, so the screen is usable
            // whether or not the update succeeds.
            updatedUserAgreementPopupWindow.dismiss();
            new OZUpdateTermsDataTask().execute();
        }
    }

    private class OZLoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startLoginActivity();
        }
    }

    private class OZInitialPageButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the subscription screen for the current channel.
            startSubscriptionActivity();
        }
    }

    private class OZCloseInitialPageOnClickListener implements  View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes this activity.
            finish();
        }
    }
}
