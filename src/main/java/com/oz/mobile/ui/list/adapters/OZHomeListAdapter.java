/*
 * Builds the rows of a home feed list from a list of feed objects. Each row is either a channel
 * card or a user moment, depending on whether the first item of its feed object carries a moment.
 * getView inflates or recycles a row, stores a holder in the view tag, then calls createCard or
 * createMoment to fill it. Those helpers and the detail and footer populators read the shared
 * aqList, cardViewHolder and momentViewHolder fields that getView has just set, so they only work
 * inside that call. Every clickable child is tagged with its row position, and the inner click
 * listeners use that tag to find the item again.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Metadata;
import com.oz.api.data.Moment;
import com.oz.api.data.Slot;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.components.OZProgress;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;
import com.oz.mobile.util.picasso.CircleTransform;

import java.util.ArrayList;

/**
 * Extends the moment autoplay adapter, so moment rows can be offered for automatic preview
 * playback through playMoments and decideOnMomentToPlay.
 */
public class OZHomeListAdapter extends OZMomentAutoplayAdapter {
    private static final String TAG = OZHomeListAdapter.class.getSimpleName();
    /**
     * Row type ids returned by getItemViewType; they stay within 0 to getViewTypeCount() minus
     * one, as adapter view types must.
     */
    private static final int CARD_VIEW_TYPE = 0;
    private static final int MOMENT_VIEW_TYPE = 1;
    /**
     * Typefaces are loaded once in the constructor and applied only when a row is first inflated,
     * since a recycled row keeps the fonts it was given.
     */
    private final Typeface fontLightCondensed;
    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;
    private final Typeface fontSemiBold;
    /**
     * Backing list for every row; indexes in it are the row positions tagged on views and read
     * back by the click listeners.
     */
    private ArrayList<FeedObject> homeFeedList;
    /**
     * Both ratios give row height as display width times 0.5625; on a 1080-pixel-wide display that
     * is (int) 607.5, so 607 pixels.
     */
    private final float momentAspectRatio = 0.5625f;
    private final float cardAspectRatio = 0.5625f;
    private LayoutInflater inflater;
    /**
     * Holders of the row that getView is binding; the populate helpers read these fields instead
     * of taking a holder argument, so they must run after getView assigns the matching one.
     */
    private CardViewHolder cardViewHolder;
    private MomentViewHolder momentViewHolder;
    /**
     * AQuery wrapper for the row currently being bound; it is rebuilt on every getView call and
     * shared with the populate helpers.
     */
    private AQuery aqList;
    private Point mDisplaySize;
    final Handler handler = new Handler();
    /**
     * Turns a slot's start and end into the value shown on a card's progress bar.
     */
    private OZProgress progressHelper = new OZProgress();
    private Context context;

    /**
     * Keeps the context for resource lookups, toasts and starting activities from the listeners,
     * and prepares the inflater and fonts used when rows are inflated.
     */
    public OZHomeListAdapter(Context context, OZRecyclerView listView, Fragment fragment) {
        super(context, listView, fragment);

        this.context = context;

        inflater = LayoutInflater.from(context);
        fontLightCondensed =
                Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed =
                Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed =
                Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
        fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));

        homeFeedList = new ArrayList<>();
    }

    /**
     * Replaces the whole content: clears the backing list, then appends the new items through
     * updateData.
     */
    public void initData(ArrayList<FeedObject> list) {
        homeFeedList.clear();
        updateData(list, true);
    }

    /**
     * Appends the given items after the current ones; a null list makes ArrayList.addAll throw.
     */
    public void updateData(ArrayList<FeedObject> list, boolean b) {
        homeFeedList.addAll(list);
    }

    @Override
    public int getCount() {
        return homeFeedList.size();
    }

    @Override
    public FeedObject getItem(int position) {
        return homeFeedList.get(position);
    }

    /**
     * Returns the backing list itself rather than a copy, so changes made through it change the
     * adapter's rows directly.
     */
    public ArrayList<FeedObject> getItemList() {
        return homeFeedList;
    }

    /**
     * The position itself serves as the id, so a row's id changes whenever items are inserted
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types let the list recycle card rows and moment rows separately, which is why getView
     * can cast a recycled view's tag to the holder of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A row is a moment row when the first item of its feed object has a moment, otherwise a card
     * row; every feed object therefore needs at least one item.
     */
    @Override
    public int getItemViewType(int position) {
        return (homeFeedList.get(position).getItems().get(0).getMoment() != null) ? MOMENT_VIEW_TYPE : CARD_VIEW_TYPE;
    }

    /**
     * Finds each child view and builds its holder only when no recycled view is passed in, then
     * binds fresh data on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Card rows: look up each child once, set its font and attach its listener here, so a
            // later rebind only updates content.
            if (getItemViewType(position) == CARD_VIEW_TYPE) {
                cardViewHolder = new CardViewHolder();
                convertView = inflater.inflate(R.layout.card, null);

                cardViewHolder.logoBox = (FrameLayout) convertView.findViewById(R.id.card_logo_box);
                cardViewHolder.logoBox.setOnClickListener(new OZChannelPageOnClickListener());
                cardViewHolder.logo = (ImageView) convertView.findViewById(R.id.card_logo);

                cardViewHolder.moreInfoBox = (FrameLayout) convertView.findViewById(R.id.card_more_info);
                cardViewHolder.moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());

                cardViewHolder.box = (FrameLayout) convertView.findViewById(R.id.card);
                // Tapping the card, its play button or the footer play button all start playback
                // through the same listener, which reads the position tag set during binding.
                cardViewHolder.box.setOnClickListener(new OZPlaybackOnClickListener());

                cardViewHolder.playButton = (ImageView) convertView.findViewById(R.id.play_button);
                cardViewHolder.playButton.setOnClickListener(new OZPlaybackOnClickListener());

                cardViewHolder.previewImage = (ImageView) convertView.findViewById(R.id.preview_image);
                cardViewHolder.contentBox = (LinearLayout) convertView.findViewById(R.id.card_content_box);

                cardViewHolder.title = (TextView) convertView.findViewById(R.id.card_title);
                cardViewHolder.title.setTypeface(fontSemiBoldCondensed);
                cardViewHolder.subtitle = (TextView) convertView.findViewById(R.id.card_sub_title);
                cardViewHolder.subtitle.setTypeface(fontRegular);
                cardViewHolder.status = (TextView) convertView.findViewById(R.id.card_status);
                cardViewHolder.statusLabel = (ImageView) convertView.findViewById(R.id.card_status_label);
                cardViewHolder.status.setTypeface(fontSemiBoldCondensed);
                cardViewHolder.status.setTypeface(fontSemiBold);

                cardViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

                cardViewHolder.footerSubtitle = (TextView) convertView.findViewById(R.id.card_now_playing_footer_subtitle);
                cardViewHolder.footerSubtitle.setTypeface(fontRegular);
                cardViewHolder.footerPlayButton =
                        (ImageView) convertView.findViewById(R.id.card_now_playing_footer_play_image);
                cardViewHolder.footerPlayButton.setOnClickListener(new OZPlaybackOnClickListener());
                cardViewHolder.footerTitleBox =
                        (RelativeLayout) convertView.findViewById(R.id.card_now_playing_footer_title_box);
                cardViewHolder.footerTitle = (TextView) convertView.findViewById(R.id.card_now_playing_footer_title);
                cardViewHolder.footerTitle.setTypeface(fontSemiBoldCondensed);

                cardViewHolder.detailsCard = (FrameLayout) convertView.findViewById(R.id.card_details_box);
                // The details overlay starts hidden; OZDetailsOnClickListener shows it and
                // OZHideDetailsOnClickListener hides it again.
                cardViewHolder.detailsCard.setVisibility(View.GONE);
                cardViewHolder.detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());

                cardViewHolder.detailsText = (TextView) convertView.findViewById(R.id.card_details_text);
                cardViewHolder.detailsText.setTypeface(fontRegularCondensed);
                cardViewHolder.detailsTitle = (TextView) convertView.findViewById(R.id.card_details_title);
                cardViewHolder.detailsTitle.setTypeface(fontSemiBoldCondensed);
                cardViewHolder.detailsSubtitle = (TextView) convertView.findViewById(R.id.card_details_sub_title);
                cardViewHolder.detailsSubtitle.setTypeface(fontRegular);

                cardViewHolder.detailsEpisode = (TextView) convertView.findViewById(R.id.card_tag_1);
                cardViewHolder.detailsEpisode.setTypeface(fontRegular);
                cardViewHolder.detailsReleaseYear = (TextView) convertView.findViewById(R.id.card_tag_2);
                cardViewHolder.detailsReleaseYear.setTypeface(fontRegular);
                cardViewHolder.detailsImdbRating = (TextView) convertView.findViewById(R.id.card_tag_3);
                cardViewHolder.detailsImdbRating.setTypeface(fontRegular);
                cardViewHolder.detailsRuntime = (TextView) convertView.findViewById(R.id.card_tag_4);
                cardViewHolder.detailsRuntime.setTypeface(fontRegular);

                cardViewHolder.detailsLogoBox = (FrameLayout) convertView.findViewById(R.id.card_details_logo_box);
                cardViewHolder.detailsLogo = (ImageView) convertView.findViewById(R.id.card_details_logo);

                // Sizes the card box to the full display width, with a height of width times
                // cardAspectRatio, for example 1080 by 607.
                mDisplaySize = OZUtils.getDisplaySize(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDisplaySize.x, (int) (mDisplaySize.x * cardAspectRatio));
                convertView.findViewById(R.id.card_box).setLayoutParams(params);

                // The holder is stored in the view tag so that a recycled row can skip all the
                // lookups above.
                convertView.setTag(cardViewHolder);
            } else {
                // Moment rows get their own layout and holder, built the same way as card rows.
                convertView = inflater.inflate(R.layout.moment_card, null);
                momentViewHolder = new MomentViewHolder();

                // Moment rows reuse ids such as card_more_info, card_logo_box and
                // card_details_box, which lets the same details, hide and channel listeners serve
                // both row types.
                momentViewHolder.moreInfoBox = (FrameLayout) convertView.findViewById(R.id.card_more_info);
                momentViewHolder.moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());
                momentViewHolder.contentBox = (FrameLayout) convertView.findViewById(R.id.card_content_box);

                momentViewHolder.cardBox = (FrameLayout) convertView.findViewById(R.id.card_box);
                momentViewHolder.cardBox.setOnClickListener(new OZPlaybackOnClickListener());

                momentViewHolder.logoBox = (FrameLayout) convertView.findViewById(R.id.card_logo_box);
                momentViewHolder.logoBox.setOnClickListener(new OZChannelPageOnClickListener());
                momentViewHolder.logo = (ImageView) convertView.findViewById(R.id.card_logo);
                momentViewHolder.previewImage = (ImageView) convertView.findViewById(R.id.preview_image);

                momentViewHolder.previewVideo = (VideoView) convertView.findViewById(R.id.preview_video);
                momentViewHolder.playMomentBox = (FrameLayout) convertView.findViewById(R.id.play_moment);
                momentViewHolder.preloadMomentIcon = (ImageView) convertView.findViewById(R.id.preload_moment_icon);
                momentViewHolder.momentCountdownBox = (FrameLayout) convertView.findViewById(R.id.moment_countdown_box);
                momentViewHolder.momentCountdown = (TextView) convertView.findViewById(R.id.moment_countdown);
                momentViewHolder.momentCountdown.setTypeface(fontSemiBold);
                momentViewHolder.volumeButtonBox = (LinearLayout) convertView.findViewById(R.id.volume_button_box);
                // The volume control hands its taps to the base class through
                // OZVolumeOnClickListener.
                momentViewHolder.volumeButtonBox.setOnClickListener(new OZVolumeOnClickListener());
                momentViewHolder.volumeButtonIcon = (ImageView) convertView.findViewById(R.id.volume_button_icon);

                momentViewHolder.footerUserImageBox =
                        (RelativeLayout) convertView.findViewById(R.id.footer_user_image_container);
                momentViewHolder.footerUserImageBox.setOnClickListener(new OZProfileOnClickListener());
                momentViewHolder.footerCaptionText = (TextView) convertView.findViewById(R.id.footer_caption_text);
                momentViewHolder.footerCaptionText.setTypeface(fontRegularCondensed);
                momentViewHolder.footerUsername = (TextView) convertView.findViewById(R.id.footer_user_name);
                momentViewHolder.footerUsername.setTypeface(fontRegular);
                momentViewHolder.footerUserImage = (ImageView) convertView.findViewById(R.id.footer_user_image);

                momentViewHolder.footerTime = (TextView) convertView.findViewById(R.id.footer_time);
                momentViewHolder.footerTime.setTypeface(fontRegular);
                momentViewHolder.footerShare = (LinearLayout) convertView.findViewById(R.id.share_box);
                momentViewHolder.footerShare.setOnClickListener(new OZShareOnClickListener());
                momentViewHolder.footerShareText = (TextView) convertView.findViewById(R.id.share_text);
                momentViewHolder.footerShareText.setTypeface(fontRegular);
                momentViewHolder.footerComment = (LinearLayout) convertView.findViewById(R.id.comment_box);
                momentViewHolder.footerCommentText = (TextView) convertView.findViewById(R.id.comment_text);
                momentViewHolder.footerCommentText.setTypeface(fontRegular);
                momentViewHolder.footerLike = (LinearLayout) convertView.findViewById(R.id.like_box);
                momentViewHolder.footerLikeText = (TextView) convertView.findViewById(R.id.like_text);
                momentViewHolder.footerLikeText.setTypeface(fontRegular);
                momentViewHolder.footerLikeIcon = (ImageView) convertView.findViewById(R.id.like_image);

                momentViewHolder.detailsCard = (FrameLayout) convertView.findViewById(R.id.card_details_box);
                momentViewHolder.detailsCard.setVisibility(View.GONE);
                momentViewHolder.detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());

                momentViewHolder.detailsText = (TextView) convertView.findViewById(R.id.card_details_text);
                momentViewHolder.detailsText.setTypeface(fontRegularCondensed);
                momentViewHolder.detailsTitle = (TextView) convertView.findViewById(R.id.card_details_title);
                momentViewHolder.detailsTitle.setTypeface(fontSemiBoldCondensed);
                momentViewHolder.detailsSubtitle = (TextView) convertView.findViewById(R.id.card_details_sub_title);
                momentViewHolder.detailsSubtitle.setTypeface(fontRegular);
                momentViewHolder.detailsLogoBox =
                        (FrameLayout) convertView.findViewById(R.id.card_details_logo_box);
                momentViewHolder.detailsLogo = (ImageView) convertView.findViewById(R.id.card_details_logo);

                mDisplaySize = OZUtils.getDisplaySize(context);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(mDisplaySize.x, (int) (mDisplaySize.x * momentAspectRatio));
                // For moments the whole root level is sized, not an inner box as for cards.
                convertView.findViewById(R.id.card_root_level).setLayoutParams(params);

                convertView.setTag(momentViewHolder);
            }
        } else {
            // Recycled view: take back the holder that was stored in its tag when it was inflated.
            try {
                if (getItemViewType(position) == CARD_VIEW_TYPE) {
                    cardViewHolder = (CardViewHolder) convertView.getTag();
                } else {
                    momentViewHolder = (MomentViewHolder) convertView.getTag();
                }
            } catch (Exception e) {
                new StringBuilder("Exception create view for content with title: ").append(convertView.getTag()).toString();
            }
        }

        // A fresh AQuery over this row, shared through aqList with the populate helpers called
        // next.
        aqList = new AQuery(convertView);

        // Binding uses the same type test as inflation, so the holder field passed on matches the
        // layout of convertView.
        if (getItemViewType(position) == CARD_VIEW_TYPE) {
            // Card rows read the feed object's slot, so a card row's feed object needs a non-null
            // slot with metadata and video.
            createCard(getItem(position).getSlot(), aqList, cardViewHolder, position);
        } else {
            createMoment(getItem(position).getItems().get(0).getMoment(), aqList, momentViewHolder, position);
        }

        return convertView;
    }

    /**
     * First resets the visibility of every part that the details toggle changes, because a
     * recycled row may have been left with details showing. Then it fills the status badge,
     * channel logo and colour, titles, progress and poster, and finally the details overlay.
     */
    private void createCard(Slot slot, AQuery query, CardViewHolder holder, int position) {
        // Each view gets the row position as its tag; the click listeners cast that tag to Integer
        // to find the item.
        query.id(R.id.card_now_playing_footer_root_level).tag(position).visibility(View.VISIBLE);
        query.id(holder.contentBox).tag(position).visibility(View.VISIBLE);
        query.id(holder.box).tag(position);
        query.id(holder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        query.id(holder.footerTitleBox).tag(position).visibility(View.VISIBLE);
        query.id(holder.footerPlayButton).tag(position).visibility(View.VISIBLE);

        query.id(holder.title).tag(position).visibility(View.GONE);
        query.id(holder.subtitle).tag(position).visibility(View.GONE);
        query.id(holder.playButton).tag(position).visibility(View.GONE);
        query.id(holder.detailsCard).tag(position).visibility(View.GONE);

        // Cards always show the now-playing string as their status text.
        query.id(holder.status).tag(position).text(R.string.now_playing).visibility(View.VISIBLE);

        // Premiere takes precedence over live when both flags are set; when neither is set, the
        // badge is hidden.
        if (slot.getMeta().isPremiere()) {
            query.id(holder.statusLabel).tag(position).background(R.drawable.badge_premiere).visibility(View.VISIBLE);
        } else if (slot.getMeta().isLive()) {
            query.id(holder.statusLabel).tag(position).background(R.drawable.badge_live_stream).visibility(View.VISIBLE);
        } else {
            query.id(holder.statusLabel).tag(position).visibility(View.GONE);
        }

        Channel channel = slot.getChannel();
        if (channel != null) {
            String logoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
            query.id(holder.logo).tag(position).image(logoUrl);

            String brandColor = channel.getBrandColor();

            // A brand colour such as FF8800 gets a leading # and becomes #FF8800 for
            // Color.parseColor, which throws on text it cannot parse; a parse failure and a
            // missing colour both fall back to black.
            if (brandColor != null && !brandColor.isEmpty()) {
                try {
                    if (!brandColor.startsWith("#")) {
                        brandColor = "#".concat(brandColor);
                    }
                    int c = Color.parseColor(brandColor);
                    query.id(holder.logoBox).tag(position).visibility(View.VISIBLE).backgroundColor(c);
                } catch (Exception e) {
                    channel.getSlug();
                    channel.getBrandColor();
                    query.id(holder.logoBox).tag(position).visibility(View.VISIBLE).backgroundColor(context.getResources().getColor(R.color.black));
                }
            } else {
                query.id(holder.logoBox).tag(position).visibility(View.VISIBLE).backgroundColor(context.getResources().getColor(R.color.black));
            }
        }

        // Re-enables the logo box, which OZChannelPageOnClickListener disables when tapped.
        query.id(holder.logoBox).tag(position).enabled(true);
        query.id(holder.footerPlayButton).tag(position);
        String title = slot.getVideo().getTitle();
        query.id(holder.footerTitle).tag(position).text(title);

        // An empty subtitle hides the footer subtitle; the same title and subtitle are passed on
        // to the details overlay.
        String subtitle = OZUtils.decideVideoSubtitle(slot.getVideo(), context);
        if (subtitle.isEmpty()) {
            query.id(holder.footerSubtitle).tag(position).visibility(View.GONE);
        } else {
            query.id(holder.footerSubtitle).tag(position).visibility(View.VISIBLE).text(subtitle);
        }

        // The progress bar is only set when both slot bounds are present.
        if (slot.getFrom() != null && slot.getUntil() != null) {
            holder.progressBar.setProgress(progressHelper.calculateProgress(slot.getFrom(), slot.getUntil()));
        }

        //Image loader
        String previewImageUrl = slot.getVideo().getPosterUrl();
        // Poster and logo URLs both pass through OZCloudinaryUtil.transform with a transformation
        // string: w_800,q_90,f_auto for the poster and w_128 for logos.
        previewImageUrl = OZCloudinaryUtil.transform(previewImageUrl, "w_800,q_90,f_auto");
        query.id(holder.previewImage).tag(position).image(previewImageUrl);

        populateDetailBox(slot, title, subtitle, position);
    }

    /**
     * Fills the hidden details overlay of the card row being bound, writing through aqList and
     * cardViewHolder rather than its arguments, so it depends on getView having just set them.
     */
    private void populateDetailBox(Slot slot, String title, String subtitle, int position) {
        Metadata metadata = slot.getVideo().getMetadata();
        Channel channel = slot.getChannel();

        String text = metadata.getDescription();

        // The literal text null is treated as no description; getDescription must still return a
        // non-null reference, because equals is called on it.
        if (!text.equals("null")) {
            aqList.id(cardViewHolder.detailsText).tag(position).text(text);
        } else {
            aqList.id(cardViewHolder.detailsText).tag(position).text("");
        }

        // Without a channel the whole details logo box is hidden.
        if (channel != null) {
            String logoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
            aqList.id(cardViewHolder.detailsLogo).tag(position).visibility(View.VISIBLE).image(logoUrl);
        } else {
            aqList.id(cardViewHolder.detailsLogoBox).tag(position).visibility(View.GONE);
        }

        // An empty title or subtitle hides its details text view instead of showing a blank line.
        if (title.isEmpty()) {
            aqList.id(cardViewHolder.detailsTitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(cardViewHolder.detailsTitle).tag(position).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {
            aqList.id(cardViewHolder.detailsSubtitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(cardViewHolder.detailsSubtitle).tag(position).visibility(View.VISIBLE).text(subtitle);
        }
    }

    /**
     * Resets the boxes a recycled row may have changed, then fills the logo, preview image,
     * countdown, details and footer. A moment without a video shows only its footer.
     */
    private void createMoment(Moment moment, AQuery query, MomentViewHolder holder, int position) {
        query.id(R.id.card_footer_root_level).tag(position).visibility(View.VISIBLE);

        query.id(R.id.card_box).tag(position);
        query.id(holder.footerShare).tag(position);
        query.id(holder.footerLike).tag(position);

        // The play-moment box is shown again, while the volume control and countdown start hidden
        // on every bind.
        query.id(holder.playMomentBox).visibility(View.VISIBLE).tag(position);
        query.id(holder.contentBox).tag(position).visibility(View.VISIBLE);
        query.id(holder.logoBox).tag(position).visibility(View.VISIBLE).enabled(true);
        query.id(holder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        query.id(holder.detailsCard).tag(position).visibility(View.GONE);
        query.id(holder.volumeButtonBox).tag(position).visibility(View.GONE);
        query.id(holder.momentCountdownBox).tag(position).visibility(View.GONE);

        //Check if this moment does not come with video
        if (moment.getVideo() == null) {
            // No video: hide the preview area and logo and clear the preview image, so that a
            // recycled row does not keep another moment's picture, then fill only the footer.
            query.id(holder.contentBox).visibility(View.GONE);
            query.id(holder.logoBox).visibility(View.GONE);
            query.id(holder.previewImage).clear();
            populateFooter(moment, position);
            return;
        }

        Channel channel = moment.getChannel();
        // Brand colour handling matches cards, so FF8800 becomes #FF8800 and bad or missing
        // colours give black; unlike cards, a missing channel hides both the logo and its box.
        if (channel != null) {
            String logoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
            query.id(holder.logo).tag(position).visibility(View.VISIBLE).image(logoUrl);

            String brandColor = channel.getBrandColor();

            if (brandColor != null && !brandColor.isEmpty()) {
                try {
                    if (!brandColor.startsWith("#")) {
                        brandColor = "#".concat(brandColor);
                    }
                    int c = Color.parseColor(brandColor);
                    query.id(holder.logoBox).tag(position).backgroundColor(c);
                } catch (Exception e) {
                    channel.getSlug();
                    channel.getBrandColor();
                    query.id(holder.logoBox).tag(position).backgroundColor(context.getResources().getColor(R.color.black));
                }
            } else {
                query.id(holder.logoBox).tag(position).backgroundColor(context.getResources().getColor(R.color.black));
            }
        } else {
            query.id(holder.logoBox).tag(position).visibility(View.GONE);
            query.id(holder.logo).tag(position).visibility(View.GONE);
        }

        //Image loader
        String previewImageUrl = moment.getPreviewImageUrlLandscape().replace("_pv", "_tn");
        // The landscape preview URL has every _pv replaced by _tn. It is then loaded with memory
        // and file caching, no target width or fallback image, and a fade-in when fetched from the
        // network.
        query.id(holder.previewImage).tag(position).image(previewImageUrl, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);

        // Only tags the video view with the position; no video is loaded here.
        query.id(holder.previewVideo).tag(position);

        // The countdown text is getDuration() divided by 1000; for an integral duration of 15500
        // the division truncates to 15.
        String duration = String.valueOf((moment.getDuration() / 1000));
        query.id(holder.momentCountdown).tag(position).text(duration);

        // The details title and subtitle come from the moment's video, which is non-null once past
        // the early return.
        populateMomentDetailBox(moment, moment.getVideo().getTitle(),
                OZUtils.decideVideoSubtitle(moment.getVideo(), context), position);

        populateFooter(moment, position);
    }

    /**
     * Moment counterpart of populateDetailBox, writing through aqList and momentViewHolder. When a
     * channel exists it makes the details logo box visible again, so a box hidden for an earlier
     * channel-less moment reappears on rebind.
     */
    private void populateMomentDetailBox(Moment moment, String title, String subtitle, int position) {
        Metadata metadata = moment.getVideo().getMetadata();
        Channel channel = moment.getChannel();

        String text = metadata.getDescription();

        // As for cards, the literal text null becomes an empty description.
        if (!text.equals("null")) {
            aqList.id(momentViewHolder.detailsText).tag(position).text(text);
        } else {
            aqList.id(momentViewHolder.detailsText).tag(position).text("");
        }

        if (channel != null) {
            String logoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
            aqList.id(momentViewHolder.detailsLogoBox).visibility(View.VISIBLE);
            aqList.id(momentViewHolder.detailsLogo).tag(position).visibility(View.VISIBLE).image(logoUrl);
        } else {
            aqList.id(momentViewHolder.detailsLogoBox).tag(position).visibility(View.GONE);
        }

        if (title.isEmpty()) {
            aqList.id(momentViewHolder.detailsTitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(momentViewHolder.detailsTitle).tag(position).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {
            aqList.id(momentViewHolder.detailsSubtitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(momentViewHolder.detailsSubtitle).tag(position).visibility(View.VISIBLE).text(subtitle);
        }
    }

    /**
     * Fills the caption with clickable hashtags, the user name and avatar, the profile tap target
     * and the like icon, using aqList and momentViewHolder from the current getView call. The
     * caption must not be null, since it goes into SpannableString and isEmpty.
     */
    private void populateFooter(Moment moment, int position) {
        String captionText = moment.getCaption();

        // Each range from extractHashtags is used as a start and an exclusive end for setSpan; a
        // range of {3, 6} makes characters 3 to 5 tappable.
        ArrayList<int[]> hashtagRanges = OZUtils.extractHashtags(captionText);

        SpannableString ss = new SpannableString(captionText);

        for (int i = 0; i < hashtagRanges.size(); i++) {
            int start = hashtagRanges.get(i)[0];
            int end = hashtagRanges.get(i)[1];

            ss.setSpan(new OZClickableSpan(context, null), start, end, 0);
        }

        String userAvatarUrl = "";
        String userName = "";

        if (!captionText.isEmpty()) {
            aqList.id(momentViewHolder.footerCaptionText).tag(position).visibility(View.VISIBLE).text(ss);
            // LinkMovementMethod routes touches on the text to the clickable spans; without it the
            // hashtags would not respond.
            momentViewHolder.footerCaptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            aqList.id(momentViewHolder.footerCaptionText).tag(position).visibility(View.GONE);
        }

        User user = moment.getUser();
        if (user != null) {
            // The display name is the first and last name joined by a space; when there is no user
            // it stays empty.
            userName = user.getFirstName() + " " + user.getLastName();

            // An avatar URL that is empty or the text null loads the bundled user_missing image
            // instead; either image is cropped to a circle by CircleTransform through Picasso.
            if (!user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null") && !user.getAvatarUrl().isEmpty()) {
                userAvatarUrl = OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_200");
                aqList.id(momentViewHolder.footerUserImage).tag(position);
                RequestCreator requestCreator = Picasso.with(context).
                        load(userAvatarUrl);
                requestCreator.transform(new CircleTransform());
                requestCreator.into(momentViewHolder.footerUserImage, null);

            } else {
                aqList.id(momentViewHolder.footerUserImage).tag(position);
                RequestCreator requestCreator = Picasso.with(context).
                        load(R.drawable.user_missing);
                requestCreator.transform(new CircleTransform());
                requestCreator.into(momentViewHolder.footerUserImage, null);
            }
        }
        // Re-enables the avatar tap target, which OZProfileOnClickListener disables when it opens
        // a profile.
        aqList.id(momentViewHolder.footerUserImageBox).tag(position).enabled(true);

        aqList.id(momentViewHolder.footerUsername).tag(position).text(userName);

        // The like icon follows the liked state in the moment's user info, which must not be null.
        if (moment.getUserInfo().isLiked()) {
            aqList.id(momentViewHolder.footerLikeIcon).tag(position).image(R.drawable.icon_card_liked);
        } else {
            aqList.id(momentViewHolder.footerLikeIcon).tag(position).image(R.drawable.icon_card_like);
        }
    }

    /**
     * Runs only when autoplay is enabled. It turns list indexes into feed positions by subtracting
     * firstVideoViewIndex and skips negative results and non-moment rows. The kept indexes and
     * their moments go to decideOnMomentToPlay in matching order. For example, indexes 3 and 4
     * with firstVideoViewIndex 1 check feed positions 2 and 3.
     */
    @Override
    public void playMoments(ArrayList<Integer> momentIndexes) {
        if (isAutoPlayEnabled()) {
            ArrayList<Integer> autoPlayMomentIndexes = new ArrayList<>();
            ArrayList<Moment> moments = new ArrayList<>();

            for (int i = 0; i < momentIndexes.size(); i++) {
                int firstVisibleIndex = momentIndexes.get(i) - firstVideoViewIndex;
                if ((firstVisibleIndex >= 0) &&
                        (homeFeedList.get(firstVisibleIndex).getItems().get(0).getMoment() != null)) {
                    autoPlayMomentIndexes.add(momentIndexes.get(i));
                    moments.add(homeFeedList.get(firstVisibleIndex).getItems().get(0).getMoment());
                }
            }

            decideOnMomentToPlay(autoPlayMomentIndexes, moments);
        }
    }

    /**
     * Child views of a card row, looked up once at inflation and reused on every rebind through
     * the row's tag.
     */
    static class CardViewHolder {
        public FrameLayout moreInfoBox;
        public FrameLayout box;
        public LinearLayout contentBox;
        public TextView title;
        public TextView subtitle;
        public TextView status;
        public ImageView statusLabel;
        public ImageView previewImage;
        public ImageView logo;
        public FrameLayout logoBox;
        public ImageView playButton;
        public TextView isLive;

        public ProgressBar progressBar;
        public TextView footerSubtitle;
        public ImageView footerPlayButton;
        public TextView footerTitle;
        public RelativeLayout footerTitleBox;

        //details card
        public FrameLayout detailsCard;
        public TextView detailsText;
        public TextView detailsTitle;
        public TextView detailsSubtitle;
        public TextView detailsEpisode;
        public TextView detailsReleaseYear;
        public TextView detailsImdbRating;
        public TextView detailsRuntime;
        public FrameLayout detailsLogoBox;
        public ImageView detailsLogo;
    }

    /**
     * Child views of a moment row; like the card holder, it lives in the row's tag and is reused
     * on each rebind.
     */
    static class MomentViewHolder {
        public FrameLayout moreInfoBox;
        public FrameLayout box;
        public FrameLayout contentBox;
        public ImageView logo;
        public FrameLayout logoBox;
        public ImageView previewImage;
        public VideoView previewVideo;
        public TextView momentCountdown;
        public ImageView preloadMomentIcon;
        public FrameLayout playMomentBox;
        public FrameLayout momentCountdownBox;
        public LinearLayout volumeButtonBox;
        public ImageView volumeButtonIcon;
        public FrameLayout cardBox;

        //footer
        public LinearLayout footerShare;
        public TextView footerShareText;
        public LinearLayout footerComment;
        public TextView footerCommentText;
        public LinearLayout footerLike;
        public TextView footerLikeText;
        public ImageView footerLikeIcon;
        public TextView footerTime;
        public TextView footerUsername;
        public TextView footerCaptionText;
        public ImageView footerUserImage;
        public RelativeLayout footerUserImageBox;

        //details card
        public FrameLayout detailsBox;
        public FrameLayout detailsCard;
        public TextView detailsText;
        public TextView detailsTitle;
        public TextView detailsSubtitle;
        public TextView detailsEpisode;
        public TextView detailsReleaseYear;
        public TextView detailsImdbRating;
        public TextView detailsRuntime;
        public FrameLayout detailsLogoBox;
        public ImageView detailsLogo;
    }

    /**
     * Attached to the details overlay itself. A tap flies the overlay out and restores the
     * content, more-info button and logo, found through the overlay's direct parent. The
     * now-playing views are restored only when found, so the same listener also works on moment
     * rows.
     */
    private class OZHideDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final View parent = (View) v.getParent();

            final View contentBox = (View) parent.findViewById(R.id.card_content_box);
            final FrameLayout detailsBox = (FrameLayout) parent.findViewById(R.id.card_more_info);
            final FrameLayout cardLogoBox = (FrameLayout) parent.findViewById(R.id.card_logo_box);
            final View nowPlayingFooter = (View) parent.findViewById(R.id.card_now_playing_footer_title_box);
            final View nowPlayingFooterPlayIcon = (View) parent.findViewById(R.id.card_now_playing_footer_play_image);

            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.top_fly_out));
            v.setVisibility(View.GONE);
            contentBox.setVisibility(View.VISIBLE);
            detailsBox.setVisibility(View.VISIBLE);
            cardLogoBox.setVisibility(View.VISIBLE);

            if (nowPlayingFooter != null) {
                nowPlayingFooterPlayIcon.setVisibility(View.VISIBLE);
                nowPlayingFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Toggles the details overlay from the more-info button. When the overlay is hidden, it shows
     * it, flies in its content and hides the row content, logo box and button; otherwise it
     * reverses each of those steps.
     */
    private class OZDetailsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Four getParent steps reach the view searched below, so the button must stay nested
            // exactly that deep; changing the layout nesting around card_more_info changes which
            // view is searched and can leave these lookups null.
            final View parent = (View) v.getParent().getParent().getParent().getParent();

            final View detailsBox = (View) parent.findViewById(R.id.card_details_box);
            final View contentBox = (View) parent.findViewById(R.id.card_content_box);
            final View nowPlayingFooter = (View) parent.findViewById(R.id.card_now_playing_footer_title_box);
            final View nowPlayingFooterPlayIcon = (View) parent.findViewById(R.id.card_now_playing_footer_play_image);
            final FrameLayout detailsBoxButton = (FrameLayout) parent.findViewById(R.id.card_more_info);
            final FrameLayout cardLogoBox = (FrameLayout) parent.findViewById(R.id.card_logo_box);
            final ImageView detailsLogo = (ImageView) parent.findViewById(R.id.card_details_logo);
            final LinearLayout detailsContentBox = (LinearLayout) parent.findViewById(R.id.card_details_content_box);

            if (detailsBox.getVisibility() == View.GONE) {
                detailsBox.setVisibility(View.VISIBLE);
                detailsLogo.setVisibility(View.VISIBLE);

                detailsContentBox.startAnimation(AnimationUtils.loadAnimation(context, R.anim.top_fly_in));
                detailsContentBox.setVisibility(View.VISIBLE);

                contentBox.setVisibility(View.GONE);
                cardLogoBox.setVisibility(View.GONE);
                detailsBoxButton.setVisibility(View.GONE);

                // The now-playing views are only toggled when found, so moment rows without them
                // work too.
                if (nowPlayingFooter != null) {
                    nowPlayingFooter.setVisibility(View.GONE);
                    nowPlayingFooterPlayIcon.setVisibility(View.GONE);
                    detailsBoxButton.setVisibility(View.GONE);
                }
            } else {
                cardLogoBox.setVisibility(View.VISIBLE);

                detailsContentBox.startAnimation(AnimationUtils.loadAnimation(context, R.anim.top_fly_out));
                detailsContentBox.setVisibility(View.GONE);
                detailsBox.setVisibility(View.GONE);
                contentBox.setVisibility(View.VISIBLE);
                detailsBoxButton.setVisibility(View.VISIBLE);

                if (nowPlayingFooter != null) {
                    nowPlayingFooterPlayIcon.setVisibility(View.VISIBLE);
                    nowPlayingFooter.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Needs a network connection, otherwise it shows a toast. It sets the tracking context to Home
     * and stops any running moment before reading the tapped row.
     */
    private class OZPlaybackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (OZNetworkMonitor.isConnected(context)) {
                OZTrackerEvent.getInstance().setContext("Home");

                stopCurrentMoment(false, false);

                if (getItem((Integer) v.getTag()).getSlot() != null) {
                    final Slot slot = getItem((Integer) v.getTag()).getSlot();
                    final Channel channel = slot.getChannel();

                } else if (getItem((Integer) v.getTag()).getItems().get(0).getMoment() != null
                        && getItem((Integer) v.getTag()).getItems().get(0).getMoment().getVideo() != null) {
                    // For a moment with a video, the moment's channel is set on the video, then
                    // the video and its stream URL are posted as OZStartPlaylistExecutorEvent on
                    // the app event bus.
                    final Video video = getItem((Integer) v.getTag()).getItems().get(0).getMoment().getVideo();

                    video.setChannel(getItem((Integer) v.getTag()).getItems().get(0).getMoment().getChannel());
                    final String streamUrl = video.getLinks().getStreamUrl();

                    OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, streamUrl));
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares the moment of the tapped row through shareMoment; rows without a moment do nothing.
     */
    private class OZShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getItem((Integer) view.getTag()).getItems().get(0).getMoment() != null) {
                Moment moment = getItem((Integer) view.getTag()).getItems().get(0).getMoment();
                shareMoment(moment, view);
            }
        }
    }

    /**
     * Passes the tapped view on to onVolumeClick.
     */
    private class OZVolumeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onVolumeClick(view);
        }
    }

    /**
     * Opens the profile screen with the moment's user as the USER extra. The tap target is
     * disabled first so that repeated taps do not start several activities; populateFooter enables
     * it again on the next bind.
     */
    private class OZProfileOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (OZNetworkMonitor.isConnected(context)) {
                view.setEnabled(false);
                Moment moment = getItem((Integer) view.getTag()).getMoment();
                Intent intent = new Intent(context, OZProfileActivity.class);
                intent.putExtra("USER", moment.getUser());
                context.startActivity(intent);
            } else {
                view.setEnabled(true);
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the channel screen with the row's channel as the CHANNEL extra, taken from the slot
     * for card rows and from the first item's moment otherwise, using the same type test as
     * getView. The logo box stays disabled until createCard or createMoment enables it again on
     * the next bind.
     */
    private class OZChannelPageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (OZNetworkMonitor.isConnected(context)) {
                view.setEnabled(false);
                Channel channel;
                if (getItemViewType((Integer) view.getTag()) == CARD_VIEW_TYPE) {
                    channel = getItem((Integer) view.getTag()).getSlot().getChannel();
                } else {
                    channel = getItem((Integer) view.getTag()).getItems().get(0).getMoment().getChannel();
                }

                Intent intent = new Intent(context, OZChannelActivity.class);
                intent.putExtra("CHANNEL", channel);

                context.startActivity(intent);
            } else {
                view.setEnabled(true);
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
