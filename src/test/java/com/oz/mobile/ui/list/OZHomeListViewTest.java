package com.oz.mobile.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;
import com.oz.mobile.ui.MainScreenTestBase;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.ui.list.adapters.OZHomeFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZHomeListAdapter;
import com.oz.mobile.util.featureFlags.OZFeaturesFeatureFlagsContainter;
import com.oz.stubs.RolloutConfigServer;

import io.rollout.client.Core;
import io.rollout.networking.URLBuilder;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OZHomeListViewTest extends MainScreenTestBase {

    private static Fragment home() {
        return Robolectric.setupActivity(OZMainActivity.class).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theFlagPicksTheAdapterAndTheFeedListsTheServersMoments() throws Exception {
        OZFeaturesFeatureFlagsContainter features = OZFeaturesFeatureFlagsContainter.getInstance();
        RolloutConfigServer flags = RolloutConfigServer.withDefaultConfiguration();
        flags.start(0);
        String flagServer = System.setProperty(URLBuilder.SERVER_URL_PROPERTY, flags.url());
        try {
            // The flag server's configuration turns the new feed off on Android.
            Core.getInstance().getClient().setup(false);
            await(() -> !features.newAndroidFeed.isEnabled());
            ListView list = home().getView().findViewById(android.R.id.list);
            await(() -> list.getChildCount() == 2);
            assertTrue(list.getAdapter() instanceof OZHomeListAdapter);
            assertEquals("Clean block #defence",
                    ((TextView) list.getChildAt(0).findViewById(R.id.footer_caption_text)).getText().toString());

            // Without an experiment naming it, the flag has its default: the new feed.
            String configuration = new String(RolloutConfigServer.class.getResourceAsStream("/rollout/configuration.json")
                    .readAllBytes(), StandardCharsets.UTF_8);
            flags.setConfiguration(configuration.replace("features.newAndroidFeed", "features.retired"));
            Core.getInstance().getClient().setup(false);
            await(features.newAndroidFeed::isEnabled);
            RecyclerView feed = home().getView().findViewById(R.id.home_feed);
            await(() -> feed.getAdapter().getItemCount() == 2);
            assertTrue(feed.getAdapter() instanceof OZHomeFeedAdapter);
        } finally {
            flags.stop();
            System.setProperty(URLBuilder.SERVER_URL_PROPERTY, flagServer);
        }
    }
}
