package com.oz.mobile.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.mobile.ui.MainScreenTestBase;
import com.oz.mobile.ui.OZMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's moment cards on the profile page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OZProfileListViewTest extends MainScreenTestBase {

    private OZMainActivity activity;

    /** The card of the user's one moment, once loaded. */
    private View card() throws Exception {
        activity = Robolectric.setupActivity(OZMainActivity.class);
        Fragment profile = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OZProfileListView) profile = fragment;
        }
        ListView list = profile.getView().findViewById(android.R.id.list);
        await(() -> list.getChildCount() == 3);
        assertEquals("Ana Kim", ((TextView) list.findViewById(R.id.profile_name)).getText().toString());
        return list.getChildAt(2);
    }

    private static int serverLikes() {
        return OZAPI2.getUserMoments("u-1").getMoments().get(0).getMeta().getNumberOfLikes();
    }

    @Test
    public void likeAndUnlikeChangeTheServersCount() throws Exception {
        View card = card();
        int likes = serverLikes();
        card.findViewById(R.id.like_box).performClick();
        assertEquals(String.valueOf(likes + 1), ((TextView) card.findViewById(R.id.like_text)).getText().toString());
        await(() -> serverLikes() == likes + 1);
        card.findViewById(R.id.like_box).performClick();
        await(() -> serverLikes() == likes);
    }

    @Test
    public void anonymousUserIsAskedToLogIn() throws Exception {
        View card = card();
        int likes = serverLikes();
        OZDataSingleton2.getInstance().setIsAnonymous(true);
        card.findViewById(R.id.like_box).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.toString(), hasText(popup, "You have to be logged in to do this."));
        assertEquals(likes, serverLikes());
    }

    @Test
    public void shareOpensTheShareSheetWithTheCaption() throws Exception {
        card().findViewById(R.id.share_box).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("What a kick #taekwondo"));
    }

    @Test
    public void firstMomentPlaysMutedAndTheVolumeToggles() throws Exception {
        View card = card();
        await(() -> card.findViewById(R.id.volume_button_box).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.moment_countdown_box).getVisibility());
        ImageView icon = card.findViewById(R.id.volume_button_icon);
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.volume_button_box).performClick();
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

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
