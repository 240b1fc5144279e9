/*
 * Runs the channel screens (portal, channel tabs, about, recent videos, series, hashtag, profile,
 * comments, sidebar settings) against the stub API server, starting each as the app does from an
 * intent or the singleton's channel. Static helpers wait for background loads (await), find
 * fragments one level deep (fragment), count list rows (rows, videoTitles), open channels
 * (openChannel, channelScreen), sign in (signIn), build schedule slots (slot) and force a layout
 * (layOut). Setup clears the singleton, so a test is anonymous until it calls signIn. Several
 * tests recreate an activity, detach a fragment, or restore a fragment from saved state, and then
 * check that the lists are filled again.
 */
package com.oz.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.CombinedVideoObject;
import com.oz.api.data.Moment;
import com.oz.api.data.Slot;
import com.oz.api.data.Slots;
import com.oz.mobile.OZApp;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.event.OZUpdateScheduleListEvent;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.ui.list.OZActivityListView;
import com.oz.mobile.ui.list.OZChannelNewsListView;
import com.oz.mobile.ui.list.OZChannelScheduleListView;
import com.oz.mobile.ui.list.OZChannelSearchFragment;
import com.oz.mobile.ui.list.OZChannelVideosListView;
import com.oz.mobile.ui.list.OZClubListView;
import com.oz.mobile.ui.list.OZCommentListView;
import com.oz.mobile.ui.list.OZHashtagListView;
import com.oz.mobile.ui.list.OZPortalClubListView;
import com.oz.mobile.ui.list.OZScheduleAdapter;
import com.oz.mobile.ui.list.OZScheduleDayFilterAdapter;
import com.oz.mobile.ui.list.OZScheduleScrollListener;
import com.oz.mobile.ui.list.OZSeriesEpisodesListView;
import com.oz.eon.R;
import com.oz.stubs.OZApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The channel screens, started as the app starts them, against the replacement API server. */
@RunWith(RobolectricTestRunner.class)
public class OZChannelScreensTest {

    /**
     * The channel id that the portal lists first and that most tests open.
     */
    public static final String CLUB = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01";

    private OZApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and its URL is published for OZAPI2 before any request is
        // made.
        server = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 300 rounds. Each round runs every task queued on the main looper without
     * moving its clock, then sleeps 10 ms so background requests can answer. The final assert
     * calls the condition once more.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Looks at top-level fragments and then at one level of their children (where pager pages
     * sit), returning the first instance of the type, or null if none is found. Deeper nesting is
     * not searched.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        return null;
    }

    public static int rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // The root must contain recycler_view with an adapter already set.
        return list.getAdapter().getItemCount();
    }

    public static OZChannelActivity openChannel(String id) {
        // getChannelById fetches the channel from the server before the screen is built.
        return channelScreen(OZAPI2.getChannelById(id)).get();
    }

    public static ActivityController<OZChannelActivity> channelScreen(Channel channel) {
        // The channel goes into the singleton as well as into the CHANNEL extra, so both hold the
        // same channel.
        OZDataSingleton2.getInstance().setChannel(channel);
        return Robolectric.buildActivity(OZChannelActivity.class, new Intent().putExtra("CHANNEL", channel)).setup();
    }

    static void signIn(String email, String password) {
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken(email, password));
        OZDataSingleton2.getInstance().setIsAnonymous(false);
        // Reloads the user for the new token, so screens built afterwards see a signed-in user.
        OZAPI2.authenticateUser();
    }

    @Test
    public void portalListsSportClubsAndOpensTheTappedOne() throws Exception {
        final Activity portal = Robolectric.buildActivity(OZPortalActivity.class).setup().get();
        final ListView list = portal.findViewById(android.R.id.list);
        // Waits until more than one row besides the footers exists, i.e. at least two clubs.
        await(() -> list.getAdapter().getCount() > 1 + list.getFooterViewsCount());
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // getView with a null convertView builds a fresh row, independent of the ListView's own
        // layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Taekwondo Club", ((TextView) row.findViewById(R.id.channel_deck_title)).getText().toString());
        row.findViewById(R.id.channel_deck).performClick();
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(OZChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CLUB, ((Channel) next.getParcelableExtra("CHANNEL")).getId());
    }

    @Test
    public void channelOpensOnItsHomeFeedWithNowPlayingUpcomingRecentVideosAndPosts() throws Exception {
        final OZChannelActivity activity = openChannel(CLUB);
        // Polls until the feed fragment exists and has rows, since the pager creates its page
        // before the data arrives.
        await(() -> fragment(activity, com.oz.mobile.ui.list.OZChannelFeedListView.class) != null
                && rows(fragment(activity, com.oz.mobile.ui.list.OZChannelFeedListView.class).getView()) > 0);
        View feed = fragment(activity, com.oz.mobile.ui.list.OZChannelFeedListView.class).getView();
        // s-2 now, s-3 upcoming, one recently added row for v-1..v-3, post p-1
        assertEquals(4, rows(feed));
        // first run: the tutorial overlay
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_tutorial_root).getVisibility());
    }

    /**
     * A channel whose videos come in a known default order, used to test sorting.
     */
    static final String STUDIO = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e03";

    /** The titles of the video cards of a Browse or episode list, in order. */
    static String videoTitles(View page) {
        // The adapter can be null before the list is filled, and the loop then returns an empty
        // string.
        ListAdapter adapter = ((ListView) page.findViewById(android.R.id.list)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are not video objects, or that hold no video (such as a season card), are
            // skipped; each title is followed by ";".
            if (item instanceof CombinedVideoObject && ((CombinedVideoObject) item).getVideo() != null) {
                titles.append(((CombinedVideoObject) item).getVideo().getTitle()).append(";");
            }
        }
        return titles.toString();
    }

    @Test
    public void browseSendsTheChosenOrderingAndMarksCards() throws Exception {
        final OZChannelActivity activity = openChannel(STUDIO);
        await(() -> videoTitles(fragment(activity, OZChannelVideosListView.class).getView()).length() > 0);
        final View browse = fragment(activity, OZChannelVideosListView.class).getView();
        // This is the server's default order.
        assertEquals("Coming soon;The long road;Aikido basics;", videoTitles(browse));
        browse.findViewById(R.id.fab_order_alphabetical).performClick();
        // The alphabetical button sends a new request, so the check polls until the first title
        // changes.
        await(() -> videoTitles(browse).startsWith("Aikido"));
        assertEquals("Aikido basics;Coming soon;The long road;", videoTitles(browse));
        // anonymous: the channel does not let play, so a playable video shows no play icon
        ListView list = browse.findViewById(android.R.id.list);
        // Position getHeaderViewsCount() is the first card after the header rows.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(row.findViewById(R.id.play_button).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aTapOnAPlayableBrowseCardOpensThePlayerOnTheServersStream() throws Exception {
        Intent next = tapLiveCard("ben@example.com", "secret456"); // holds the club's pass
        assertEquals(OZPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The stream URL is the server's HLS master playlist for v-3, with a t query parameter.
        assertTrue(next.getStringExtra("STREAM_URL").startsWith(server.url() + "/hls/video/v-3/master.m3u8?t="));
    }

    @Test
    public void aTapOnARefusedCardOpensThePlayerNotPlayable() throws Exception {
        Intent next = tapLiveCard("ana@example.com", "secret123"); // no pass: the server refuses the stream
        assertEquals(OZPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The default of true in the lookup means false must have been put into the intent
        // explicitly.
        assertFalse(next.getBooleanExtra("PLAYABLE_VIDEO", true));
        assertNull(next.getStringExtra("STREAM_URL"));
    }

    private Intent tapLiveCard(String email, String password) throws Exception {
        signIn(email, password);
        final OZChannelActivity activity = openChannel(CLUB);
        await(() -> videoTitles(fragment(activity, OZChannelVideosListView.class).getView()).length() > 0);
        ListView list = fragment(activity, OZChannelVideosListView.class).getView().findViewById(android.R.id.list);
        // the season's card, then the live video's
        View card = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("Live: club night", ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        card.findViewById(R.id.card).performClick();
        // the playback thread resolves the stream, then the app opens the player
        final ShadowApplication app = shadowOf(activity.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Test
    public void browseMarksGeoBlockedVideosWithALock() throws Exception {
        // A third channel, whose first Browse card is the geo-blocked video.
        final OZChannelActivity activity = openChannel("7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e02");
        await(() -> videoTitles(fragment(activity, OZChannelVideosListView.class).getView()).length() > 0);
        ListView list = fragment(activity, OZChannelVideosListView.class).getView().findViewById(android.R.id.list);
        ImageView play = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.play_button);
        // getCreatedFromResId shows which drawable resource the play icon was made from.
        assertEquals(R.drawable.small_geolock, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scheduleShowsFiveDaysFromYesterdayAndTodaysSlots() throws Exception {
        final OZChannelActivity activity = openChannel(CLUB);
        // More than one row, because row 0 is the padding row above the slots.
        await(() -> rows(fragment(activity, OZChannelScheduleListView.class).getView()) > 1);
        View schedule = fragment(activity, OZChannelScheduleListView.class).getView();
        RecyclerView days = schedule.findViewById(R.id.schedule_days);
        // Five days, from yesterday onward, so today is at position 1.
        assertEquals(5, days.getAdapter().getItemCount());
        View today = days.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.schedule_today),
                ((TextView) today.findViewById(R.id.schedule_day_subtitle)).getText().toString());
        // s-2 started ten minutes ago: today, under the padding row
        assertTrue(rows(schedule) >= 2);
    }

    /** The channel's schedule tab once its first day has loaded. */
    static View schedule(final OZChannelActivity activity) throws Exception {
        // The loading indicator becoming GONE marks that the first day has arrived; the fragment
        // may be null until its page is created.
        await(() -> fragment(activity, OZChannelScheduleListView.class) != null
                && fragment(activity, OZChannelScheduleListView.class).getView()
                        .findViewById(R.id.info_loading_indicator).getVisibility() == View.GONE);
        return fragment(activity, OZChannelScheduleListView.class).getView();
    }

    /** A slot as the API sends it, flagged by meta; a null title gives a slot without a video. */
    static Slot slot(String id, String meta, String title) throws JSONException {
        // The fields are a fixed id and type, a fixed start time, the given meta flag set to true,
        // and an empty stream URL.
        JSONObject json = new JSONObject().put("id", id).put("type", "linear")
                .put("startTime", "2024-05-01T18:00:00.000Z").put("meta", new JSONObject().put(meta, true))
                .put("links", new JSONObject().put("streamUrl", ""));
        if (title != null) {
            json.put("video", new JSONObject().put("title", title));
        }
        // parse is called with false, as for a slot that comes straight from the API.
        return new Slot().parse(json, false);
    }

    static void layOut(View view, int width, int height) {
        // Exact specs fix the size, and the layout call after measuring makes a RecyclerView
        // create view holders for the visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void scheduleShowsSlotsWithoutAVideo() throws Exception {
        RecyclerView list = schedule(openChannel(CLUB)).findViewById(R.id.recycler_view);
        ((OZScheduleAdapter) list.getAdapter()).loadData(new ArrayList<>(Arrays.asList(
                slot("a", "isNowPlaying", null), slot("b", "isNextUp", null), slot("c", "isLive", null))));
        // 4000 px is tall enough to lay out all three slot rows.
        layOut(list, 480, 4000);
        // Position 1 is slot a, the one now playing; without a video its footer shows the off-air
        // text.
        TextView onAir = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_now_playing_footer_title);
        assertEquals(list.getContext().getString(R.string.off_air), onAir.getText().toString());
        // Position 3 having a holder shows that every slot without a video still gets a row.
        assertTrue(list.findViewHolderForAdapterPosition(3) != null);
    }

    @Test
    public void scheduleChangesReachTheSlotRowsBelowThePaddingRow() throws Exception {
        OZScheduleAdapter adapter = (OZScheduleAdapter) ((RecyclerView) schedule(openChannel(CLUB))
                .findViewById(R.id.recycler_view)).getAdapter();
        // After loading, row 0 is the padding row, a is row 1 and b is row 2.
        adapter.loadData(new ArrayList<>(Arrays.asList(slot("a", "isNowPlaying", "A"), slot("b", "isNextUp", "B"))));
        final List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                // Each changed position is recorded on its own, so the exact rows that were
                // updated can be compared.
                for (int i = start; i < start + count; i++) changes.add("changed " + i);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add(count + " inserted at " + start);
            }
        });
        // a goes off air and b on; then an earlier slot is put before them
        adapter.updateNowPlayingSlot(slot("a", "isLive", "A"), slot("b", "isNowPlaying", "B"));
        // A Slots holding one slot z, given as the earlier data.
        Slots earlier = new Slots();
        earlier.getSlots().add(slot("z", "isLive", "Z"));
        // Earlier slots are put in at row 1, directly below the padding row and above a.
        adapter.updatePrevData(earlier);
        // Expected order: a's row (1) and b's row (2) change first, then one row is inserted at 1.
        assertEquals("[changed 1, changed 2, 1 inserted at 1]", changes.toString());
    }

    /**
     * The dy of each schedule-update event seen while this test is registered on the app's event
     * bus.
     */
    private final List<Integer> scheduleRequests = new ArrayList<>();

    @Subscribe
    public void onEvent(OZUpdateScheduleListEvent event) {
        // Recording dy shows which scroll asked for more slots.
        scheduleRequests.add(event.getDy());
    }

    @Test
    public void scheduleAsksForEarlierSlotsOnlyOnAnUpwardScroll() throws Exception {
        RecyclerView list = schedule(openChannel(CLUB)).findViewById(R.id.recycler_view);
        ArrayList<Slot> day = new ArrayList<>();
        // Forty slots make the list much longer than an 800 px view, so the end is far away.
        for (int i = 0; i < 40; i++) day.add(slot("s" + i, "isLive", "Slot " + i));
        ((OZScheduleAdapter) list.getAdapter()).loadData(day);
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        // The scroll is set before layout, so the first layout starts at row 3, near the top.
        layoutManager.scrollToPositionWithOffset(3, 0);
        layOut(list, 480, 800);
        assertEquals(3, layoutManager.findFirstVisibleItemPosition());

        // near the top, far from the end: a slow scroll down asks for nothing, one up for the day before
        OZScheduleScrollListener listener = new OZScheduleScrollListener(layoutManager);
        // The test is registered only around the two scroll calls, so other events are not
        // recorded and the test instance is not left on the app's bus.
        OZApp.get().getEventBus().register(this);
        listener.onScrolled(list, 0, 4);
        listener.onScrolled(list, 0, -4);
        OZApp.get().getEventBus().unregister(this);
        // Only the upward dy of -4 produced a request.
        assertEquals(Arrays.asList(-4), scheduleRequests);
    }

    @Test
    public void dayStripSkipsADayOutOfView() throws Exception {
        RecyclerView days = schedule(openChannel(CLUB)).findViewById(R.id.schedule_days);
        // a strip two days wide, showing the last two
        ((LinearLayoutManager) days.getLayoutManager()).scrollToPositionWithOffset(3, 0);
        // A width of two day cells (taken from the first cell) shows days 3 and 4.
        layOut(days, 2 * days.getChildAt(0).getWidth(), days.getHeight());
        assertEquals(3, ((LinearLayoutManager) days.getLayoutManager()).findFirstVisibleItemPosition());

        ((OZScheduleDayFilterAdapter) days.getAdapter()).updateSelectedDay(0);
        View shown = days.findViewHolderForAdapterPosition(3).itemView;
        // The visible day's header is INVISIBLE, not GONE, so its cell keeps its space.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.schedule_day_header).getVisibility());
    }

    @Test
    public void newsAndSearchTabsListPostsAndMatchingHashtags() throws Exception {
        final OZChannelActivity activity = openChannel(CLUB);
        await(() -> rows(fragment(activity, OZChannelNewsListView.class).getView()) > 0);
        // The news tab shows one post.
        assertEquals(1, rows(fragment(activity, OZChannelNewsListView.class).getView()));

        final View search = fragment(activity, OZChannelSearchFragment.class).getView();
        EditText field = search.findViewById(R.id.search_field);
        // A leading space and "#" are typed; the query that is stored is "T" (see below).
        field.setText(" #T");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView hashtags = search.findViewById(android.R.id.list);
        await(() -> hashtags.getAdapter().getCount() > 0);
        assertEquals(2, hashtags.getAdapter().getCount());
        assertEquals("T", OZDataStore.getSearchQuery());
        // The layout creates the list's child views, so later rows can be reached with getChildAt.
        layOut(hashtags);

        // narrowed on the same list: the next layout reuses the rows
        field.setText("#ta");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "#ta" leaves one of the two hashtags.
        await(() -> hashtags.getAdapter().getCount() == 1);
        layOut(hashtags);
        // getChildAt(0) works only after the second layout above.
        TextView row = hashtags.getChildAt(0).findViewById(R.id.hashtag_title);
        assertEquals("#taekwondo", row.getText().toString());
        hashtags.getChildAt(0).findViewById(R.id.hashtag_deck).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OZHashtagActivity.class.getName(), next.getComponent().getClassName());
        // The hashtag is passed on without its "#".
        assertEquals("taekwondo", next.getStringExtra("HASHTAG"));
    }

    static void layOut(View view) {
        // The default size used for the hashtag list.
        layOut(view, 480, 800);
    }

    @Test
    public void signedInSidebarSwitchesClubsListsNotificationsAndOpensSettings() throws Exception {
        // A signed-in user is needed for the club list and the notification list.
        signIn("ana@example.com", "secret123");
        final OZChannelActivity activity = openChannel(CLUB);
        final ListView clubs = fragment(activity, OZClubListView.class).getView().findViewById(android.R.id.list);
        // The sidebar lists two clubs besides its footer rows.
        await(() -> clubs.getAdapter().getCount() - clubs.getFooterViewsCount() == 2);
        // The activity list shows two notifications.
        await(() -> rows(fragment(activity, OZActivityListView.class).getView()) == 2);

        // Row 1 is the second club, and tapping it switches the current channel.
        clubs.getAdapter().getView(1, null, clubs).findViewById(R.id.channel_deck).performClick();
        // Idling runs the switch that the tap posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dojang TV", OZDataSingleton2.getInstance().getChannel().getName());

        activity.findViewById(R.id.footer_settings).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OZSidebarActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity settings = Robolectric.buildActivity(OZSidebarActivity.class, next).setup().get();
        // Settings open inside the sidebar screen, under this fragment tag.
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("OZUserSettingsFragment") != null);

        // Settings → About: the about page of the club that is open
        settings.findViewById(R.id.settings_about).performClick();
        next = shadowOf(settings).getNextStartedActivity();
        // About is opened for the club that was switched to, not the first one.
        assertEquals(OZChannelInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(OZChannelInfoActivity.class, next).setup().get();
        assertEquals("Dojang TV", ((TextView) about.findViewById(R.id.channel_info_title)).getText().toString());
        assertEquals("Watch for free", ((TextView) about.findViewById(R.id.channel_info_text)).getText().toString());
        assertEquals("Free training videos.", ((TextView) about.findViewById(R.id.video_details_text)).getText().toString());
    }

    /** Detaches and attaches the fragment, as a pager does with a page it keeps; the rows of its new list. */
    static int rowsOfRecreatedView(Fragment fragment) {
        // commitNow detaches right away, which destroys the fragment's view but keeps the
        // fragment.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Attaching again builds a new view, whose list has to be filled from the data the
        // fragment kept.
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The footer rows are left out of the count.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void clubListsFillTheirRecreatedView() throws Exception {
        final FragmentActivity portal = Robolectric.buildActivity(OZPortalActivity.class).setup().get();
        final ListView sport = portal.findViewById(android.R.id.list);
        await(() -> sport.getAdapter().getCount() > sport.getFooterViewsCount());
        // The portal's list of two clubs survives being rebuilt.
        assertEquals(2, rowsOfRecreatedView(fragment(portal, OZPortalClubListView.class)));

        signIn("ana@example.com", "secret123");
        final OZChannelActivity activity = openChannel(CLUB);
        final ListView clubs = fragment(activity, OZClubListView.class).getView().findViewById(android.R.id.list);
        await(() -> clubs.getAdapter().getCount() - clubs.getFooterViewsCount() == 2);
        assertEquals(2, rowsOfRecreatedView(fragment(activity, OZClubListView.class)));
    }

    @Test
    public void aRestoredClubListShowsOnlyTheClubsTheAppOffers() throws Exception {
        signIn("ana@example.com", "secret123");
        // The user now also follows this channel on the server, though the app's channel list does
        // not include it.
        server.follow("ana@example.com", STUDIO); // not in the app's channel list
        final OZChannelActivity activity = openChannel(CLUB);
        final ListView clubs = fragment(activity, OZClubListView.class).getView().findViewById(android.R.id.list);
        await(() -> clubs.getAdapter().getCount() - clubs.getFooterViewsCount() == 2);

        // restored from its saved state, as a state-keeping pager brings a page back
        FragmentManager manager = activity.getSupportFragmentManager();
        OZClubListView restored = new OZClubListView();
        // The new instance gets only the saved state of the live list, as a pager does when it
        // brings a page back.
        restored.setInitialSavedState(manager.saveFragmentInstanceState(fragment(activity, OZClubListView.class)));
        // Added to the activity's content view, so the restored fragment creates its view at once.
        manager.beginTransaction().add(android.R.id.content, restored).commitNow();
        ListView list = restored.getView().findViewById(android.R.id.list);
        // Two clubs, not three: the followed channel outside the app's list is left out.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void aboutRecentVideosAndEpisodesShowTheChannelsContent() throws Exception {
        Channel channel = OZAPI2.getChannelById(CLUB);
        OZDataSingleton2.getInstance().setChannel(channel);
        // The about screen is built with no intent, so it has to take the channel from the
        // singleton.
        Activity about = Robolectric.buildActivity(OZChannelInfoActivity.class).setup().get();
        assertEquals("Taekwondo Club", ((TextView) about.findViewById(R.id.channel_info_title)).getText().toString());

        final FragmentActivity recent = Robolectric.buildActivity(OZRecentVideosActivity.class,
                new Intent().putExtra("CHANNEL", channel)).setup().get();
        await(() -> rows(fragment(recent, OZRecentVideosFragment.class).getView()) > 0);
        // Three recent videos.
        assertEquals(3, rows(fragment(recent, OZRecentVideosFragment.class).getView()));

        // The first collection from the channel's collections link is the season used below.
        Collection season = OZAPI2.getCombinedVideosUsingUrl(channel.getLinks().getVideosCollections()).getObjects().get(0).getCollection();
        final FragmentActivity series = Robolectric.buildActivity(OZSeriesActivity.class,
                new Intent().putExtra("CHANNEL", channel).putExtra("COLLECTION", season)).setup().get();
        await(() -> videoTitles(fragment(series, OZSeriesEpisodesListView.class).getView()).length() > 0);
        View episodes = fragment(series, OZSeriesEpisodesListView.class).getView();
        // The episode order from the server.
        assertEquals("Round one;The final;", videoTitles(episodes));
        // each episode card: the series' name over the episode's own title
        ListView list = episodes.findViewById(android.R.id.list);
        // +1 skips the first episode card.
        View card = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("Season 2024", ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        assertEquals("The final", ((TextView) card.findViewById(R.id.card_sub_title)).getText().toString());
    }

    @Test
    public void hashtagProfileAndCommentScreensShowTheirLists() throws Exception {
        final FragmentActivity hashtag = Robolectric.buildActivity(OZHashtagActivity.class,
                new Intent().putExtra("HASHTAG", "taekwondo")).setup().get();
        await(() -> rows(fragment(hashtag, OZHashtagListView.class).getView()) > 0);
        assertEquals(1, rows(fragment(hashtag, OZHashtagListView.class).getView()));

        signIn("ana@example.com", "secret123");
        // The profile is given the signed-in user under USER.
        Activity profile = Robolectric.buildActivity(OZProfileActivity.class,
                new Intent().putExtra("USER", OZDataSingleton2.getInstance().getUser())).setup().get();
        // The toolbar shows the username with an "@" in front.
        assertEquals("@ana", ((TextView) profile.findViewById(R.id.toolbar_title)).getText().toString());

        // Index 1 of v-1's moments is the one with a caption and two comments.
        Moment moment = OZAPI2.getMomentsUsingUrl(server.url() + "/videos/v-1/moments").getMoments().get(1);
        assertEquals("What a kick #taekwondo", moment.getCaption());
        final FragmentActivity comments = Robolectric.buildActivity(OZCommentActivity.class,
                new Intent().putExtra("SOCIAL_OBJECT", moment)).setup().get();
        await(() -> rows(fragment(comments, OZCommentListView.class).getView()) > 0);
        // the moment's card, then its two comments
        assertEquals(3, rows(fragment(comments, OZCommentListView.class).getView()));
    }

    @Test
    public void channelScreenRecreatedAfterHidingTheScheduleShowsItsFourTabs() {
        ActivityController<OZChannelActivity> screen = channelScreen(OZAPI2.getChannelById(CLUB));
        // Hiding the schedule before recreating removes one tab.
        screen.get().hideUpcoming();
        // After recreation, the pager must still have the shorter tab list.
        screen.recreate();
        ViewPager pager = screen.get().findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Search is the last of the four tabs, at index 3.
        assertEquals("Search", pager.getAdapter().getPageTitle(3));
    }

    @Test
    public void recreatedStandingsTabStillShowsTheChannelsStatsPage() throws Exception {
        Parcel parcel = Parcel.obtain();
        // The channel is written to a parcel whose first item is a string holding its JSON.
        OZAPI2.getChannelById(CLUB).writeToParcel(parcel, 0);
        // Resetting the position is needed before reading back what was written.
        parcel.setDataPosition(0);
        String stats = server.url() + "/stats/club";
        // A stats URL is added to that JSON and parsed back, so the channel carries a stats page.
        Channel channel = new Channel().parse(new JSONObject(parcel.readString()).put("statsUrl", stats), false);
        ActivityController<OZChannelActivity> screen = channelScreen(channel);
        screen.get().hideUpcoming();
        screen.recreate();
        // Idling lets the recreated stats page start loading its URL.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = fragment(screen.get(), OZChannelStatsFragment.class).getView().findViewById(R.id.stats_web_view);
        // The recreated stats tab must load the channel's own stats URL.
        assertEquals(stats, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void recentVideosRecreatedKeepOneList() {
        ActivityController<OZRecentVideosActivity> recent = Robolectric.buildActivity(OZRecentVideosActivity.class,
                new Intent().putExtra("CHANNEL", OZAPI2.getChannelById(CLUB))).setup();
        // Recreation restores the fragment from saved state; the activity must not add a second
        // one.
        recent.recreate();
        int lists = 0;
        for (Fragment f : recent.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof OZRecentVideosFragment) lists++;
        }
        assertEquals(1, lists);
    }

    @Test
    public void pullingRecentVideosWithoutAChannelEndsOnTheEmptyList() throws Exception {
        // No CHANNEL extra is passed, so there is no channel to load from.
        FragmentActivity recent = Robolectric.buildActivity(OZRecentVideosActivity.class).setup().get();
        View list = fragment(recent, OZRecentVideosFragment.class).getView();
        fragment(recent, OZRecentVideosFragment.class).onRefresh(); // what the pull gesture calls
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_container);
        // The refresh must end even with no channel.
        await(() -> !swipe.isRefreshing());
        // The empty view is shown when no rows have arrived.
        assertEquals(View.VISIBLE, list.findViewById(R.id.cards_empty).getVisibility());
    }

    @Test
    public void closingTheAboutScreenReleasesItsShowcasePlayer() throws Exception {
        OZDataSingleton2.getInstance().setChannel(OZAPI2.getChannelById(CLUB));
        ActivityController<OZChannelInfoActivity> about = Robolectric.buildActivity(OZChannelInfoActivity.class).setup();
        PlayerView player = about.get().findViewById(R.id.player_view_about);
        // The playback thread is taken from ExoPlayer's playback looper while the screen is open.
        Thread playback = ((ExoPlayer) player.getPlayer()).getPlaybackLooper().getThread();
        // The screen runs through pause, stop and destroy, as when it is closed.
        about.pause().stop().destroy();
        // Waits up to 5 s, since the thread may take a moment to end after the player is released.
        playback.join(5000);
        // A live thread would mean the player was not released when the screen closed.
        assertFalse(playback.isAlive());
    }
}
