/*
 * Tests the main screen's home page, whose layout depends on the newAndroidFeed feature flag: off
 * gives a ListView with OZHomeListAdapter, on gives a RecyclerView with OZHomeFeedAdapter. Flag
 * tests point the feature-flag client at a local RolloutConfigServer through a system property,
 * run setup and wait for the flag, then restore the earlier property in finally. The tests built
 * on newFeed need the new feed showing; they change its adapter directly and read captions from
 * bound view holders.
 */
package com.oz.mobile.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.OZObject2;
import com.oz.api.data.Slot;
import com.oz.eon.R;
import com.oz.mobile.ui.MainScreenTestBase;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.list.adapters.OZHomeFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZHomeListAdapter;
import com.oz.mobile.util.featureFlags.OZFeaturesFeatureFlagsContainter;
import com.oz.stubs.RolloutConfigServer;

import io.rollout.client.Core;
import io.rollout.networking.URLBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OZHomeListViewTest extends MainScreenTestBase {

    /**
     * Each call starts a new OZMainActivity and returns its first fragment, which these tests
     * treat as the home page.
     */
    private static Fragment home() {
        return Robolectric.setupActivity(OZMainActivity.class).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theFlagPicksTheAdapterAndTheFeedListsTheServersMoments() throws Exception {
        OZFeaturesFeatureFlagsContainter features = OZFeaturesFeatureFlagsContainter.getInstance();
        RolloutConfigServer flags = RolloutConfigServer.withDefaultConfiguration();
        flags.start(0);
        // setProperty returns the earlier value, which is kept so finally can put it back.
        String flagServer = System.setProperty(URLBuilder.SERVER_URL_PROPERTY, flags.url());
        try {
            // The flag server's configuration turns the new feed off on Android.
            Core.getInstance().getClient().setup(false);
            // setup makes the client read the served configuration again; the flag is polled
            // because the change does not land at once.
            await(() -> !features.newAndroidFeed.isEnabled());
            ListView list = home().getView().findViewById(android.R.id.list);
            // The list is read only once both served moments have rows.
            await(() -> list.getChildCount() == 2);
            assertTrue(list.getAdapter() instanceof OZHomeListAdapter);
            assertEquals("Clean block #defence",
                    ((TextView) list.getChildAt(0).findViewById(R.id.footer_caption_text)).getText().toString());

            // Without an experiment naming it, the flag has its default: the new feed.
            String configuration = new String(RolloutConfigServer.class.getResourceAsStream("/rollout/configuration.json")
                    .readAllBytes(), StandardCharsets.UTF_8);
            // Only the flag's key is renamed; the rest of the served configuration stays as it is.
            flags.setConfiguration(configuration.replace("features.newAndroidFeed", "features.retired"));
            Core.getInstance().getClient().setup(false);
            await(features.newAndroidFeed::isEnabled);
            // home() starts a new activity, so this page is built with the flag now on.
            RecyclerView feed = home().getView().findViewById(R.id.home_feed);
            await(() -> feed.getAdapter().getItemCount() == 2);
            assertTrue(feed.getAdapter() instanceof OZHomeFeedAdapter);
        } finally {
            // Runs even when an await fails, so the flag server is stopped and the property
            // restored either way.
            flags.stop();
            System.setProperty(URLBuilder.SERVER_URL_PROPERTY, flagServer);
        }
    }

    @Test
    public void avatarAndLogoTakeTapsAgainAfterReturning() throws Exception {
        RolloutConfigServer flags = RolloutConfigServer.withDefaultConfiguration();
        flags.start(0);
        String flagServer = System.setProperty(URLBuilder.SERVER_URL_PROPERTY, flags.url());
        try {
            Core.getInstance().getClient().setup(false);
            // The taps below are on ListView rows, so the flag must be off before the activity
            // starts.
            await(() -> !OZFeaturesFeatureFlagsContainter.getInstance().newAndroidFeed.isEnabled());
            ActivityController<OZMainActivity> main = Robolectric.buildActivity(OZMainActivity.class).setup();
            // Fragment 0 is the home page; the controller is kept so the same activity can be
            // paused and resumed later.
            ListView list = main.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
            await(() -> list.getChildCount() == 2);
            View avatar = list.getChildAt(0).findViewById(R.id.footer_user_image_container);
            View logo = list.getChildAt(0).findViewById(R.id.card_logo_box);
            // Each tap starts an activity, and the shadow returns the started intents in order.
            avatar.performClick();
            assertEquals(OZProfileActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
            logo.performClick();
            assertEquals(OZChannelActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
            // back from the profile or channel screen
            main.pause().resume();
            // Polled because the tap targets need only be enabled again some time after resume,
            // not before the call returns.
            await(() -> avatar.isEnabled() && logo.isEnabled());
        } finally {
            flags.stop();
            System.setProperty(URLBuilder.SERVER_URL_PROPERTY, flagServer);
        }
    }

    /** The new feed's list once it holds its two moments, m-2 (on screen) then m-1. */
    private static RecyclerView newFeed() throws Exception {
        RecyclerView feed = home().getView().findViewById(R.id.home_feed);
        // Waits for both items and at least one bound child, so findViewHolderForAdapterPosition
        // has a holder for position 0.
        await(() -> feed.getAdapter().getItemCount() == 2 && feed.getChildCount() > 0);
        return feed;
    }

    private static String caption(RecyclerView feed, int position) {
        // Works only for a position that has a bound holder; an unbound position gives a null
        // holder and a NullPointerException.
        return ((TextView) feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_title)).getText().toString();
    }

    @Test
    public void itemsInsertedAtAnIndexShowInTheirPlace() throws Exception {
        RecyclerView feed = newFeed();
        OZHomeFeedAdapter adapter = (OZHomeFeedAdapter) feed.getAdapter();
        ArrayList<OZObject2> older = new ArrayList<>();
        // Item 1 is the older moment; inserting it at index 0 should put its caption first.
        older.add((OZObject2) adapter.getItem(1));
        adapter.addItems(0, older);
        // Waits for the layout pass so position 0 is bound to the inserted item before its caption
        // is read.
        await(() -> !feed.isLayoutRequested());
        assertEquals("What a kick #taekwondo", caption(feed, 0));
    }

    @Test
    public void nowPlayingUpdateForASlotNoItemHoldsLeavesTheFeed() throws Exception {
        RecyclerView feed = newFeed();
        OZHomeFeedAdapter adapter = (OZHomeFeedAdapter) feed.getAdapter();
        // Neither slot id belongs to an item in the feed, so the update has nothing to change.
        Slot ended = new Slot().parse(new JSONObject("{\"id\":\"s-9\"}"), false);
        adapter.updateNowPlayingSlot(ended, new Slot().parse(new JSONObject("{\"id\":\"s-10\"}"), false));
        // An unchanged count and first caption show that no item was removed or replaced.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Clean block #defence", caption(feed, 0));
    }
}
