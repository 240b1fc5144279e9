/*
 * Tests the profile page of OZMainActivity, where an OZProfileListView shows the signed-in user's
 * profile rows followed by one moment card. card builds a fresh activity, finds that fragment,
 * waits for three list children and returns the third, the moment card, keeping the controller,
 * activity and list in fields for later steps. Likes are checked against the server through
 * OZAPI2.getUserMoments. show refills the wrapped adapter to check what a reused card shows for
 * moments with missing fields.
 */
package com.oz.mobile.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Moment;
import com.oz.eon.R;
import com.oz.mobile.ui.MainScreenTestBase;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.list.adapters.OZMomentListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The signed-in user's moment cards on the profile page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OZProfileListViewTest extends MainScreenTestBase {

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<OZMainActivity> main;
    private OZMainActivity activity;
    /**
     * The profile fragment's list, kept for show to refill and re-read.
     */
    private ListView list;

    /** The card of the user's one moment, once loaded. */
    private View card() throws Exception {
        main = Robolectric.buildActivity(OZMainActivity.class).setup();
        activity = main.get();
        Fragment profile = null;
        // If several OZProfileListView fragments are attached the last one wins; if none is,
        // profile stays null and the next line throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OZProfileListView) profile = fragment;
        }
        list = profile.getView().findViewById(android.R.id.list);
        // Three children: two rows above the card, and the card at index 2.
        await(() -> list.getChildCount() == 3);
        assertEquals("Ana Kim", ((TextView) list.findViewById(R.id.profile_name)).getText().toString());
        return list.getChildAt(2);
    }

    /**
     * Asks the server afresh on every call, so polling sees the server's count change.
     */
    private static int serverLikes() {
        return OZAPI2.getUserMoments("u-1").getMoments().get(0).getMeta().getNumberOfLikes();
    }

    @Test
    public void likeAndUnlikeChangeTheServersCount() throws Exception {
        View card = card();
        int likes = serverLikes();
        card.findViewById(R.id.like_box).performClick();
        // The label already shows the new count right after the tap, while the server count is
        // polled below.
        assertEquals(String.valueOf(likes + 1), ((TextView) card.findViewById(R.id.like_text)).getText().toString());
        await(() -> serverLikes() == likes + 1);
        card.findViewById(R.id.like_box).performClick();
        // The second tap takes the like back, returning the server to its starting count.
        await(() -> serverLikes() == likes);
    }

    @Test
    public void anonymousUserIsAskedToLogIn() throws Exception {
        View card = card();
        int likes = serverLikes();
        // Switching the singleton to anonymous after the card is bound makes the same tap show the
        // login popup.
        OZDataSingleton2.getInstance().setIsAnonymous(true);
        card.findViewById(R.id.like_box).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.toString(), hasText(popup, "You have to be logged in to do this."));
        // An unchanged server count shows that no like was sent.
        assertEquals(likes, serverLikes());
    }

    @Test
    public void shareOpensTheShareSheetWithTheCaption() throws Exception {
        card().findViewById(R.id.share_box).performClick();
        // The share tap starts a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // startsWith, since the shared text may go on after the caption.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("What a kick #taekwondo"));
    }

    @Test
    public void firstMomentPlaysMutedAndTheVolumeToggles() throws Exception {
        View card = card();
        // The volume control appears once playback has begun, so it is polled.
        await(() -> card.findViewById(R.id.volume_button_box).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.moment_countdown_box).getVisibility());
        ImageView icon = card.findViewById(R.id.volume_button_icon);
        // The starting icon is the silent one; one tap switches it to the sound-on icon.
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.volume_button_box).performClick();
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void avatarNameAndLogoTakeTapsAgainAfterReturning() throws Exception {
        View card = card();
        View avatar = card.findViewById(R.id.footer_user_image_container);
        View name = card.findViewById(R.id.footer_user_name);
        View logo = card.findViewById(R.id.card_logo_box);
        avatar.performClick();
        assertEquals(OZProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        name.performClick();
        assertEquals(OZProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        logo.performClick();
        assertEquals(OZChannelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the three taps none of the targets is enabled, so the resume step below has
        // something to restore.
        assertFalse(avatar.isEnabled() || name.isEnabled() || logo.isEnabled());
        // back from the profile or channel screen
        main.pause().resume();
        // Polled because the targets need only be enabled again some time after resume.
        await(() -> avatar.isEnabled() && name.isEnabled() && logo.isEnabled());
    }

    @Test
    public void aReusedCardShowsTheNextMomentsOwnLogoDetailsAndBoxes() throws Exception {
        // Fetched before card() so the original moment can be shown again at the end.
        Moment withChannel = OZAPI2.getUserMoments("u-1").getMoments().get(0);
        View card = card();
        assertEquals("The opening round.", ((TextView) card.findViewById(R.id.card_details_text)).getText().toString());

        // without a video: no logo box, no details button; a tap on the card plays nothing
        show(new Moment().parse(new JSONObject("{\"id\":\"m-8\",\"user\":{\"id\":\"u-1\"}}"), false));
        // The moment has only an id and a user, so both boxes tied to its video must be hidden on
        // the reused card.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.card_logo_box).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.card_content_box).getVisibility());
        list.getChildAt(2).findViewById(R.id.card_box).performClick();

        // no channel, and "null" for the description: the logo is hidden and no old description stays
        show(new Moment().parse(new JSONObject("{\"id\":\"m-9\",\"user\":{\"id\":\"u-1\"},"
                + "\"video\":{\"id\":\"v-9\",\"title\":\"Drills\",\"metadata\":{\"description\":\"null\"}}}"), false));
        // Child 2 is read again after each show, since a rebind may supply a different view for
        // that row.
        assertEquals("", ((TextView) list.getChildAt(2).findViewById(R.id.card_details_text)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.card_logo).getVisibility());

        // Showing the moment with a channel again brings the logo back, so hiding it did not stick
        // to the reused view.
        show(withChannel);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.card_logo).getVisibility());
    }

    /** Refills the list with the one moment, as a reload does, and waits for its card to be bound. */
    private void show(Moment moment) throws Exception {
        // The list wraps the moment adapter in a HeaderViewListAdapter for its rows above the
        // card; unwrapping gives OZMomentListAdapter.
        OZMomentListAdapter adapter = (OZMomentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ArrayList<Moment> moments = new ArrayList<>();
        moments.add(moment);
        // After the data is replaced, notifyDataSetChanged asks for a rebind, and the test waits
        // until the resulting layout pass is done.
        adapter.initData(moments, false);
        adapter.notifyDataSetChanged();
        await(() -> !list.isLayoutRequested());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
