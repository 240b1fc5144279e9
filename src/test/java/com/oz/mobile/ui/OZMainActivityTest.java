/*
 * Robolectric tests that drive OZMainActivity through its pager pages, toolbar menu, app event
 * bus, tutorial popups and the Activity page's notification list. They check what each action
 * produces: toolbar titles, started intents, alert dialogs, popup windows and stored preferences.
 * The inherited await helper takes a condition that must hold before a test goes on, so results
 * that show up only after the activity's asynchronous work are not asserted too early.
 */
package com.oz.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Moment;
import com.oz.api.data.Notification;
import com.oz.api.data.User;
import com.oz.eon.OZSplashActivity;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStreamClosedEvent;
import com.oz.mobile.ui.components.OZPopupWindow;
import com.oz.mobile.ui.list.OZActivityListView;
import com.oz.mobile.ui.list.OZHomeListView;
import com.oz.mobile.ui.list.OZProfileListView;
import com.oz.mobile.ui.list.adapters.OZActivityAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OZMainActivityTest extends MainScreenTestBase {

    private static String title(OZMainActivity activity) {
        // The toolbar title stands in for the current page, so the tests read it instead of asking
        // the pager.
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        // Robolectric's shadow application records the most recently shown PopupWindow, so this is
        // null until some popup has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void pagesShowTheFeedsAndBackStepsLeft() throws Exception {
        // setupActivity takes the activity through create, start and resume, so the pager and its
        // first fragment already exist here.
        OZMainActivity activity = Robolectric.setupActivity(OZMainActivity.class);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof OZHomeListView);
        assertEquals("Home", title(activity));

        // The title is awaited rather than asserted at once because it changes only after the page
        // switch settles.
        activity.setCurrentPage(2);
        await(() -> "Activity".equals(title(activity)));
        assertTrue(((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(2) instanceof OZActivityListView);
        // Back steps one page left: from page 2 to page 1 here, then to page 0, and a further back
        // on the first page finishes the activity.
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profilePageOpensTheSettingsOfTheUser() throws Exception {
        OZMainActivity activity = Robolectric.setupActivity(OZMainActivity.class);
        // Index 3 is the profile page, and its settings menu item starts OZUserSettingsActivity
        // with the current user parcelled under the "USER" extra.
        activity.setCurrentPage(3);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OZUserSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u-1", ((User) intent.getParcelableExtra("USER")).getId());
        assertTrue(((androidx.fragment.app.FragmentStatePagerAdapter)
                ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(3) instanceof OZProfileListView);
    }

    @Test
    public void closedStreamShowsTheMultipleAccountDialog() {
        Robolectric.setupActivity(OZMainActivity.class);
        // Posting the event on the app's bus is enough to make the running activity show the
        // dialog whose closestreamtext view this test reads.
        OZApp.get().getEventBus().post(new OZStreamClosedEvent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account is being used on another device, so this stream was closed.",
                ((TextView) dialog.findViewById(R.id.closestreamtext)).getText().toString());
    }

    @Test
    public void newUserIsShownTheSwipeHintThenTheNextOne() throws Exception {
        Robolectric.setupActivity(OZMainActivity.class);
        // The first hint appears some time after startup, so the test waits until any popup has
        // been recorded.
        await(() -> latestPopup() != null);
        PopupWindow swipe = latestPopup();
        assertEquals("Swipe", ((TextView) swipe.getContentView().findViewById(R.id.tutorial_hint_popup_title)).getText().toString());
        swipe.getContentView().findViewById(R.id.btn_tutorial_popup).performClick();
        // The wait compares by reference, so it ends only once a different popup than the swipe
        // hint is the latest one shown.
        await(() -> latestPopup() != swipe);
        PopupWindow next = latestPopup();
        assertEquals("Discover", ((TextView) next.getContentView().findViewById(R.id.tutorial_hint_popup_title)).getText().toString());
    }

    @Test
    public void closingABuyPopupAfterAHintRecordsNoHint() {
        OZMainActivity activity = Robolectric.setupActivity(OZMainActivity.class);
        // A hint popup and then a buy popup come from the same OZPopupWindow. Closing the buy
        // popup must leave discover_first_time unset, because setting it would mark the discover
        // hint as seen.
        OZPopupWindow popups = new OZPopupWindow(activity.getLayoutInflater(), activity);
        popups.showHintPopup("discover");
        PopupWindow buy = popups.showBuyChannelPopup(OZAPI2.getChannelById(OZChannelScreensTest.CLUB));
        buy.getContentView().findViewById(R.id.btn_popup_close).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("discover_first_time", false));
    }

    @Test
    public void withoutATokenTheSplashOpens() {
        // With stored data cleared there is no token, so the activity starts the splash screen and
        // finishes itself.
        OZDataSingleton2.getInstance().clearData();
        OZMainActivity activity = Robolectric.setupActivity(OZMainActivity.class);
        assertEquals(OZSplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The Activity page's list once both notifications show: a general one, then ben's like of m-1. */
    private static RecyclerView notifications(OZMainActivity activity) throws Exception {
        activity.setCurrentPage(2);
        // The pager creates the Activity page's fragment lazily, so the test waits for it to be
        // attached before reading its list.
        await(() -> OZChannelScreensTest.fragment(activity, OZActivityListView.class) != null);
        RecyclerView list = OZChannelScreensTest.fragment(activity, OZActivityListView.class).getView().findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void aTapBelowARemovedNotificationOpensThatRowsMoment() throws Exception {
        OZMainActivity activity = Robolectric.setupActivity(OZMainActivity.class);
        RecyclerView list = notifications(activity);
        OZActivityAdapter adapter = (OZActivityAdapter) list.getAdapter();
        // Appending a copy of the like gives three rows: general, like, like.
        adapter.addItem(adapter.getItem(1));
        // The wait makes sure all three rows are laid out before the removal, so the removal works
        // on settled rows rather than on a pending layout.
        await(() -> list.getChildCount() == 3 && !list.isLayoutRequested());
        adapter.remove(0);
        // Idling the main looper runs the pending layout. Removing row 0 shifts the like copy from
        // position 2 to position 1.
        shadowOf(Looper.getMainLooper()).idle();
        // The click is made on the holder now at position 1. It must open the moment of the row
        // that holder now shows (m-1), not an item chosen by the row's old position.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.activity_description_box).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OZCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m-1", ((Moment) next.getParcelableExtra("SOCIAL_OBJECT")).getId());
    }

    @Test
    public void aReusedRowOfANotificationWithoutActorShowsNoAvatar() throws Exception {
        RecyclerView list = notifications(Robolectric.setupActivity(OZMainActivity.class));
        ImageView avatar = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.activity_user_image);
        // Row 1 is ben's like, and its avatar loads asynchronously, so the test waits until the
        // image is actually set.
        await(() -> avatar.getDrawable() != null);
        // a refresh that lists the like first
        OZActivityAdapter adapter = (OZActivityAdapter) list.getAdapter();
        ArrayList<Notification> refreshed = new ArrayList<>();
        refreshed.add(adapter.getItem(1));
        refreshed.add(adapter.getItem(0));
        // With the order swapped, the holder at position 1 is reused for the general notification,
        // which has no actor.
        adapter.initData(refreshed);
        shadowOf(Looper.getMainLooper()).idle();
        View general = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Welcome to the club", ((TextView) general.findViewById(R.id.activity_text)).getText().toString());
        // The reused row must clear the avatar it showed before; keeping ben's image here would
        // show a user for a notification that has none.
        assertNull(((ImageView) general.findViewById(R.id.activity_user_image)).getDrawable());
    }
}
