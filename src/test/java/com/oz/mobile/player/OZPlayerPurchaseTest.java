/*
 * Runs the player's in-app purchase paywall for video v-2 against the stub API server, with the
 * store billing client replaced by ShadowPlayStore. Setup signs in, opens the player and waits
 * until the paywall shows. Each test then taps the middle row of the products dialog and checks
 * the result in three places: the paywall and player views, the analytics events logged since
 * setup, and the user's purchased videos as the server reports them. ShadowPlayStore's static
 * fields steer the store's answer and count how often billing was launched; the server's accepted
 * token and queued purchases steer the back end.
 */
package com.oz.mobile.player;

import static com.oz.mobile.util.billing.PurchaseTestSupport.CLUB;
import static com.oz.mobile.util.billing.PurchaseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Buying access from the player's paywall for the unbought video "The final". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayStore.class)
public class OZPlayerPurchaseTest {
    private OZApiServer server;
    private Activity player;
    /**
     * Size of the analytics event list before the player opened, so logged() skips any events that
     * were already there.
     */
    private int eventsBefore;

    @Before
    public void openPaywall() throws Exception {
        // The returned server is stopped in stop() after every test.
        server = PurchaseTestSupport.startSignedIn();
        // This is read before the activity is built, so events that the player logs while starting
        // count as this test's.
        eventsBefore = FirebaseAnalytics.getInstance(null).getLoggedEvents().size();
        // The player gets the video, fetched from the server by URL, and the channel under the
        // keys VIDEO and CHANNEL.
        Intent intent = new Intent().putExtra("VIDEO", OZAPI2.getSingleVideoUsingUrl(server.url() + "/videos/v-2"))
                .putExtra("CHANNEL", OZAPI2.getChannelById(CLUB));
        player = Robolectric.buildActivity(OZPlayerActivity.class, intent).setup().get();
        // Every test relies on the paywall layout rl_iap being visible when it begins.
        waitFor(() -> player.findViewById(R.id.rl_iap).getVisibility() == View.VISIBLE);
    }

    @After
    public void stop() {
        server.stop();
    }

    private View access() {
        return player.findViewById(R.id.rl_iap_get_access);
    }

    /** Whether this test logged the analytics event. */
    private boolean logged(String event) {
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(player).getLoggedEvents();
        // Only the tail added since setup is scanned: with 5 events at setup and 7 now, indices 5
        // and 6 are checked.
        for (FirebaseAnalytics.LoggedEvent e : events.subList(eventsBefore, events.size())) {
            if (e.name.equals(event)) return true;
        }
        return false;
    }

    /** Taps the paywall, checks the dialog lists the server's products with Google prices, and returns it. */
    private IapProductsDialogFragment openProducts() throws Exception {
        access().performClick();
        // The dialog is added asynchronously under the tag "iap_products", so its lookup is polled
        // before the cast below.
        waitFor(() -> player.getFragmentManager().findFragmentByTag("iap_products") != null);
        IapProductsDialogFragment dialog = (IapProductsDialogFragment) player.getFragmentManager().findFragmentByTag("iap_products");
        RecyclerView products = dialog.getDialog().findViewById(R.id.rv_iap);
        // Three rows are expected, and row 1 is the video "The final"; its price must be
        // ShadowPlayStore.PRICE, so the price shown comes from the store.
        waitFor(() -> products.getChildCount() == 3);
        assertEquals("The final", ((TextView) products.getChildAt(1).findViewById(R.id.list_item_iap_tv_title)).getText().toString());
        assertEquals(ShadowPlayStore.PRICE, ((TextView) products.getChildAt(1).findViewById(R.id.list_item_iap_tv_price)).getText().toString());
        return dialog;
    }

    private void buyTheFinal() throws Exception {
        RecyclerView products = openProducts().getDialog().findViewById(R.id.rv_iap);
        // Clicks the same middle row that openProducts() checked.
        products.getChildAt(1).performClick();
    }

    private boolean ownsTheFinal() {
        // Reloading the user first makes the purchased list reflect the server rather than an
        // earlier copy.
        OZAPI2.authenticateUser();
        return OZDataSingleton2.getInstance().getUser().getPurchasedVideos().contains("v-2");
    }

    @Test
    public void unpaidPurchaseEndsWithoutAccess() throws Exception {
        buyTheFinal();
        // One launch shows that billing was started; the access button becoming enabled again
        // shows that the flow ended without a grant.
        waitFor(() -> ShadowPlayStore.launches == 1 && access().isEnabled());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_iap).getVisibility());
        assertFalse(logged("order_completed"));
        assertFalse(ownsTheFinal());
    }

    @Test
    public void paidPurchaseIsVerifiedAndPlaybackGranted() throws Exception {
        ShadowPlayStore.paid = true;
        ShadowPlayStore.subscription = false;
        // The server accepts only this token, which the shadow store returns for a paid purchase.
        server.acceptPurchaseToken(ShadowPlayStore.TOKEN);
        buyTheFinal();
        // The player view becoming visible is the sign that playback was granted.
        waitFor(() -> player.findViewById(R.id.player_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.rl_iap).getVisibility());
        assertTrue(logged("order_completed"));
        assertTrue(ownsTheFinal());
    }

    @Test
    public void pendingPurchaseIsNotSentToGooglePlay() throws Exception {
        // Queuing the same product on the server first (answered with 201) makes the app's own
        // purchase find it pending.
        assertEquals(201, (int) OZAPI2.postQueuePurchase(CLUB, "video_v2", "single", "v-2", null));
        buyTheFinal();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(player.getString(R.string.purchase_pending_state), message.getText().toString());
        // The pending notice must appear before any billing launch, so the count stays 0.
        assertEquals(0, ShadowPlayStore.launches);
    }

    @Test
    public void failedQueueOrCancelLaunchesNoPurchase() throws Exception {
        // button2 is the dialog's negative button, so this closes the dialog without buying.
        openProducts().getDialog().findViewById(android.R.id.button2).performClick();
        waitFor(access()::isEnabled);
        // The server will not accept this access token, so the queue request fails and the
        // purchase stops before the store.
        OZDataSingleton2.getInstance().setAccessToken("expired");
        buyTheFinal();
        waitFor(access()::isEnabled);
        // Neither the cancel nor the failed queue may launch billing.
        assertEquals(0, ShadowPlayStore.launches);
    }
}
