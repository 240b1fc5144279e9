/*
 * Holds the views of one schedule card and prepares them once, when the holder is created. It
 * looks up the header, playback area, "now playing" footer and programme details views, and
 * assigns them typefaces loaded from assets. It wires three click targets to a caller-supplied
 * OZStreamOnClickListener. The card box is sized to the full display width at a 16:9 ratio, and
 * the combined card root loses its margins. Nothing here sets text or images; the public view
 * fields are left for the code that binds data.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

public class OZScheduleViewHolder extends RecyclerView.ViewHolder {
    public TextView nowPlayingTime;
    private Context context;
    /**
     * Receives all three card taps; a null listener is accepted here and fails only when a card is
     * tapped.
     */
    private OZStreamOnClickListener listener;

    public View divider;
    public View header;
    public TextView headerTitle;
    public FrameLayout box;
    //play back details
    public LinearLayout contentBox;
    public ImageView previewImage;
    public FrameLayout cardLogoBox;
    public TextView title;
    public TextView subtitle;
    public ImageView playButton;
    public FrameLayout moreInfoBox;
    public View timeBox;
    public TextView time;
    public TextView scheduleDate;
    public TextView status;
    public TextView upperStatus;
    public ImageView statusLabel;
    //"now playing" footer
    public LinearLayout nowPlayingFooter;
    public ProgressBar nowProgressBar;
    public TextView nowStatus;
    public TextView nowPlayingTitle;
    public TextView nowPlayingSubtitle;
    public ImageView nowPlayButton;
    public RelativeLayout nowPlayingTitleBox;
    //programme details
    public FrameLayout detailsBox;
    public FrameLayout detailsLogoBox;
    public ImageView detailsLogo;
    public TextView detailsText;
    public TextView detailsTitle;
    public TextView detailsSubtitle;
    public TextView detailsEpisode;
    public TextView detailsReleaseYear;
    public TextView detailsImdbRating;
    public TextView detailsIsLive;

    /**
     * Views that get a typeface or a click listener must exist in the given view, or the
     * constructor throws; the others only leave their field null.
     */
    public OZScheduleViewHolder(View view, OZStreamOnClickListener streamOnClickListener) {
        super(view);
        context = view.getContext();
        listener = streamOnClickListener;
        // Four typefaces are created per holder from asset paths held in string resources.
        // Condensed semibold goes to titles, semibold to the upper status, regular condensed to
        // the details text and regular to the rest.
        Typeface regular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        Typeface regularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        Typeface semibold_condensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
        Typeface semi_bold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));
        //card header
        divider = view.findViewById(R.id.card_item_divider);
        header = view.findViewById(R.id.feed_card_header);
        headerTitle = view.findViewById(R.id.card_header_title);
        headerTitle.setTypeface(regular);
        //main layout
        box = view.findViewById(R.id.card);
        // A tap on the card body goes to OZPlaybackOnClick with the card view.
        box.setOnClickListener(new OZPlayBackOnClickListener());
        //play back details
        contentBox = view.findViewById(R.id.card_content_box);
        previewImage = view.findViewById(R.id.preview_image);
        cardLogoBox = view.findViewById(R.id.card_logo_box);
        title = view.findViewById(R.id.card_title);
        title.setTypeface(semibold_condensed);
        subtitle = view.findViewById(R.id.card_sub_title);
        subtitle.setTypeface(regular);
        playButton = view.findViewById(R.id.play_button);
        moreInfoBox = view.findViewById(R.id.card_more_info);
        // Taps on the more-info area go to OZDetailClick.
        moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());
        timeBox = view.findViewById(R.id.card_time_box);
        time = view.findViewById(R.id.card_time);
        time.setTypeface(regular);
        scheduleDate = view.findViewById(R.id.card_time_date);
        scheduleDate.setTypeface(regular);
        status = view.findViewById(R.id.card_schedule_status);
        status.setTypeface(regular);
        upperStatus = view.findViewById(R.id.card_upper_status);
        upperStatus.setTypeface(semi_bold);
        statusLabel = view.findViewById(R.id.card_status_label);
        //"now playing" footer
        nowPlayingFooter = view.findViewById(R.id.card_now_playing_footer_root_level);
        nowProgressBar = view.findViewById(R.id.progress_bar);
        nowStatus = view.findViewById(R.id.card_status);
        nowStatus.setTypeface(regular);
        nowPlayingTitle = view.findViewById(R.id.card_now_playing_footer_title);
        nowPlayingTitle.setTypeface(semibold_condensed);
        nowPlayingSubtitle = view.findViewById(R.id.card_now_playing_footer_subtitle);
        nowPlayingSubtitle.setTypeface(regular);
        nowPlayButton = view.findViewById(R.id.card_now_playing_footer_play_image);
        nowPlayingTitleBox = view.findViewById(R.id.card_now_playing_footer_title_box);
        //programme details
        detailsBox = view.findViewById(R.id.card_details_box);
        // Taps on the details panel go to OZHideDetailClick.
        detailsBox.setOnClickListener(new OZHideDetailsOnClickListener());
        detailsLogoBox = view.findViewById(R.id.card_details_logo_box);
        detailsLogo = view.findViewById(R.id.card_details_logo);
        detailsText = view.findViewById(R.id.card_details_text);
        detailsText.setTypeface(regularCondensed);
        detailsTitle = view.findViewById(R.id.card_details_title);
        detailsTitle.setTypeface(semibold_condensed);
        detailsSubtitle = view.findViewById(R.id.card_details_sub_title);
        detailsSubtitle.setTypeface(regular);
        detailsEpisode = view.findViewById(R.id.card_tag_1);
        detailsEpisode.setTypeface(regular);
        detailsReleaseYear = view.findViewById(R.id.card_tag_2);
        detailsReleaseYear.setTypeface(regular);
        detailsImdbRating = view.findViewById(R.id.card_tag_3);
        detailsImdbRating.setTypeface(regular);
        detailsIsLive = view.findViewById(R.id.card_tag_4);
        detailsIsLive.setTypeface(regular);
        //set card height dynamically
        Point displaySize = OZUtils.getDisplaySize(context);
        // 0.5625 is 9/16, so the height is the 16:9 height for the display width; for example,
        // width 1080 gives 607.5, truncated to 607.
        int width = displaySize.x;
        int height = (int) (width * 0.5625f);
        LinearLayout.LayoutParams rLparams = new LinearLayout.LayoutParams(width, height);
        View cardBox = view.findViewById(R.id.card_box);
        cardBox.setLayoutParams(rLparams);
        //clear combined card margins
        View combinedItem = view.findViewById(R.id.combined_card_root_level);
        // The cast requires this view's params to be RecyclerView.LayoutParams, as they are for a
        // view placed directly in the RecyclerView; other params throw ClassCastException. All
        // four margins are then set to zero.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) combinedItem.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        combinedItem.setLayoutParams(layoutParams);
    }

    /**
     * Each method gets the tapped view rather than a position, so the implementation has to
     * identify the item from the view.
     */
    public interface OZStreamOnClickListener {
        void OZPlaybackOnClick(View view);

        void OZDetailClick(View view);

        void OZHideDetailClick(View view);
    }

    /**
     * Each of the three inner listeners forwards the tapped view to one method of the shared
     * listener field; being inner classes lets them read that field.
     */
    private class OZPlayBackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            listener.OZPlaybackOnClick(view);
        }
    }

    private class OZDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            listener.OZDetailClick(view);
        }
    }

    private class OZHideDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            listener.OZHideDetailClick(view);
        }
    }
}
