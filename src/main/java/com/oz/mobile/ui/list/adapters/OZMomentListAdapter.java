/*
 * Binds a list of moments to feed cards and handles every tap on a card. getView inflates or
 * recycles a row, tags each clickable view with the row position, resets the card to its default
 * layout and fills the header, the preview, the details box and the footer. The populate helpers
 * read the shared holder and aqList fields, so they only work after getView has set both for the
 * current row. The click listeners read the position back from the view tag, look the moment up
 * with getItem, and then update it in place, open another screen or start playback. Like and
 * unlike update the screen at once and send the request to the server from an AsyncTask.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Metadata;
import com.oz.api.data.Moment;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;
import com.oz.mobile.util.picasso.CircleTransform;
import com.warnyul.android.widget.FastVideoView;

import java.util.ArrayList;

public class OZMomentListAdapter extends OZMomentAutoplayAdapter {
    /**
     * Card height as a fraction of its width (9:16); getView uses it to size each card's root
     * view.
     */
    private final float mAspectRatio = 0.5625f;
    private static final String TAG = OZMomentListAdapter.class.getSimpleName();
    /**
     * Backing list for the adapter; positions in it are the positions stored in view tags.
     * initData and updateData change it but do not call notifyDataSetChanged, so callers must do
     * that themselves.
     */
    public ArrayList<Moment> moments = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;


    private Typeface fontLightCondensed;
    private Typeface fontRegular;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontSemiBold;

    /**
     * Holder of the row bound last by getView; populateFooter and populateMomentDetailBox read it
     * instead of taking it as a parameter.
     */
    private ViewHolder holder;
    private String profileId;
    /**
     * Channel of the page this list is shown on, or null when the list is not tied to one channel.
     * When set, it hides the per-card channel logo, is written into shared moments, fills in a
     * missing channel at playback and marks the comment screen as opened from a channel page.
     */
    private Channel channel;
    /**
     * Kept in a field so OZYouHaveToBeLoggedInClickListener can dismiss the popup that
     * OZLikeOnClickListener showed last.
     */
    private OZAlertPopupWindow youHaveToBeLoggedInPopupWindow;

    private Fragment parentFragment;
    /**
     * Recreated for each row in getView, so that AQuery calls in the helpers act on the row being
     * bound.
     */
    private AQuery aqList;
    private Point mDisplaySize;

    /**
     * Loads the five typefaces from assets once per adapter, with asset paths read from string
     * resources, so rows do not load fonts again while binding. The list starts empty until
     * initData or updateData fills it.
     */
    public OZMomentListAdapter(Context context, OZListView listView, Channel channel, Fragment parentFragment) {
        super(context,listView, parentFragment);
        this.context = context;
        this.channel = channel;
        this.inflater = LayoutInflater.from(context);
        fontLightCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
        fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));
        this.moments = new ArrayList<Moment>();
        this.parentFragment = parentFragment;
    }

    @Override
    public int getCount() {
        return moments.size();
    }

    @Override
    public Moment getItem(int position) {
        // Returns null for positions past the end instead of throwing; callers such as
        // updateCommentCount and the share listener rely on this check.
        if (position < moments.size()) {
            return moments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the list is cleared or reordered.
        return position;
    }

    private String getHeaderTitle(Moment moment) {
        String title = "";
        String typeText = this.context.getResources().getString(R.string.moment_card_header);
        title = typeText + " ";
        title = "@" + moment.getUser().getUsername() + " " + title;

        return title;
    }

    /**
     * Fills the footer of the row in holder: caption with hashtag spans, author name and avatar,
     * comment and like counts and the like icon. It tags the footer views with position so the
     * profile, like and comment listeners can find the moment.
     */
    private void populateFooter(Moment moment, int position) {
        String captionString = moment.getCaption();
        // Each entry is a two-element array of start and end offsets into the caption; each pair
        // gets its own clickable span.
        ArrayList<int[]> indices = OZUtils.extractHashtags(captionString);

        SpannableString s = new SpannableString(captionString);

        for (int i = 0; i < indices.size(); i++) {
            int[] a = indices.get(i);
            int start = a[0];
            int end = a[1];

            OZClickableSpan clickableSpanHashtag = new OZClickableSpan(context, null);

            s.setSpan(clickableSpanHashtag, start, end, 0);
        }
        if(!captionString.isEmpty()) {
            aqList.id(holder.footerCaptionText).tag(position).visibility(View.VISIBLE).text(s);

            // Clickable spans only receive taps when the TextView uses LinkMovementMethod.
            holder.footerCaptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            aqList.id(holder.footerCaptionText).tag(position).visibility(View.GONE);
        }

        // Stays empty when the moment has no user, so the username view shows no text.
        String name = "";
        User user = moment.getUser();
        if(user != null) {
            name = user.getFirstName() + " " + user.getLastName();
            // An empty avatar URL or the literal text "null" falls back to the user_missing
            // drawable. Both images are cropped with CircleTransform.
            if (!user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null") && !user.getAvatarUrl().isEmpty()) {

                String userImageUrl = OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_200");

                aqList.id(holder.footerUserImage).tag(position);
                Picasso.with(context)
                        .load(userImageUrl)
                        .transform(new CircleTransform())
                        .into(holder.footerUserImage, null);
            } else {
                aqList.id(holder.footerUserImage).tag(position);
                Picasso.with(context).load(R.drawable.user_missing)
                        .transform(new CircleTransform())
                        .into(holder.footerUserImage, null);
            }
        }

        // Re-enables the profile views, which OZProfileOnClickListener disables when tapped.
        aqList.id(holder.footerUserImageBox).tag(position).enabled(true);
        aqList.id(holder.footerUsername).tag(position).enabled(true).text(name);

        aqList.id(holder.footerTime).tag(position).visibility(View.GONE);

        aqList.id(holder.footerLike).tag(position);
        aqList.id(holder.footerComment).tag(position);

        // A count of zero shows the footer_comment placeholder text instead of "0"; for example, 3
        // comments shows "3".
        if (moment.getMeta().getNumberOfComments() != 0) {
            aqList.id(holder.footerCommentText).text("" + moment.getMeta().getNumberOfComments());
        } else {
            aqList.id(holder.footerCommentText).text(R.string.footer_comment);
        }

        // Same rule for likes: zero shows footer_like, any other number is shown as it is.
        if (moment.getMeta().getNumberOfLikes() != 0) {
            aqList.id(holder.footerLikeText).text("" + moment.getMeta().getNumberOfLikes());
        } else {
            aqList.id(holder.footerLikeText).text(R.string.footer_like);
        }

        // Chooses the filled or the outline heart from the user's like state, so a recycled row
        // never keeps the icon of the moment it showed before.
        if (moment.getUserInfo().isLiked()) {
            aqList.id(holder.footerLikeIcon).image(R.drawable.icon_card_liked);
        } else {
            aqList.id(holder.footerLikeIcon).image(R.drawable.icon_card_like);
        }
    }

    /**
     * Shows the header for every moment, with or without video: title from getHeaderTitle and
     * creation time formatted by OZUtils.decideTime.
     */
    private void populateHeader(ViewHolder holder, Moment moment) {
        //Header
        aqList.id(holder.header).visibility(View.VISIBLE);
        OZUtils.setMarkdownText(context, holder.headerTitle, getHeaderTitle(moment), getHeaderTitle(moment));
        aqList.id(holder.headerTime).visibility(View.VISIBLE).text(OZUtils.decideTime(moment.getCreatedAt()));
    }

    /**
     * Fills the details card that OZDetailsOnClickListener reveals. Each part is hidden when it
     * has no data. Reads the shared holder field, so it has to run after getView has set it for
     * this row.
     */
    private void populateMomentDetailBox(Moment moment, String mainTextTitle, String mainTextSubTitle, int position) {
        Metadata movieMetaData = moment.getVideo().getMetadata();
        // The moment's own channel, which shadows the adapter field of the same name; its icon is
        // used as the details logo.
        Channel channel = moment.getChannel();
        String description = movieMetaData.getDescription();
        // A description equal to the string "null" is shown as no description.
        if (!description.equals("null")) {
            aqList.id(holder.detailsText).tag(position).text(description);
        } else {
            aqList.id(holder.detailsText).tag(position).text("");
        }

        if (channel != null) {
            // The icon URL is passed through OZCloudinaryUtil.transform with "w_128", the same
            // parameter used for the card logo in getView.
            String smallUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
            aqList.id(holder.detailsLogo).tag(position).visibility(View.VISIBLE).image(smallUrl);
        } else {
            aqList.id(holder.detailsLogo).tag(position).visibility(View.GONE);
        }

        // A blank title or subtitle is hidden with GONE, not left as an empty line, so the
        // remaining text moves up.
        if (mainTextTitle.isEmpty()) {
            aqList.id(holder.detailsTitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(holder.detailsTitle).tag(position).visibility(View.VISIBLE).text(mainTextTitle);
        }

        if (mainTextSubTitle.isEmpty()) {
            aqList.id(holder.detailsSubtitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(holder.detailsSubtitle).tag(position).visibility(View.VISIBLE).text(mainTextSubTitle);
        }
    }

    /**
     * Binds one card. A new view is inflated and wired up once; a recycled view gets its holder
     * back from the tag. Each bind then resets visibility and tags, because a recycled view keeps
     * the state of the row it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.moment_card, parent, false);
            // Listeners are attached only here, once per inflated view. They hold no per-row state
            // and read the position from the view tag at click time, so they remain valid after
            // the view is recycled.
            holder = new ViewHolder();

            //Header
            holder.divider = convertView.findViewById(R.id.card_item_divider);
            holder.header = convertView.findViewById(R.id.feed_card_header);
            holder.headerTitle = (TextView) convertView.findViewById(R.id.card_header_title);
            holder.headerTitle.setTypeface(fontRegular);
            holder.headerTime = (TextView) convertView.findViewById(R.id.card_header_time);
            holder.headerTime.setTypeface(fontRegular);

            holder.moreInfoBox = (FrameLayout) convertView.findViewById(R.id.card_more_info);
            holder.moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());

            holder.contentBox = (FrameLayout) convertView.findViewById(R.id.card_content_box);

            //Play Moment
            holder.cardBox = (FrameLayout) convertView.findViewById(R.id.card_box);
            holder.cardBox.setOnClickListener(new OZPlaybackOnClickListener());

            //Logo
            holder.logoBox = (FrameLayout) convertView.findViewById(R.id.card_logo_box);
            holder.logoBox.setOnClickListener(new OZChannelPageOnClickListener());
            holder.logo = (ImageView) convertView.findViewById(R.id.card_logo);

            //Preview image
            holder.previewImage = (ImageView) convertView.findViewById(R.id.preview_image);
            //Video Player
            holder.previewVideo = (FastVideoView) convertView.findViewById(R.id.preview_video);

            holder.playMomentBox = (FrameLayout) convertView.findViewById(R.id.play_moment);
            holder.preloadMomentIcon = (ImageView) convertView.findViewById(R.id.preload_moment_icon);

            //Moment Countdown box
            holder.momentCountdownBox = (FrameLayout) convertView.findViewById(R.id.moment_countdown_box);
            holder.momentCountdown = (TextView) convertView.findViewById(R.id.moment_countdown);
            holder.momentCountdown.setTypeface(fontSemiBold);

            holder.volumeButtonBox = (LinearLayout) convertView.findViewById(R.id.volume_button_box);
            holder.volumeButtonBox.setOnClickListener(new OZVolumeOnClickListener());
            holder.volumeButtonIcon = (ImageView) convertView.findViewById(R.id.volume_button_icon);

            //Footer
            holder.footerUserImageBox = (RelativeLayout) convertView.findViewById(R.id.footer_user_image_container);
            holder.footerUserImageBox.setOnClickListener(new OZProfileOnClickListener());
            holder.footerCaptionText = (TextView) convertView.findViewById(R.id.footer_caption_text);
            holder.footerCaptionText.setTypeface(fontRegularCondensed);
            holder.footerUsername = (TextView) convertView.findViewById(R.id.footer_user_name);
            holder.footerUsername.setOnClickListener(new OZProfileOnClickListener());
            holder.footerUsername.setTypeface(fontRegular);
            holder.footerTime = (TextView) convertView.findViewById(R.id.footer_time);
            holder.footerTime.setTypeface(fontRegular);
            holder.footerUserImage = (ImageView) convertView.findViewById(R.id.footer_user_image);
            //Share
            holder.footerShare = (LinearLayout) convertView.findViewById(R.id.share_box);
            holder.footerShare.setOnClickListener(new OZShareOnClickListener());
            holder.footerShareText = (TextView) convertView.findViewById(R.id.share_text);
            holder.footerShareText.setTypeface(fontRegular);
            //Comment
            holder.footerComment = (LinearLayout) convertView.findViewById(R.id.comment_box);
            holder.footerComment.setOnClickListener(new OZCommentOnClickListener());
            holder.footerCommentText = (TextView) convertView.findViewById(R.id.comment_text);
            holder.footerCommentText.setTypeface(fontRegular);
            //Like
            holder.footerLike = (LinearLayout) convertView.findViewById(R.id.like_box);
            holder.footerLike.setOnClickListener(new OZLikeOnClickListener());
            holder.footerLikeText = (TextView) convertView.findViewById(R.id.like_text);
            holder.footerLikeText.setTypeface(fontRegular);
            holder.footerLikeIcon = (ImageView) convertView.findViewById(R.id.like_image);

            //Details Card
            holder.detailsCard = (FrameLayout) convertView.findViewById(R.id.card_details_box);
            // The details card starts hidden; OZDetailsOnClickListener and
            // OZHideDetailsOnClickListener toggle it.
            holder.detailsCard.setVisibility(View.GONE);
            holder.detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());

            holder.detailsText = (TextView) convertView.findViewById(R.id.card_details_text);
            holder.detailsText.setTypeface(fontRegularCondensed);

            holder.detailsTitle = (TextView) convertView.findViewById(R.id.card_details_title);
            holder.detailsTitle.setTypeface(fontSemiBoldCondensed);

            holder.detailsSubtitle = (TextView) convertView.findViewById(R.id.card_details_sub_title);
            holder.detailsSubtitle.setTypeface(fontRegular);

            holder.detailsLogoBox = (FrameLayout) convertView.findViewById(R.id.card_details_logo_box);
            holder.detailsLogo = (ImageView) convertView.findViewById(R.id.card_details_logo);

            // Sizes the card from the shorter side of the display, so it keeps the same size in
            // portrait and landscape. Example: 1080x1920 gives width 1080 and height (int)(1080 *
            // 0.5625) = 607.
            mDisplaySize = OZUtils.getDisplaySize(context);
            int dimen = Math.min(mDisplaySize.x, mDisplaySize.y);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimen, (int) (dimen * mAspectRatio));

            View itemRoot = (View) convertView.findViewById(R.id.card_root_level);
            itemRoot.setLayoutParams(layoutParams);

            // Stores the holder so the else branch can reuse the looked-up views instead of
            // calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        aqList = new AQuery(convertView);

        // Resets the card to its default state: the details card, the volume button and the
        // countdown are hidden, everything else is shown. Every clickable view gets the current
        // position as its tag so the listeners read the right moment.
        aqList.id(R.id.card_footer_root_level).tag(position).visibility(View.VISIBLE);
        aqList.id(R.id.card_box).tag(position);
        aqList.id(holder.divider).tag(position).visibility(View.VISIBLE);
        aqList.id(holder.footerShare).tag(position);
        aqList.id(holder.playMomentBox).visibility(View.VISIBLE).tag(position);
        aqList.id(holder.contentBox).tag(position).visibility(View.VISIBLE);
        // enabled(true) undoes the disabling done by OZChannelPageOnClickListener when this row is
        // bound again.
        aqList.id(holder.logoBox).tag(position).visibility(View.VISIBLE).enabled(true);
        aqList.id(holder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        aqList.id(holder.detailsCard).tag(position).visibility(View.GONE);
        aqList.id(holder.volumeButtonBox).tag(position).visibility(View.GONE);
        aqList.id(holder.momentCountdownBox).tag(position).visibility(View.GONE);

        Moment moment = getItem(position);
        Video video = moment.getVideo();

        populateHeader(holder, moment);

        // Moments without a video get only the header and the footer; the channel logo, preview,
        // countdown and details are not bound, so the logo and details boxes are hidden and the
        // preview is cleared.
        if (video == null) {
            aqList.id(holder.contentBox).visibility(View.GONE);
            aqList.id(holder.logoBox).visibility(View.GONE);
            aqList.id(holder.previewImage).clear();
            populateFooter(moment, position);
            return convertView;
        }

        Channel videoChannel = moment.getChannel();

        // The channel logo is shown only when the moment has a channel and the adapter is not tied
        // to one; otherwise the logo box and the logo are hidden.
        if (videoChannel != null && channel == null) {
            String smallUrl = OZCloudinaryUtil.transform(videoChannel.getIconUrl(), "w_128");
            aqList.id(holder.logo).tag(position).visibility(View.VISIBLE).image(smallUrl);
            String logoColor = videoChannel.getBrandColor();
            // The brand color may come with or without a leading "#", so "ff0000" becomes
            // "#ff0000" before parsing. Color.parseColor throws on text it cannot read, and the
            // catch then falls back to black, as does a null or empty color.
            if (logoColor != null && !logoColor.isEmpty()) {
                try {
                    if (!logoColor.startsWith("#")) {
                        logoColor = "#" + logoColor;
                    }
                    int color = Color.parseColor(logoColor);
                    aqList.id(holder.logoBox).tag(position).backgroundColor(color);
                } catch (Exception e) {
                    String slug = videoChannel.getSlug();
                    String backgroundColor = videoChannel.getBrandColor();
                    aqList.id(holder.logoBox).tag(position).backgroundColor(context.getResources().getColor(R.color.black));
                }
            } else {
                aqList.id(holder.logoBox).tag(position).backgroundColor(context.getResources().getColor(R.color.black));
            }
        } else {
            aqList.id(holder.logoBox).tag(position).visibility(View.GONE);
            aqList.id(holder.logo).tag(position).visibility(View.GONE);
        }


        String previewImage = moment.getPreviewImageUrlLandscape();
        // Every "_pv" in the preview URL is replaced with "_tn", so "clip_pv.jpg" loads
        // "clip_tn.jpg".
        previewImage = previewImage.replace("_pv", "_tn");
        // Loads with memory and file caching and a fade-in that AQuery applies when the image
        // comes from the network.
        aqList.id(holder.previewImage).tag(position).image(previewImage, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);

        //Video Player
        aqList.id(holder.previewVideo).tag(position);

        // The countdown text is the moment's duration divided by 1000.
        String durationString = String.valueOf(moment.getDuration() / 1000);
        aqList.id(holder.momentCountdown).tag(position).text(durationString);

        String mainTextTitle = video.getTitle();

        // The subtitle comes from OZUtils.decideVideoSubtitle; an empty result hides the subtitle
        // view in populateMomentDetailBox.
        String mainTextSubTitle = OZUtils.decideVideoSubtitle(video, context);

        populateMomentDetailBox(moment, mainTextTitle, mainTextSubTitle, position);

        // The footer is filled last on both paths, the no-video return above and this one.
        populateFooter(moment, position);

        return convertView;
    }

    /**
     * Linear search by moment id; returns the first match or -1 when none is found.
     */
    public int indexOfItem(String id) {
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the content: clears the list, then appends through updateData, passing the inverse
     * of hasMoreMoments as reachedTheEnd.
     */
    public void initData(ArrayList<Moment> moments, boolean hasMoreMoments) {
        this.moments.clear();
        // Appends all given moments at the end without checking for duplicates, so a moment added
        // twice fills two rows and indexOfItem finds the first one.
        updateData(moments, !hasMoreMoments);
    }

    /**
     * Updates the screen first and only then sends the request. v is the tapped like box, and its
     * children like_image and like_text are changed directly, so the row changes without a rebind.
     * The task result does not change the screen or the moment.
     */
    public void likeMoment(Moment moment, Context context, View v) {
        ImageView likeImage = (ImageView) v.findViewById(R.id.like_image);
        likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card_liked));
        moment.getUserInfo().setLiked(true);
        moment.getMeta().setNumberOfLikes(moment.getMeta().getNumberOfLikes() + 1);
        TextView likeText = (TextView) v.findViewById(R.id.like_text);
        likeText.setText("" + moment.getMeta().getNumberOfLikes());
        new OZLikeMomentDataTask(moment).execute();
    }

    /**
     * Mirror of likeMoment: clears the like flag and lowers the count by one. A count that falls
     * to zero or below shows the footer_like placeholder instead of a number.
     */
    public void unlikeMoment(Moment moment, Context context, View v) {
        ImageView likeImage = (ImageView) v.findViewById(R.id.like_image);
        likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card_like));
        moment.getUserInfo().setLiked(false);
        moment.getMeta().setNumberOfLikes(moment.getMeta().getNumberOfLikes() - 1);
        TextView likeText = (TextView) v.findViewById(R.id.like_text);
        if (moment.getMeta().getNumberOfLikes() > 0) {
            likeText.setText("" + moment.getMeta().getNumberOfLikes());
        } else {
            likeText.setText(R.string.footer_like);
        }
        new OZUnlikeMomentDataTask(moment).execute();
    }

    public void updateChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Sets the comment count on the moment and rebinds the list; positions with no moment (getItem
     * returns null) are ignored.
     */
    public void updateCommentCount(int position, int countComments) {
        Moment moment = getItem(position);
        if (moment != null) {
            moment.getMeta().setNumberOfComments(countComments);
            notifyDataSetChanged();
        }
    }

    public void updateData(ArrayList<Moment> moments, boolean reachedTheEnd) {
        this.moments.addAll(moments);
    }

    /**
     * Overwrites both the like count and the like flag with the given values, then rebinds;
     * positions past the end are ignored.
     */
    public void updateLikeCount(int position, boolean isLiked, int countLikes) {
        Moment moment = getItem(position);
        if (moment != null) {
            moment.getMeta().setNumberOfLikes(countLikes);
            moment.getUserInfo().setLiked(isLiked);
            notifyDataSetChanged();
        }

    }

    private class OZLikeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Anonymous users get a popup instead of a like. Each tap builds a new popup and
            // stores it in the field that its confirm listener dismisses.
            if (OZDataSingleton2.getInstance().getIsAnonymous()) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                youHaveToBeLoggedInPopupWindow = new OZAlertPopupWindow(inflater, context);
                youHaveToBeLoggedInPopupWindow.setTextContent(context.getResources().getString(R.string.you_have_to_be_logged_in_title), context.getResources().getString(R.string.you_have_to_be_logged_in_text));
                youHaveToBeLoggedInPopupWindow.setButtonBackgroundColor(context.getResources().getColor(R.color.application_navigation_color));
                youHaveToBeLoggedInPopupWindow.setButtonTextColor(context.getResources().getColor(R.color.white));
                youHaveToBeLoggedInPopupWindow.setOnClickListener(new OZYouHaveToBeLoggedInClickListener());
                youHaveToBeLoggedInPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
            } else {
                // The tag is the position that populateFooter set on the like box.
                int position = (Integer) v.getTag();
                Moment moment = getItem(position);
                if (!moment.getUserInfo().isLiked()) {
                    likeMoment(moment, context, v);
                } else {
                    unlikeMoment(moment, context, v);
                }
            }
        }
    }

    /**
     * Sends a like for mData's id, with the card type from the moment_card_type string, on a
     * background thread; AsyncTask runs doInBackground off the main thread.
     */
    private class OZLikeMomentDataTask extends AsyncTask<String, Void, Boolean> {
        private Moment mData;

        public OZLikeMomentDataTask(Moment moment) {
            this.mData = moment;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String cardType = context.getResources().getString(R.string.moment_card_type);
            return OZAPI2.likeCard(cardType, this.mData.getId());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Background counterpart of OZLikeMomentDataTask that sends an unlike for the same card type
     * and id.
     */
    private class OZUnlikeMomentDataTask extends AsyncTask<String, Void, Boolean> {
        private Moment mData;

        public OZUnlikeMomentDataTask(Moment moment) {
            this.mData = moment;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String cardType = context.getResources().getString(R.string.moment_card_type);
            return OZAPI2.unlikeCard(cardType, this.mData.getId());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    private class OZCommentOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Moment moment = getItem(position);

            // Stops the playing moment before the comment screen opens.
            stopCurrentMoment(true,true);

            Intent intent = new Intent(context, OZCommentActivity.class);
            intent.putExtra("SOCIAL_OBJECT", moment);
            intent.putExtra("CHANNEL", moment.getChannel());
            intent.putExtra("MOMENT_TIME", OZUtils.decideTime(moment.getCreatedAt()));
            intent.putExtra("SCROLL_TO_BOTTOM", true);
            // Tells the comment screen whether this list belongs to a channel page, which is the
            // case when the adapter channel is set.
            intent.putExtra("CLUB_PAGE_CONTEXT", channel != null);
            context.startActivity(intent);
        }
    }

    private class OZShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Rows past the end are skipped because getItem returns null for them.
            if (getItem((Integer) v.getTag()) != null) {
                Moment moment = getItem((Integer) v.getTag());
                // On a channel page the adapter channel is written into the moment itself, so the
                // list item keeps it after the share.
                if (channel != null) {
                    moment.setChannel(channel);
                }
                shareMoment(moment, v);
            }
        }
    }

    private class OZChannelPageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Disables the logo box so repeated taps do not open several channel screens; getView
            // enables it again when the row is bound once more. With no network the view stays
            // enabled and a toast is shown.
            if (OZNetworkMonitor.isConnected(context)) {
                v.setEnabled(false);
                int position = (Integer) v.getTag();
                Channel channel = getItem(position).getChannel();
                Intent intent = new Intent(context, OZChannelActivity.class);
                intent.putExtra("CHANNEL", channel);
                context.startActivity(intent);
            }else {
                v.setEnabled(true);
                Toast.makeText(context,context.getString(R.string.no_network_available),Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class OZProfileOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (OZNetworkMonitor.isConnected(context)) {
                int position = (Integer) v.getTag();
                Moment moment = getItem(position);
                v.setEnabled(false);
                // The view is disabled and playback stopped before the profile opens; getView enables
                // the view again when the row is bound after the screen resumes.
                stopCurrentMoment(true, true);
                Intent intent = new Intent(context, OZProfileActivity.class);
                intent.putExtra("USER", moment.getUser());
                context.startActivity(intent);
            }else {
                v.setEnabled(true);
                Toast.makeText(context,context.getString(R.string.no_network_available),Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class OZVolumeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Volume handling is done by onVolumeClick.
            onVolumeClick(v);
        }
    }

    /**
     * Toggles between the video content and the details card. The four getParent calls assume
     * card_more_info sits exactly four levels below the view that holds the details, content, logo
     * and button views, so a change in the moment_card nesting breaks the lookups.
     */
    private class OZDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent().getParent().getParent().getParent();

            View detailsCard = parent.findViewById(R.id.card_details_box);
            View contentBox = parent.findViewById(R.id.card_content_box);

            FrameLayout detailsButton = (FrameLayout) parent.findViewById(R.id.card_more_info);

            FrameLayout logoBox = (FrameLayout) parent.findViewById(R.id.card_logo_box);
            ImageView logo = (ImageView) parent.findViewById(R.id.card_details_logo);

            LinearLayout detailsContent = (LinearLayout) parent.findViewById(R.id.card_details_content_box);

            // Opening hides the content, the logo box and the button and animates the details in.
            // Closing shows them again; logo refers to the details logo, not the card logo.
            if (detailsCard.getVisibility() == View.GONE) {
                detailsCard.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);

                Animation flyIn = AnimationUtils.loadAnimation(context, R.anim.top_fly_in);
                detailsContent.startAnimation(flyIn);
                detailsContent.setVisibility(View.VISIBLE);
                contentBox.setVisibility(View.GONE);
                logoBox.setVisibility(View.GONE);
                detailsButton.setVisibility(View.GONE);
            } else {
                logoBox.setVisibility(View.VISIBLE);
                Animation flyOut = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
                detailsContent.startAnimation(flyOut);
                detailsContent.setVisibility(View.GONE);
                detailsCard.setVisibility(View.GONE);
                contentBox.setVisibility(View.VISIBLE);
                detailsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the details when the details card itself is tapped. Its direct parent must contain
     * the content box, the more-info button and the logo box.
     */
    private class OZHideDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final View parent = (View) v.getParent();
            final View contentBox = parent.findViewById(R.id.card_content_box);

            FrameLayout detailsButton = (FrameLayout) parent.findViewById(R.id.card_more_info);

            View background = v;
            Animation flyOut = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
            background.startAnimation(flyOut);
            // The visibility is set to GONE right after the fly-out animation starts.
            background.setVisibility(View.GONE);

            contentBox.setVisibility(View.VISIBLE);
            detailsButton.setVisibility(View.VISIBLE);

            // The activity title decides whether the card logo comes back: titles "Channel" and
            // "Player" leave it hidden, matching the rule in getView that hides the logo on
            // channel pages.
            String currentFragment = parentFragment.getActivity().getTitle().toString();

            if (!currentFragment.equals("Channel") && !currentFragment.equals("Player")) {
                FrameLayout logoBox = (FrameLayout) parent.findViewById(R.id.card_logo_box);
                logoBox.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OZYouHaveToBeLoggedInClickListener implements OZAlertPopupWindow.OnClickListener {

        @Override
        public void onConfirmClicked() {
            youHaveToBeLoggedInPopupWindow.dismiss();
        }
    }

    private class OZPlayMomentOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    private class OZPlaybackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing when the activity title matches the player string. Otherwise it needs a
            // network connection and a moment with video.
            if (!parentFragment.getActivity().getTitle().equals(context.getResources().getString(R.string.player))) {
                if (OZNetworkMonitor.isConnected(context)) {
                    if (getItem((Integer) v.getTag()) != null && getItem((Integer) v.getTag()).getVideo() != null) {
                        OZTrackerEvent.getInstance().setContext("Moments");
                        // The current moment is stopped before the new playlist event is posted.
                        stopCurrentMoment(false, false);
                        Moment moment = getItem((Integer) v.getTag());
                        Video video = moment.getVideo();
                        // The video's channel is the moment's own channel, or, when that is null,
                        // the adapter channel, which may itself be null.
                        if(moment.getChannel() == null){
                            video.setChannel(channel);
                        }else{
                            video.setChannel(moment.getChannel());
                        }
                        String stream = video.getLinks().getStreamUrl();
                        // Playback starts through the app event bus; this adapter only posts the
                        // video and its stream URL.
                        OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, stream));
                    }
                }else {
                    Toast.makeText(context,context.getString(R.string.no_network_available),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Views of one inflated card, found once in getView and stored in the card's tag so recycled
     * rows skip findViewById.
     */
    static class ViewHolder {
        public FrameLayout box;
        public FrameLayout cardBox;

        public FrameLayout contentBox;

        public FrameLayout moreInfoBox;

        public FrameLayout playMomentBox;
        public ImageView preloadMomentIcon;

        public FrameLayout detailsBox;

        public FrameLayout detailsCard;
        public TextView detailsText;
        public TextView detailsTitle;
        public TextView detailsSubtitle;

        public FrameLayout logoBox;
        public ImageView logo;

        public FrameLayout detailsLogoBox;
        public ImageView detailsLogo;

        public ImageView previewImage;
        public FastVideoView previewVideo;

        //Header
        public View header;
        public TextView headerTitle;
        public TextView headerTime;
        public View divider;

        //Footer
        public RelativeLayout footerUserImageBox;
        public ImageView footerUserImage;
        public TextView footerUsername;
        public TextView footerTime;
        public TextView footerCaptionText;
        //Share
        public LinearLayout footerShare;
        public TextView footerShareText;
        //Comment
        public LinearLayout footerComment;
        public TextView footerCommentText;
        //Like
        public LinearLayout footerLike;
        public TextView footerLikeText;
        public ImageView footerLikeIcon;

        public FrameLayout momentCountdownBox;
        public TextView momentCountdown;

        public LinearLayout volumeButtonBox;
        public ImageView volumeButtonIcon;

        private Point mDisplaySize;
    }

}
