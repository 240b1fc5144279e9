/*
 * Hosts the signed-in home screen: a ViewPager of list fragments with a sliding tab strip, where
 * selecting a page sets the toolbar title and rebuilds the options menu. onCreate wires up the
 * pager, the tabs and the page listener, applies the AQuery cache settings, and starts the airplay
 * device browser, which fills the static deviceMap. When a user is loaded, onCreate also registers
 * them with Intercom and may raise the updated-terms popup. onResume re-applies the current page's
 * title and sends the user to the splash screen if no access token is held. Event bus handlers
 * switch pages, show hint popups, show a stream-closed dialog or finish the activity.
 */
package com.oz.mobile.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.BitmapAjaxCallback;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.OZSplashActivity;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZExitEvent;
import com.oz.mobile.event.OZHintEvent;
import com.oz.mobile.event.OZLogoutEvent;
import com.oz.mobile.event.OZPageChangeEvent;
import com.oz.mobile.event.OZShowNavigationEvent;
import com.oz.mobile.event.OZStreamClosedEvent;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.components.OZPopupWindow;
import com.oz.mobile.ui.components.OZScreenSlidePagerAdapter;
import com.oz.mobile.ui.list.OZActivityListView;
import com.oz.mobile.ui.list.OZHomeListView;
import com.oz.mobile.ui.list.OZOutputListView;
import com.oz.mobile.ui.list.OZProfileListView;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OZMainActivity extends OZBaseActivity
{
	private static final String TAG = OZMainActivity.class
			.getSimpleName();

	/**
	 * Root layout. It anchors the hint popups and runs the posted runnables that show popups once
	 * the layout is attached.
	 */
	private OZBaseLayout baseLayout;

	private ViewPager viewPager;
	
	/**
	 * Page count, set from the length of the navigation title array in onCreate. getPageIcon
	 * indexes a four-entry icon array by position, so more than four titles would overrun it.
	 */
	private int NUM_PAGES;
	
	/**
	 * Indexed by page position to set the toolbar title, so it needs one entry per page.
	 */
	private String[] pageTitles;
	
	private OZOnPageChangeListener onPageChangeListener;
	
	/**
	 * Holds the most recently shown hint popup; each showHintPopup call replaces it.
	 */
	private PopupWindow popupWindow;

	/**
	 * Null until the terms popup is built. onBackPressed checks whether it is showing to decide
	 * whether Back finishes the activity.
	 */
	private OZAlertPopupWindow updatedUserAgreementPopupWindow;

	/**
	 * Set from the launching intent in checkExtra; it stays false unless the intent carries
	 * registration_initiate as true.
	 */
	boolean startedFromRegistration = false;

	/**
	 * Public and static, so every instance of this activity shares one map from device name to
	 * device.
	 */
	public static Map<String, airplay.Device> deviceMap = new HashMap<String, airplay.Device>();

	/**
	 * DNS-SD service type that the device browser searches for.
	 */
	static final String SERVICE_TYPE = "_airplay._tcp.";

	private airplay.DeviceBrowser deviceBrowser;

	/**
	 * Keeps the first device seen under each name. A later device with the same name is ignored
	 * rather than replacing it.
	 */
	public static void addDevice(airplay.Device device) {
		if (!deviceMap.containsKey(device.getName())) {
			deviceMap.put(device.getName(), device);
		}
	}

	/**
	 * Removes the named device and closes its connection; an unknown name does nothing.
	 */
	public static void removeDevice(String deviceName) {
		if (deviceMap.containsKey(deviceName)) {
			airplay.DeviceConnection.close(deviceMap.remove(deviceName));
		}
	}

	/**
	 * Called from onResume. A null or empty access token sends the user to the splash screen and
	 * finishes this activity.
	 */
	private void initDataOnResume()
	{
		OZDataSingleton2 dataSingleton = OZDataSingleton2.getInstance();

		if(dataSingleton.getAccessToken() == null || dataSingleton.getAccessToken().isEmpty())
		{
			startSplashActivity();
		}
	}

	/**
	 * Identifies the user to Intercom by id and email, then sets the display name to first name, a
	 * space and last name. A null user skips all of this.
	 */
	private void initMetrics(User user)
	{
		if(user == null)
			return;

		Intercom.client().registerIdentifiedUser(new Registration().withUserId(user.getId()).withEmail(user.getEmail()));
		UserAttributes attributes = new UserAttributes.Builder().withName(user.getFirstName() + " " + user.getLastName()).build();
		Intercom.client().updateUser(attributes);
	}

	/**
	 * finish() drops this activity, so Back from the splash screen does not return to the pages.
	 */
	private void startSplashActivity()
	{
		Intent splashIntent = new Intent(this, OZSplashActivity.class);
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(splashIntent);
		finish();
	}

	/**
	 * As with the splash screen, finish() drops this activity so Back from login cannot reach the
	 * pages.
	 */
	private void startLoginActivity()
	{
		Intent loginIntent = new Intent(this, OZLoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		finish();
	}

	/**
	 * Passes the current user as the USER extra. This activity is not finished, so Back from
	 * settings returns to the pages.
	 */
	private void startSettingsActivity()
	{
		Intent settingsIntent = new Intent(this, OZUserSettingsActivity.class);
		settingsIntent.putExtra("USER", OZDataSingleton2.getInstance().getUser());
		startActivity(settingsIntent);
	}

	/**
	 * Clears the stored token and the in-memory data, resets Intercom and removes all web cookies
	 * before opening login, so the next session starts with no earlier identity.
	 */
	public void logout()
	{
		Prefs.get().setAccessToken(null);
		OZDataSingleton2.getInstance().getUser();
		OZDataSingleton2.getInstance().clearData();
		Intercom.client().reset();
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookies(null);
		startLoginActivity();
	}

	private void checkExtra()
	{
		startedFromRegistration = getIntent().getBooleanExtra("registration_initiate", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Global AQuery settings, set through static calls, so they apply to every AQuery use in the
	 * process: at most 8 concurrent network requests, gzip, 50-entry icon and bitmap memory
	 * caches, and deferred disk writes.
	 */
	private void configureCache()
	{
		com.androidquery.callback.AbstractAjaxCallback.setNetworkLimit(8);
		com.androidquery.callback.AbstractAjaxCallback.setGZip(true);

		BitmapAjaxCallback.setIconCacheLimit(50);
		BitmapAjaxCallback.setCacheLimit(50);

		BitmapAjaxCallback.setDelayWrite(true);
		com.androidquery.callback.AbstractAjaxCallback.setGZip(true);
	}

	/**
	 * Only the task's root activity trims the file cache. It does so asynchronously, with byte
	 * sizes of 20,000,000 and 40,000,000, and ignores any exception so onDestroy carries on.
	 */
	private void cleanCache()
	{
		if(isTaskRoot())
			try
			{
				com.androidquery.util.AQUtility.cleanCacheAsync(this, 20000000L, 40000000L);
			} catch(Exception e)
			{
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base);
		
		baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
		baseLayout.init();
		
		pageTitles = getResources().getStringArray(R.array.main_navigation_menu_titles);
		NUM_PAGES = pageTitles.length;

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// A limit of NUM_PAGES - 1 keeps every page's fragment alive, so switching pages never
		// recreates a list. With four pages the limit is three.
		viewPager.setOffscreenPageLimit(NUM_PAGES - 1);
		ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.navigation_tabs);
		slidingTabLayout.setDistributeEvenly(true);
		int navigationColor = getResources().getColor(R.color.oz_black);
		slidingTabLayout.setBackground(new ColorDrawable(navigationColor));
		slidingTabLayout.setSelectedIndicatorColors(OZUtils.makeDarkColor(navigationColor));
		slidingTabLayout.setCustomTabView(R.layout.custom_tab_view, R.id.tab_text);
		slidingTabLayout.setViewPager(viewPager);
		onPageChangeListener = new OZOnPageChangeListener();
		slidingTabLayout.setOnPageChangeListener(onPageChangeListener);
		// ViewPager does not report the initial item to a newly set listener, so the listener is
		// called by hand to set the first page's title and menu.
		onPageChangeListener.onPageSelected(viewPager.getCurrentItem());

		configureCache();
		checkExtra();
		// Receivers found on the network fill deviceMap, which the output picker lists.
		deviceBrowser = airplay.DeviceBrowser.start(SERVICE_TYPE, new OZDeviceListener());

		// Checking the user object data.
		User user = OZDataSingleton2.getInstance().getUser();

		// With no user loaded, Intercom registration and the terms check are both skipped.
		if(user != null)
		{
			initMetrics(user);
			checkForUpdatedTerms(user);
		}

		// A new user is first shown how to swipe between the pages. Dismissing it posts
		// OZHintEvent, which leads on to the next hints.
		if(!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("swipe_first_time", false))
		{
			baseLayout.post(new Runnable()
			{
				@Override
				public void run()
				{
					showHintPopup("swipe");
				}
			});
		}
	}

	/**
	 * The popup shows when the user has never agreed (null timestamp) or has not agreed to the
	 * latest terms.
	 */
	private void checkForUpdatedTerms(User user)
	{
		if(user.getTermsAgreedAt() == null || !user.getLatestTermsAgreed())
			showUserAgreementPopup();  // Show user agreement alert.
	}

	public void onStop()
	{
		super.onStop();
	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Trims the cache, then stops the device discovery started in onCreate.
		cleanCache();
		deviceBrowser.stop();
	}

	private class ScreenSlidePagerAdapter extends OZScreenSlidePagerAdapter
	{
		/**
		 * One icon per position; its four entries cap the number of pages.
		 */
		private int[] tabIcons = {R.drawable.icon_menu_home, R.drawable.icon_menu_channels, R.drawable.icon_menu_activity_empty, R.drawable.icon_menu_profile};

		public ScreenSlidePagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Position 0 is home and 2 is activity. Every other position, including 1 and 3, gets
			// a new profile list.
			if (position == 0)
			{
				return new OZHomeListView();
			}
			else if(position == 2)
			{
				return new OZActivityListView();
			}

			return new OZProfileListView();
		}

		@Override
		public int getPageIcon(int position)
		{
			return tabIcons[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tabs carry no text; OZOnPageChangeListener shows the page's title in the toolbar
			// instead.
			return "";
		}
	}

	/**
	 * Static, so it holds no reference to the activity; it forwards browser callbacks to the
	 * static map helpers.
	 */
	private static class OZDeviceListener implements airplay.DeviceBrowser.Listener
	{
		@Override
		public void deviceFound(airplay.Device device)
		{
			addDevice(device);
		}

		@Override
		public void deviceLost(String name)
		{
			removeDevice(name);
		}
	}

	private class OZOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// This callback fires repeatedly during a swipe, so OZShowNavigationEvent is posted
			// many times per page change.
			OZApp.get().getEventBus().post(new OZShowNavigationEvent());
		}

		@Override
		public void onPageSelected(int position)
		{
			// Makes onCreateOptionsMenu run again, which adds or drops the settings item for the
			// new page.
			invalidateOptionsMenu();

			baseLayout.setToolbarTitle(pageTitles[position]);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Re-applies the title and menu for the current page on each return, then checks for an
		// access token.
		onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
		initDataOnResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * On page 0, or with an entry on the back stack, a showing terms popup finishes the activity;
	 * otherwise default Back handling runs. On any other page Back moves one page left, for
	 * example from 3 to 2.
	 */
	@Override
	public void onBackPressed()
	{
		// An open output picker is closed first, on any page (super pops the back stack).
		if (viewPager.getCurrentItem() == 0 || getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			// If the user is currently looking at the first step, allow the system to handle the
			// Back button. This calls finish() on this activity and pops the back stack.
			if(updatedUserAgreementPopupWindow != null && updatedUserAgreementPopupWindow.isShowing())
				finish();
			else
				super.onBackPressed();
		}
		else
		{
			// Otherwise, select the previous step.
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	}

	public void setCurrentPage(int page)
	{
		// ViewPager clamps an out-of-range page to the first or last one.
		viewPager.setCurrentItem(page);
	}

	/**
	 * The profile pages (every page but home and activity) offer the settings.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// With no pager yet, only the output item is added.
		if(viewPager != null && viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() != 2)
			menu.add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.settings_title);
		// The output item is added on every page.
		menu.add(Menu.NONE, R.id.action_output, Menu.NONE, R.string.output_title);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_settings)
		{
			startSettingsActivity();
			return true;
		}
		if(item.getItemId() == R.id.action_output)
		{
			// The picker opens over the pages; Back closes it.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new OZOutputListView()).addToBackStack(null).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Events
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZStreamClosedEvent event) {
		// ThreadMode.MAIN already delivers this on the main thread. The dialog uses a custom
		// layout, and that layout's own close button dismisses it.
		runOnUiThread(new Runnable() {
			public void run() {
				LayoutInflater layoutInflater = LayoutInflater
						.from(OZMainActivity.this);
				View dialogView = layoutInflater.inflate(
						R.layout.dialog_close_stream, null);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						OZMainActivity.this);
				dialogBuilder.setView(dialogView);
				dialogBuilder.setTitle(R.string.dialog_title_info);

				TextView textTitle = (TextView) dialogView
						.findViewById(R.id.closestreamtext);
				textTitle.setText(getString(R.string.multiple_account_usage));

				final AlertDialog alertDialog = dialogBuilder.create();
				Button closeButton = (Button) dialogView
						.findViewById(R.id.dialogCloseButton);
				closeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View close) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZHintEvent event)
	{
		// Shows the next hint the user has not dismissed yet.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Both flags default to false. discover shows until its flag is set, then follow; once
		// both are true, nothing is shown.
		if (!preferences.getBoolean("discover_first_time", false))
			showHintPopup("discover");
		else if (!preferences.getBoolean("follow_first_time", false))
			showHintPopup("follow");
	}

	private void showHintPopup(String text)
	{
        // Shows the named hint centred over baseLayout and keeps it in popupWindow.
        OZPopupWindow popup = new OZPopupWindow(getLayoutInflater(), this);
		popupWindow = popup.showHintPopup(text);

		View currentSelectedView = getLayoutInflater().inflate(R.layout.layout_tutorial_hint, null);

		popupWindow.showAtLocation(baseLayout, Gravity.CENTER, 0, 0);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZPageChangeEvent event)
	{
		// Selects the page index carried by the event; ViewPager clamps out-of-range values.
		viewPager.setCurrentItem(event.getNewPage());
	}

	public void logout(View view)
	{
		// Only posts OZLogoutEvent; the sign-out itself is left to whichever subscriber handles
		// that event.
		OZApp.get().getEventBus().post(new OZLogoutEvent());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZExitEvent event)
	{
		// Closes this activity whenever an OZExitEvent is posted.
		finish();
	}

	private void showUserAgreementPopup()
	{
		// Builds the popup with a logo, a title, the linked terms text and a confirm button. It is
		// shown from a posted runnable, so it appears after the layout is attached.
		updatedUserAgreementPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), this);
		updatedUserAgreementPopupWindow.setIcon(getResources().getDrawable(R.drawable.oz_logo));
		updatedUserAgreementPopupWindow.setTextContent(getString(R.string.updated_terms_title), getUserAgreementText());
		updatedUserAgreementPopupWindow.setButtonLabel(getString(R.string.user_agreement_btn));
		updatedUserAgreementPopupWindow.setOnClickListener(new OZUserAgreementClickListener());

		findViewById(R.id.baseLayout).post(new Runnable()
		{
			@Override
			public void run()
			{
				updatedUserAgreementPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
			}
		});
	}

	private SpannableString getUserAgreementText()
	{
		// Adds two link spans at fixed character offsets in the resource string: 44 to 61, and 65
		// to the end. If the text changes, the offsets must change with it; a string shorter than
		// 61 characters makes setSpan throw.
		SpannableString text = new SpannableString(getResources().getString(R.string.user_agreement_text));
		text.setSpan(new OZClickableSpan(this, "https://www.streaming-service.example/terms"), 44, 61, 0);
		text.setSpan(new OZClickableSpan(this, "https://www.streaming-service.example/privacy"), 65, text.length(), 0);

		return text;
	}

	private class OZUserAgreementClickListener implements OZAlertPopupWindow.OnClickListener {

		@Override
		public void onConfirmClicked()
		{
			// The popup is dismissed before the request starts, so the user is not held while it
			// runs.
			updatedUserAgreementPopupWindow.dismiss();
			new OZUpdateTermsDataTask().execute();
		}
	}
	
	private class OZUpdateTermsDataTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... arg)
		{
			// Runs off the main thread and sends the current time, as an ISO string, as the new
			// terms-agreed timestamp.
			return OZAPI2.updateTermsAgreedAt(OZUtils.dateToISO(new Date())); // update to current dateTime
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);

			if (success)
			{
			}
			else
			{
			}

		}
	}
}
