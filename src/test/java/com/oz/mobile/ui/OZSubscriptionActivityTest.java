package com.oz.mobile.ui;

import static com.oz.mobile.util.billing.PurchaseTestSupport.CLUB;
import static com.oz.mobile.util.billing.PurchaseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.mobile.util.billing.PurchaseTestSupport;
import com.oz.mobile.util.billing.ShadowPlayStore;
import com.oz.stubs.OZApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J33: subscribing to a channel from its plans. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayStore.class)
public class OZSubscriptionActivityTest {
    private OZApiServer server;

    @Before
    public void start() throws Exception {
        server = PurchaseTestSupport.startSignedIn();
        ShadowPlayStore.subscription = true;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the club's plans, checks the one plan and its Google price, and buys it. */
    private OZSubscriptionActivity buyClubPass() throws Exception {
        Intent intent = new Intent().putExtra("CHANNEL", OZAPI2.getChannelById(CLUB));
        OZSubscriptionActivity activity = Robolectric.buildActivity(OZSubscriptionActivity.class, intent).setup().get();
        RecyclerView plans = activity.findViewById(R.id.rv_iap);
        waitFor(() -> plans.getChildCount() > 0);
        assertEquals(1, plans.getChildCount());
        assertEquals("Club pass", ((TextView) plans.getChildAt(0).findViewById(R.id.list_item_iap_tv_title)).getText().toString());
        assertEquals(ShadowPlayStore.PRICE, ((TextView) plans.getChildAt(0).findViewById(R.id.list_item_iap_tv_price)).getText().toString());
        plans.getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void unpaidPurchaseLeavesTheChannelUnbought() throws Exception {
        OZSubscriptionActivity activity = buyClubPass();
        waitFor(() -> activity.getString(R.string.purchase_popup_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        OZAPI2.authenticateUser();
        assertFalse(OZDataSingleton2.getInstance().getUser().getPurchasedChannels().contains(CLUB));
    }

    @Test
    public void paidPurchaseIsVerifiedAndTheUserOwnsTheChannel() throws Exception {
        ShadowPlayStore.paid = true;
        server.acceptPurchaseToken(ShadowPlayStore.TOKEN);
        OZSubscriptionActivity activity = buyClubPass();
        waitFor(activity::isFinishing);
        assertTrue(OZDataSingleton2.getInstance().getUser().getPurchasedChannels().contains(CLUB));
    }
}
