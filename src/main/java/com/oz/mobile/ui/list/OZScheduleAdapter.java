/*
 * Binds a channel's schedule slots to a RecyclerView: adapter position 0 is a padding row and each
 * later position p shows slot p - 1. Binding a card first resets the shared views, then picks a
 * now playing, next up or plain schedule layout from the slot's metadata, and then fills the type
 * badge and the detail panel. Sticky day headers are keyed by each slot's start date. Card clicks
 * come back through an inner listener, which reads the adapter position stored in view tags to
 * expand or collapse the details or to post a playback event. setScheduleType must be called
 * before the first bind or header lookup, because scheduleType is read without a null check.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;

import com.oz.api.data.Channel;
import com.oz.api.data.Metadata;
import com.oz.api.data.Slot;
import com.oz.api.data.Slots;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.joda.time.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves two view types, the navigation padding row and slot cards, and also supplies day-based
 * sticky headers to the header decoration library.
 */
public class OZScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    private static final String TAG = "OZScheduleAdapter";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Typeface fontRegular;
    private Typeface fontSemiBold;
    private Channel channel;
    private String scheduleType;
    private Context context;
    private AQuery viewQuery;
    /**
     * Formats start times as 24-hour hours and minutes, so a slot starting at 9:05 pm shows as
     * 21:05.
     */
    private SimpleDateFormat hoursMinutesFormat;
    /**
     * Backing list of slots in display order; index i appears at adapter position i + 1.
     */
    private ArrayList<Slot> slots;
    private int headerHeight;

    /**
     * The typefaces are loaded once here from asset paths held in string resources, then reused by
     * every section header holder.
     */
    public OZScheduleAdapter(Context context, Channel data) {
        this.context = context;
        this.channel = data;
        this.slots = new ArrayList<>();
        viewQuery = new AQuery(context);
        hoursMinutesFormat = new SimpleDateFormat("HH:mm");
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));
    }

    private void createStreamCard(OZScheduleViewHolder holder, int position) {

        // position is an adapter position; getItem subtracts one to skip the padding row.
        Slot currentSlot = getItem(position);

        // Recycled holders keep the visibility and tags of their previous slot, so every view the
        // branches below rely on is reset before use.
        holder.box.setTag(position);

        //Hide stream now playing footer and set stream card layouts
        viewQuery.id(holder.nowPlayingFooter).visibility(View.GONE);
        viewQuery.id(holder.cardLogoBox).visibility(View.GONE);
        // The tags hold the adapter position, which the click handlers later cast back to Integer
        // and pass to getItem.
        viewQuery.id(holder.detailsBox).visibility(View.GONE).tag(Integer.valueOf(position));
        viewQuery.id(holder.timeBox).visibility(View.GONE);
        viewQuery.id(holder.contentBox).visibility(View.VISIBLE);
        viewQuery.id(holder.moreInfoBox).visibility(View.VISIBLE).tag(Integer.valueOf(position));

        //Show schedule date if the schedule style is not schedule
        if (!scheduleType.equals("schedule") && currentSlot.getFrom() != null) {
            viewQuery.id(holder.scheduleDate).visibility(View.VISIBLE).text(OZUtils.formatFromDate(currentSlot.getFrom()));
        } else {
            viewQuery.id(holder.scheduleDate).visibility(View.GONE);
        }

        String title = "";
        String subtitle = "";
        // Without a video, title and subtitle stay empty, which the display methods treat as
        // "hide" or, for now playing, as off air.
        if (currentSlot.getVideo() != null) {
            title = currentSlot.getVideo().getTitle();
            subtitle = OZUtils.decideVideoSubtitle(currentSlot.getVideo(), this.context);
        }

        // getMeta() is dereferenced without a check, so every slot needs metadata.
        if (currentSlot.getMeta().isNowPlaying()) {

            displayNowPlaying(holder, currentSlot, title, subtitle, position);

        } else if (currentSlot.getMeta().isNextUp()) {

            displayNextUp(holder, currentSlot, title, subtitle, position);

        } else {
            displayScheduleItem(holder, currentSlot, title, subtitle, position);

        }

        // Both steps run after the layout branch, for all three kinds of card.
        setSlotContentType(holder, currentSlot);
        populateDetailBox(holder, currentSlot, title, subtitle);
    }


    /**
     * Display next up item layout
     *
     * @param holder   viewHolder, that we use to get the views
     * @param slot     the slot to display
     * @param title    the title of the stream
     * @param position position on the schedule list
     */
    private void displayNextUp(OZScheduleViewHolder holder, Slot slot, String title, String subtitle, int position) {

        //Hide upper level now playing footer view
        viewQuery.id(R.id.card_now_playing_footer_root_level).visibility(View.GONE);

        //Hide schedule items
        viewQuery.id(holder.timeBox).visibility(View.GONE);
        viewQuery.id(holder.header).visibility(View.GONE);
        viewQuery.id(holder.divider).visibility(View.GONE);

        //Show next up status
        viewQuery.id(holder.upperStatus).text(R.string.next_up).visibility(View.VISIBLE);

        // The play button has three states: a geolock icon when the video exists, is not playable
        // and the reason is exactly "GEO_BLOCKED"; otherwise a play icon when the stream URL is
        // non-empty; otherwise hidden. Every slot therefore needs links with a non-null stream URL
        // unless it is geo-blocked.
        if (slot.getVideo() != null && !slot.getVideo().getUserInfo().isPlayable()
                && slot.getVideo().getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            viewQuery.id(holder.playButton).tag(Integer.valueOf(position)).visibility(View.VISIBLE).image(R.drawable.small_geolock);

        } else {
            if (!slot.getLinks().getStreamUrl().equals("")) {
                viewQuery.id(holder.playButton).tag(Integer.valueOf(position)).visibility(View.VISIBLE).image(R.drawable.icon_list_play);

            } else {
                viewQuery.id(holder.playButton).tag(Integer.valueOf(position)).visibility(View.GONE);
            }
        }

        // The poster is requested at width 800 and quality 90 with automatic format through the
        // Cloudinary transform; with no poster the previous image is left in place.
        if (slot.getVideo() != null && !slot.getVideo().getPosterUrl().isEmpty()) {

            String poster = OZCloudinaryUtil.transform(slot.getVideo().getPosterUrl(), "w_800,q_90,f_auto");
            Picasso.with(context).load(poster).into(holder.previewImage, null);

        }

        viewQuery.id(holder.title).visibility(View.VISIBLE).text(title);

        if (subtitle.isEmpty()) {

            viewQuery.id(holder.subtitle).visibility(View.GONE);
        } else {

            viewQuery.id(holder.subtitle).visibility(View.VISIBLE).text(subtitle);
        }

    }

    /**
     * Moves the card's text into the now playing footer: the in-card title, subtitle and play
     * button are hidden and the footer's own title, subtitle, play button and time are filled
     * instead.
     */
    private void displayNowPlaying(OZScheduleViewHolder holder, Slot slot, String title, String subtitle, int position) {

        //Show upper level now playing footer view
        viewQuery.id(holder.nowPlayingFooter).visibility(View.VISIBLE);

        //Remove now playing items from stream containers
        viewQuery.id(holder.title).visibility(View.GONE);
        viewQuery.id(holder.subtitle).visibility(View.GONE);
        viewQuery.id(holder.playButton).visibility(View.GONE);
        //Hide views of the background container
        viewQuery.id(holder.timeBox).visibility(View.GONE);
        viewQuery.id(holder.header).visibility(View.GONE);
        viewQuery.id(holder.divider).visibility(View.GONE);

        //Show NowPlaying layout
        viewQuery.id(holder.upperStatus).text(R.string.now_playing).visibility(View.VISIBLE);

        if (slot.getVideo() != null && !slot.getVideo().getPosterUrl().isEmpty()) {
            String poster = OZCloudinaryUtil.transform(slot.getVideo().getPosterUrl(), "w_800,q_90,f_auto");
            Picasso.with(context).load(poster).into(holder.previewImage, null);
        }

        // Same three-state rule as the next up card, applied to the footer's play button.
        if (slot.getVideo() != null && !slot.getVideo().getUserInfo().isPlayable()
                && slot.getVideo().getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            viewQuery.id(holder.nowPlayButton).tag(Integer.valueOf(position)).visibility(View.VISIBLE).image(R.drawable.small_geolock);

        } else {

            if (!slot.getLinks().getStreamUrl().equals("")) {
                viewQuery.id(holder.nowPlayButton).tag(Integer.valueOf(position)).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
            } else {
                viewQuery.id(holder.nowPlayButton).tag(Integer.valueOf(position)).visibility(View.GONE);
            }

        }

        // An empty title, which includes every slot without a video, shows the off air text.
        if (title.isEmpty()) {
            viewQuery.id(holder.nowPlayingTitle).visibility(View.VISIBLE).text(R.string.off_air);
        } else {
            viewQuery.id(holder.nowPlayingTitle).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {

            viewQuery.id(holder.nowPlayingSubtitle).visibility(View.GONE);
        } else {

            viewQuery.id(holder.nowPlayingSubtitle).visibility(View.VISIBLE).text(subtitle);
        }

        // The time is shown only when the slot has a start time; the other branch sets the text
        // but leaves visibility as it was.
        if (slot.getFrom() == null) {
            viewQuery.id(holder.nowPlayingTime).visibility(View.GONE);
        } else {
            viewQuery.id(holder.nowPlayingTime).text(hoursMinutesFormat.format(slot.getFrom()));
        }

    }


    /**
     * Display schedule item layout
     *
     * @param holder   – viewHolder, that we use to get the views
     * @param slot     – the slot to display
     * @param title    – the title of the stream
     * @param position on the schedule list
     */
    private void displayScheduleItem(OZScheduleViewHolder holder, Slot slot, String title, String subtitle, int position) {

        //Hide views of the upper now playing container
        viewQuery.id(holder.upperStatus).visibility(View.GONE);
        viewQuery.id(holder.nowProgressBar).visibility(View.GONE);

        if (slot.getVideo() != null && !slot.getVideo().getUserInfo().isPlayable()
                && slot.getVideo().getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {

            viewQuery.id(holder.playButton).tag(Integer.valueOf(position)).visibility(View.VISIBLE).image(R.drawable.small_geolock);
        } else {
            if (!slot.getLinks().getStreamUrl().equals("")) {
                viewQuery.id(holder.playButton).tag(Integer.valueOf(position)).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
            } else {
                viewQuery.id(holder.playButton).tag(Integer.valueOf(position)).visibility(View.GONE);
            }
        }

        //Insert preview image
        if (slot.getVideo() != null) {

            if (!slot.getVideo().getPosterUrl().isEmpty()) {
                String poster = OZCloudinaryUtil.transform(slot.getVideo().getPosterUrl(), "w_800,q_90,f_auto");
                Picasso.with(context).load(poster).into(holder.previewImage, null);
            }
        }

        //Show timestamp on the card
        viewQuery.id(holder.timeBox).visibility(View.VISIBLE);
        // Formats getFrom() without a null check, so ordinary schedule slots must have a start
        // time.
        viewQuery.id(holder.time).visibility(View.VISIBLE).text(hoursMinutesFormat.format(slot.getFrom()));
        // Raised so the time box draws above the overlapping preview image.
        holder.timeBox.bringToFront();

        //Hide header if style is schedule
        if (scheduleType.equals("schedule")) {
            viewQuery.id(holder.header).visibility(View.GONE);
        } else {
            viewQuery.id(holder.header).visibility(View.VISIBLE);
            viewQuery.id(holder.headerTitle).text(selectHeaderText(slot));
            viewQuery.id(holder.divider).visibility(View.VISIBLE);
        }

        viewQuery.id(holder.title).visibility(View.VISIBLE).text(title);

        if (subtitle.isEmpty()) {

            viewQuery.id(holder.subtitle).visibility(View.GONE);
        } else {

            viewQuery.id(holder.subtitle).visibility(View.VISIBLE).text(subtitle);
        }

        //Remove top divider for the first item
        if (position == 1) {
            viewQuery.id(holder.divider).visibility(View.GONE);
        }

    }

    /**
     * Maps an adapter position to a slot index; position 1 gives index 0, and position 0 is not a
     * slot.
     */
    private Slot getItem(int position) {
        return this.slots.get(position - 1);
    }

    /**
     * Linear search by slot id; returns the list index, not the adapter position, or -1 when no
     * slot matches.
     */
    private int getItemPositionById(String slotId) {
        for (int i = 0; i < this.slots.size(); i++) {
            if (this.slots.get(i).getId().equals(slotId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts slots only, one fewer than getItemCount, which adds the padding row.
     */
    public int getCount() {
        return this.slots.size();
    }

    @Override
    public long getHeaderId(int position) {
        // No day key is given to the padding row, to the position equal to getItemCount (past the
        // last card) or to any position when the type is "things"; -1 is returned instead.
        if (position == 0 || position == getItemCount() || scheduleType.equals("things")) {
            return -1;
        } else {
            Date slotFrom = getItem(position).getFrom();
            // The day is formatted as year-month-day and the dashes are removed, giving an
            // eight-digit number in year, month, day order; all slots on the same calendar day
            // share one id and so one sticky header.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return Long.valueOf(format.format(slotFrom).replaceAll("-", ""));
        }

    }

    @Override
    public int getItemCount() {
        return this.slots.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Uses the slot's hashCode as the stable id, so ids follow Slot's own hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {

        if (isPositionHeader(position)) {

            return TYPE_HEADER;
        } else {

            return TYPE_ITEM;
        }
    }

    //Hide detail box
    public void hideDetails(View v) {

        // The tag is the adapter position set during binding.
        int position = (Integer) v.getTag();

        // The card root sits three parents above the clicked view; the lookups below depend on
        // that layout nesting.
        View box = (View) v.getParent().getParent().getParent();

        View contentBox = box.findViewById(R.id.card_content_box);
        View footer = box.findViewById(R.id.card_footer);
        View previewBox = box.findViewById(R.id.card_now_playing_footer_title_box);
        View playImage = box.findViewById(R.id.card_now_playing_footer_play_image);
        TextView upperStatus = (TextView) box.findViewById(R.id.card_upper_status);
        FrameLayout moreInfo = (FrameLayout) box.findViewById(R.id.card_more_info);
        LinearLayout timeBox = (LinearLayout) box.findViewById(R.id.card_time_box);

        // The fly-out animation starts on the clicked view just before it is set to GONE.
        Animation slideUp = AnimationUtils.loadAnimation(this.context, R.anim.top_fly_out);
        v.startAnimation(slideUp);
        v.setVisibility(View.GONE);

        contentBox.setVisibility(View.VISIBLE);

        previewBox.setVisibility(View.VISIBLE);

        // The footer play image is shown only when the channel, not the individual slot, is
        // playable.
        if (channel.getUserInfo().isPlayable()) {
            playImage.setVisibility(View.VISIBLE);
        }
        moreInfo.setVisibility(View.VISIBLE);
        upperStatus.setVisibility(View.VISIBLE);

        // Now playing and next up cards show the status label in place of the time box; plain
        // schedule cards do the reverse.
        if (getItem(position).getMeta().isNowPlaying() || getItem(position).getMeta().isNextUp()) {
            timeBox.setVisibility(View.GONE);
            upperStatus.setVisibility(View.VISIBLE);
        } else {
            timeBox.setVisibility(View.VISIBLE);
            upperStatus.setVisibility(View.GONE);
        }

        footer.setVisibility(View.VISIBLE);
    }

    /**
     * A null list keeps the current slots but still triggers a full rebind; a non-null list
     * replaces them all.
     */
    public void loadData(ArrayList<Slot> data) {

        if (data != null) {
            this.slots.clear();
            this.slots.addAll(data);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Called with the adapter position of the first card in a day group, so getItem maps it to
        // that slot.
        Slot slot = getItem(position);
        OZSlotSectionHeaderViewHolder viewHolder = (OZSlotSectionHeaderViewHolder) holder;

        DateTime date = new DateTime(slot.getFrom());

        // Today, tomorrow and yesterday get a word label; any other day shows the weekday name
        // plus a day/month date.
        if (OZUtils.isToday(date)) {
            viewHolder.slotDay.setText(context.getResources().getString(R.string.schedule_today));
        } else if (OZUtils.isTomorrow(date)) {
            viewHolder.slotDay.setText(context.getResources().getString(R.string.schedule_tomorrow));
        } else if (OZUtils.isYesterday(date)) {
            viewHolder.slotDay.setText(context.getResources().getString(R.string.schedule_yesterday));
        } else {
            viewHolder.slotDay.setText(new SimpleDateFormat("EEEE").format(slot.getFrom()));
            viewHolder.slotDate.setText(new SimpleDateFormat("dd/MM").format(slot.getFrom()));
            viewHolder.slotDate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only slot cards are bound here; the padding row has nothing to fill.
        if (holder instanceof OZScheduleViewHolder) {
            createStreamCard((OZScheduleViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.slot_section_header, parent, false);

        return new OZSlotSectionHeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.channel_navigation_padding, parent, false);

            // The padding row's height is set from the navigation header height so the first card
            // starts below the navigation.
            view.getLayoutParams().height = OZUtils.getNavigationHeaderHeight(parent.getContext());

            return new OZNavigationHeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
            // Each card holder gets a fresh listener that routes its clicks back to this adapter.
            return new OZScheduleViewHolder(view, new OZViewHolderOnClickListener());
        }
    }

    /**
     * Accepted values used by this class are "schedule" and "things"; any other value behaves like
     * a non-schedule style.
     */
    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * Replaces the channel used for later playback events and the playable check in hideDetails.
     */
    public void updateChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Appends the later slots and rebinds the whole list.
     */
    public void updateNextData(Slots data) {
        this.slots.addAll(data.getSlots());
        this.notifyDataSetChanged();
    }

    /**
     * Both slots must already be in the list by id; their list entries are replaced with the new
     * objects.
     */
    public void updateNowPlayingSlot(Slot oldSlot, Slot newSlot) {

        int oldSlotPosition = getItemPositionById(oldSlot.getId());
        int newSlotPosition = getItemPositionById(newSlot.getId());

        this.slots.set(oldSlotPosition, oldSlot);
        this.slots.set(newSlotPosition, newSlot);

        // Adapter positions are one past the slot indexes, below the padding row.
        this.notifyItemChanged(oldSlotPosition + 1);
        this.notifyItemChanged(newSlotPosition + 1);
    }

    public void updatePrevData(Slots data) {
        // Prepends earlier slots; for example, three slots become indexes 0 to 2 and are announced
        // as inserted at adapter positions 1 to 3, leaving the padding row in place.
        this.slots.addAll(0, data.getSlots());
        this.notifyItemRangeInserted(1, data.getSlots().size());
    }

    /**
     * Only position 0, the navigation padding row, uses the header view type.
     */
    private boolean isPositionHeader(int position) {
        return (position == 0);
    }

    /**
     * Select the text for the header of the slot cards
     *
     * @param slot the selected stream
     * @return the selected text
     */
    private SpannableStringBuilder selectHeaderText(Slot slot) {

        SpannableStringBuilder headerText;

        // A space is appended so the suffix is separated from the base text.
        String originalTxt = context.getResources().getString(R.string.stream_header_text) + " ";
        String tempText;
        int spanStart;
        int spanEnd;

        // The bold span starts right after the base text; for example, a 10-character base plus
        // the space gives spanStart 11.
        spanStart = originalTxt.length();

        // Only "premier" and "live" add a suffix; any other type leaves spanStart equal to
        // spanEnd, so the bold span covers nothing.
        if (slot.getType().equals("premier")) {

            //Get the premier string
            tempText = context.getResources().getString(R.string.stream_header_premiere);
            //Add the premiere string to the original one
            originalTxt = new StringBuilder(originalTxt).append(tempText).toString();

        } else if (slot.getType().equals("live")) {

            //Get the live string
            tempText = context.getResources().getString(R.string.stream_header_live);
            //Add the live string to the original one
            originalTxt = new StringBuilder(originalTxt).append(tempText).toString();
        }

        // With an 8-character suffix after the 11 characters from the example above, spanEnd is 19
        // and characters 11 to 18 are set in bold.
        spanEnd = originalTxt.length();

        headerText = new SpannableStringBuilder(originalTxt);

        //Set the appended part to bold
        headerText.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return headerText;
    }

    private void populateDetailBox(OZScheduleViewHolder holder, Slot slot, String title, String subtitle) {

        // The description is set only when the video has metadata; otherwise the text view keeps
        // whatever it held before.
        if (slot.getVideo() != null) {
            Metadata metadata = slot.getVideo().getMetadata();
            if (metadata != null) {
                viewQuery.id(holder.detailsText).text(metadata.getDescription());
            }
        }

        // The details logo is always hidden for schedule cards.
        viewQuery.id(holder.detailsLogo).visibility(View.GONE);

        if (title.isEmpty()) {

            viewQuery.id(holder.detailsTitle).visibility(View.GONE);
        } else {

            viewQuery.id(holder.detailsTitle).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {

            viewQuery.id(holder.detailsSubtitle).visibility(View.GONE);
        } else {

            viewQuery.id(holder.detailsSubtitle).visibility(View.VISIBLE).text(subtitle);
        }

    }

    /**
     * Shows a premiere or live stream badge background for those two types and hides the label for
     * all others.
     */
    private void setSlotContentType(OZScheduleViewHolder holder, Slot slot) {
        if (slot.getType().equals("premier")) {
            viewQuery.id(holder.statusLabel).background(R.drawable.badge_premiere).visibility(View.VISIBLE);
        } else if (slot.getType().equals("live")) {
            viewQuery.id(holder.statusLabel).background(R.drawable.badge_live_stream).visibility(View.VISIBLE);
        } else {
            viewQuery.id(holder.statusLabel).visibility(View.GONE);
        }
    }

    //Toggle detail box
    private void showDetails(View v) {

        // The tag is the adapter position written by createStreamCard.
        int position = (Integer) v.getTag();

        View box = (View) v.getParent().getParent().getParent();

        View details = box.findViewById(R.id.card_details_box);
        View contentBox = box.findViewById(R.id.card_content_box);
        View previewBox = box.findViewById(R.id.card_now_playing_footer_title_box);
        View playImage = box.findViewById(R.id.card_now_playing_footer_play_image);
        TextView upperStatus = (TextView) box.findViewById(R.id.card_upper_status);
        View footer = box.findViewById(R.id.card_footer);
        FrameLayout moreInfo = (FrameLayout) box.findViewById(R.id.card_more_info);
        LinearLayout timeBox = (LinearLayout) box.findViewById(R.id.card_time_box);
        LinearLayout content = (LinearLayout) box.findViewById(R.id.card_details_content_box);

        // Toggles on the details box: when it is GONE the card expands; otherwise it collapses.
        if (details.getVisibility() == View.GONE) {

            // Expanding hides the content, time box, status, footer and more-info button so only
            // the details remain.
            details.setVisibility(View.VISIBLE);

            Animation slideDown = AnimationUtils.loadAnimation(this.context, R.anim.top_fly_in);
            content.startAnimation(slideDown);
            content.setVisibility(View.VISIBLE);

            contentBox.setVisibility(View.GONE);

            timeBox.setVisibility(View.GONE);

            upperStatus.setVisibility(View.GONE);

            footer.setVisibility(View.GONE);
            moreInfo.setVisibility(View.GONE);

        } else {

            // Collapsing slides the details content out and restores the card views.
            timeBox.setVisibility(View.VISIBLE);

            Animation slideUp = AnimationUtils.loadAnimation(this.context, R.anim.top_fly_out);
            content.startAnimation(slideUp);
            content.setVisibility(View.GONE);

            contentBox.setVisibility(View.VISIBLE);

            playImage.setVisibility(View.VISIBLE);

            previewBox.setVisibility(View.VISIBLE);

            footer.setVisibility(View.VISIBLE);

            // On collapse, adapter positions 1 and 2 get the status label instead of the time;
            // this is decided by position, not by the slot's metadata.
            if (position == 1 || position == 2) {
                timeBox.setVisibility(View.GONE);
                upperStatus.setVisibility(View.VISIBLE);
            } else {
                timeBox.setVisibility(View.VISIBLE);
                upperStatus.setVisibility(View.GONE);
            }

            moreInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holder for a sticky day header; the day uses the semi-bold font and the date uses the
     * regular font.
     */
    public class OZSlotSectionHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView slotDay;
        private TextView slotDate;


        public OZSlotSectionHeaderViewHolder(View headerView) {
            super(headerView);
            slotDay = (TextView) headerView.findViewById(R.id.slot_day);
            slotDay.setTypeface(fontSemiBold);
            slotDate = (TextView) headerView.findViewById(R.id.slot_date);
            slotDate.setTypeface(fontRegular);

        }
    }

    /**
     * Connects the card holder's three click callbacks to this adapter's showDetails,
     * startPlayback and hideDetails.
     */
    private class OZViewHolderOnClickListener implements OZScheduleViewHolder.OZStreamOnClickListener {
        @Override
        public void OZDetailClick(View v) {
            showDetails(v);
        }

        @Override
        public void OZPlaybackOnClick(View v) {
            startPlayback(v);
        }

        @Override
        public void OZHideDetailClick(View v) {
            hideDetails(v);
        }
    }

    /**
     * Start playback for a stream or video
     *
     * @param v the selected item
     */
    private void startPlayback(View v) {

        //Network connection state validation
        if (OZNetworkMonitor.isConnected(this.context)) {

            // Sets the tracker's context to the stream label before the playback event is posted.
            OZTrackerEvent.getInstance().setContext(this.context.getResources().getString(R.string.stream));

            Slot slot;
            int position = (Integer) v.getTag();
            slot = getItem(position);

            if (slot.getVideo() != null) {
                //Attach the current channel to the video
                slot.getVideo().setChannel(channel);
            }

            // Playback is not started here; an event with the channel and slot is posted on the
            // app's event bus for a subscriber to handle.
            OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(channel, slot));
        } else {
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Holder for the position 0 padding row; it binds no data.
     */
    private class OZNavigationHeaderViewHolder extends RecyclerView.ViewHolder {

        public OZNavigationHeaderViewHolder(View headerView) {
            super(headerView);
        }
    }
}
