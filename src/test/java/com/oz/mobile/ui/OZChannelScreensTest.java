package com.oz.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.stubs.OZApiServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel screens, started as the app starts them, against the replacement API server. */
@RunWith(RobolectricTestRunner.class)
public class OZChannelScreensTest {

    static final String CLUB = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01";

    private OZApiServer server;

    @Before
    public void startServer() throws Exception {
        server = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.call());
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        return null;
    }

    static int rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount();
    }

    static OZChannelActivity openChannel(String id) {
        Channel channel = OZAPI2.getChannelById(id);
        OZDataSingleton2.getInstance().setChannel(channel);
        return Robolectric.buildActivity(OZChannelActivity.class,
                new Intent().putExtra("CHANNEL", channel)).setup().get();
    }

    static void signIn(String email) {
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken(email, "secret123"));
        OZDataSingleton2.getInstance().setIsAnonymous(false);
        OZAPI2.authenticateUser();
    }

    @Test
    public void portalListsSportClubsAndOpensTheTappedOne() throws Exception {
        final Activity portal = Robolectric.buildActivity(OZPortalActivity.class).setup().get();
        final ListView list = portal.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() > 1 + list.getFooterViewsCount());
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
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
        await(() -> fragment(activity, com.oz.mobile.ui.list.OZChannelFeedListView.class) != null
                && rows(fragment(activity, com.oz.mobile.ui.list.OZChannelFeedListView.class).getView()) > 0);
        View feed = fragment(activity, com.oz.mobile.ui.list.OZChannelFeedListView.class).getView();
        // s-2 now, s-3 upcoming, one recently added row for v-1..v-3, post p-1
        assertEquals(4, rows(feed));
        assertEquals("Taekwondo Club", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
