/*
 * Drives a channel purchase end to end: a buy popup on a plain host activity opens
 * OZSubscriptionActivity, whose buy button opens the plans dialog, and picking the plan goes to
 * the store shadowed by ShadowPlayStore. The shadow's static fields choose whether the store
 * reports a paid purchase, and the stub server is told which purchase token to accept. The same
 * buyClubPass path therefore ends either with the channel unbought or with the user owning it.
 */
package com.oz.mobile.ui;

import static com.oz.mobile.util.billing.PurchaseTestSupport.CLUB;
import static com.oz.mobile.util.billing.PurchaseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZPopupWindow;
import com.oz.mobile.ui.dialogFragments.IapProductsDialogFragment;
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

/** Subscribing to a channel from its subscription screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayStore.class)
public class OZSubscriptionActivityTest {
    private OZApiServer server;
    private OZSubscriptionActivity activity;

    @Before
    public void start() throws Exception {
        server = PurchaseTestSupport.startSignedIn();
        // ShadowPlayStore keeps its configuration in static fields, so the subscription flag is
        // set before each test.
        ShadowPlayStore.subscription = true;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens the page from the channel's buy popup, taps buy, checks the dialog lists the club's one
     * plan with its Google price, and picks it.
     */
    private void buyClubPass() throws Exception {
        // A bare Activity is enough to host the popup; its shadow records the intent that the
        // popup's buy button starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow popup = new OZPopupWindow(host.getLayoutInflater(), host).showBuyChannelPopup(OZAPI2.getChannelById(CLUB));
        popup.getContentView().findViewById(R.id.btn_popup_buy).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The recorded intent is replayed into OZSubscriptionActivity, so the screen gets exactly
        // the extras the popup put in it.
        activity = Robolectric.buildActivity(OZSubscriptionActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_popup_buy).performClick();
        // The dialog sits in the framework fragment manager (getFragmentManager, not the support
        // one) and may not be there right after the click, so its tag is polled.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("iap_products") != null);
        RecyclerView plans = ((IapProductsDialogFragment) activity.getFragmentManager().findFragmentByTag("iap_products"))
                .getDialog().findViewById(R.id.rv_iap);
        // The plan rows may appear after the dialog does, so the list is polled before the
        // single-plan assertions.
        waitFor(() -> plans.getChildCount() > 0);
        assertEquals(1, plans.getChildCount());
        assertEquals("Club pass", ((TextView) plans.getChildAt(0).findViewById(R.id.list_item_iap_tv_title)).getText().toString());
        assertEquals(ShadowPlayStore.PRICE, ((TextView) plans.getChildAt(0).findViewById(R.id.list_item_iap_tv_price)).getText().toString());
        // Picking the plan hands off to the shadowed store; what follows depends on
        // ShadowPlayStore.paid.
        plans.getChildAt(0).performClick();
    }

    /**
     * Calls authenticateUser before reading the purchased channels, so the check reads the user
     * after the purchase and not the one loaded at sign-in.
     */
    private boolean ownsTheClub() {
        OZAPI2.authenticateUser();
        return OZDataSingleton2.getInstance().getUser().getPurchasedChannels().contains(CLUB);
    }

    @Test
    public void unpaidPurchaseLeavesTheChannelUnbought() throws Exception {
        buyClubPass();
        // Exactly one store launch and the buy button enabled again mark the flow as finished;
        // only then is ownership checked.
        waitFor(() -> ShadowPlayStore.launches == 1 && activity.findViewById(R.id.btn_popup_buy).isEnabled());
        assertFalse(ownsTheClub());
    }

    @Test
    public void paidPurchaseIsVerifiedAndTheUserOwnsTheChannel() throws Exception {
        // The store reports a paid purchase carrying TOKEN, and the server is set to accept that
        // same token, so verification can pass.
        ShadowPlayStore.paid = true;
        server.acceptPurchaseToken(ShadowPlayStore.TOKEN);
        buyClubPass();
        TextView price = activity.findViewById(R.id.channel_deck_price);
        // The price label switching to the subscribed string is the visible sign that verification
        // finished.
        waitFor(() -> activity.getString(R.string.channel_subscribed).equals(price.getText().toString()));
        assertTrue(ownsTheClub());
    }
}
