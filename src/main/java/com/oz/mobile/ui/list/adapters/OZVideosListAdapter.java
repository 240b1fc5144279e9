/*
 * Shows a mixed list of videos and collections as full-width cards in an Android list. getView
 * inflates a card layout or reuses a recycled one, and caches the card's child views in a
 * CardViewHolder stored as the view tag. It then fills the card with createVideoCard or
 * createCollectionCard, depending on which field of the item is set. Each card's clickable box is
 * tagged with its list position, and OZPlaybackOnClickListener reads that tag to either open the
 * series screen or post a playlist event. initData replaces the items and updateData appends them;
 * the channel is attached to each clicked item and is checked when deciding whether a video shows
 * a play icon.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.CombinedVideoObject;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.OZSeriesActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;

public class OZVideosListAdapter extends BaseAdapter {

	final private static String TAG = OZVideosListAdapter.class.getSimpleName();
	private Context context;
	private AQuery $;

	private ArrayList<CombinedVideoObject> combinedVideoList;

	private final Typeface fontLightCondensed;
	private final Typeface fontRegular;
	private final Typeface fontRegularCondensed;
	private final Typeface fontSemiBoldCondensed;
	private Channel channel;

	/**
	 * Height-to-width ratio of a card. For example, a 1080 px wide display gives a card 1080 *
	 * 0.5625 = 607.5 px tall, which the int cast truncates to 607.
	 */
	private final float cardAspectRatio = 9f / 16f;

	private Point mDisplaySize;

	/**
	 * Shared across getView calls; it holds the holder of whichever row was bound last.
	 */
	private CardViewHolder cardViewHolder;
	private LayoutInflater inflater;

	/**
	 * The four typefaces are loaded from assets once here and reused by every row. With this
	 * constructor, channel stays null until updateChannel is called.
	 */
	public OZVideosListAdapter(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(context);

		fontLightCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
		fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
		fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
		fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));

		combinedVideoList = new ArrayList<CombinedVideoObject>();
	}

	public OZVideosListAdapter(Context context, Channel channel) {
		this(context);
		this.channel = channel;
	}

	@Override
	public int getCount() {
		return combinedVideoList.size();
	}

	@Override
	public CombinedVideoObject getItem(int i) {
		return combinedVideoList.get(i);
	}

	/**
	 * Returns the adapter's own backing list, so changes made through it change what the adapter
	 * shows.
	 */
	public ArrayList<CombinedVideoObject> getItemList() {
		return combinedVideoList;
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so an id does not follow an item when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parentViewGroup) {

		View macroView = convertView;

		// A fresh row is inflated, its views are looked up and given fonts, and its root is sized
		// once.
		if (macroView == null) {

			cardViewHolder = new CardViewHolder();

			macroView = inflater.inflate(R.layout.card, null);

			cardViewHolder.divider = macroView.findViewById(R.id.card_item_divider);

			cardViewHolder.box = (FrameLayout) macroView.findViewById(R.id.card);
			cardViewHolder.box.setOnClickListener(new OZPlaybackOnClickListener());

			cardViewHolder.playButton = (ImageView) macroView.findViewById(R.id.play_button);

			cardViewHolder.previewImage = (ImageView) macroView.findViewById(R.id.preview_image);

			cardViewHolder.contentBox = (LinearLayout) macroView.findViewById(R.id.card_content_box);

			cardViewHolder.title = (TextView) macroView.findViewById(R.id.card_title);
			cardViewHolder.title.setTypeface(fontSemiBoldCondensed);

			cardViewHolder.subtitle = (TextView) macroView.findViewById(R.id.card_sub_title);
			cardViewHolder.subtitle.setTypeface(fontRegular);

			cardViewHolder.status = (TextView) macroView.findViewById(R.id.card_status);
			cardViewHolder.status.setTypeface(fontLightCondensed);

			cardViewHolder.progressBar = (ProgressBar) macroView.findViewById(R.id.progress_bar);

			cardViewHolder.footerTitle = (TextView) macroView.findViewById(R.id.card_now_playing_footer_title);
			cardViewHolder.footerTitle.setTypeface(fontSemiBoldCondensed);

			cardViewHolder.footerSubtitle = (TextView) macroView.findViewById(R.id.card_now_playing_footer_subtitle);
			cardViewHolder.footerSubtitle.setTypeface(fontRegular);

			//
			// Set up sizes
			//
			mDisplaySize = OZUtils.getDisplaySize(context);
			// The root is as wide as the display and as tall as the width times cardAspectRatio.
			LinearLayout.LayoutParams rootLevelParams = new LinearLayout.LayoutParams(mDisplaySize.x,
					(int) (mDisplaySize.x * cardAspectRatio));

			macroView.findViewById(R.id.card_root_level).setLayoutParams(rootLevelParams);

			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			macroView.setTag(cardViewHolder);
		} else {
			try {

				// If the tag cannot be cast, the catch block leaves the holder from the previous
				// call in the field.
				cardViewHolder = (CardViewHolder) macroView.getTag();

			} catch (Exception e) {
				// Keeps the previous holder.
			}
		}

		// A new AQuery is bound to this row's view, so the id(int) lookups below resolve inside
		// this card.
		$ = new AQuery(macroView);

		// Video wins if both fields are set. If neither is set, a recycled card keeps its previous
		// contents.
		if (getItem(i).getVideo() != null) {
			createVideoCard(getItem(i).getVideo(), $, cardViewHolder, i);
		} else if (getItem(i).getCollection() != null) {
			createCollectionCard(getItem(i).getCollection(), $, cardViewHolder, i);
		}

		// Runs after either card builder, so the more-info area is hidden whatever the card type.
		$.id(R.id.card_more_info).visibility(View.GONE);

		return macroView;
	}

	private void createCollectionCard(Collection collection, AQuery $, CardViewHolder cardViewHolder, int position) {

		// This position tag is what the click listener turns back into an item.
		$.id(cardViewHolder.box).tag(position);

		$.id(cardViewHolder.contentBox).tag(position).visibility(View.VISIBLE);

		$.id(cardViewHolder.moreInfoBox).tag(position).visibility(View.VISIBLE);

		$
				.id(R.id.card_now_playing_footer_root_level)
				.tag(position)
				.visibility(View.GONE);

		$
				.id(R.id.progress_bar)
				.tag(position)
				.visibility(View.GONE);

		// For collections, the play-button slot shows a collection icon instead of a play icon.
		$
				.id(cardViewHolder.playButton)
				.tag(position)
				.id(cardViewHolder.playButton)
				.tag(position)
				.visibility(View.VISIBLE)
				.image(R.drawable.icon_collection);

		final String collectionTitle = collection.getName();

		$
				.id(cardViewHolder.title)
				.tag(position)
				.text(collectionTitle);

		String collectionSubtitle = OZUtils.decideCollectionSubtitle(collection, context);

		// An empty subtitle hides the view, so no blank line is left in the card.
		if (collectionSubtitle.isEmpty()) {

			$
					.id(cardViewHolder.subtitle)
					.tag(position)
					.visibility(View.GONE);

		} else {

			$
					.id(cardViewHolder.subtitle)
					.tag(position)
					.text(collectionSubtitle)
					.visibility(View.VISIBLE);

		}

		// The first card gets no divider above it.
		if (position == 0) {

			$
					.id(cardViewHolder.divider)
					.visibility(View.GONE);

		} else {

			$
					.id(cardViewHolder.divider)
					.visibility(View.VISIBLE)
					.id(cardViewHolder.divider)
					.background(R.color.oz_black);

		}

		// Cloudinary transform: 800 px width, quality 90, automatic format.
		final String cloudinaryPosterURL = OZCloudinaryUtil.transform(collection.getPosterUrl(), "w_800,q_90,f_auto");

		// Arguments: memory cache on, file cache on, target width 0, no fallback image.
		$
				.id(cardViewHolder.previewImage)
				.tag(position)
				.image(cloudinaryPosterURL, true, true, 0, 0);
	}

	private void createVideoCard(final Video video, AQuery $, CardViewHolder cardViewHolder, int position) {

		$
				.id(cardViewHolder.contentBox)
				.tag(position)
				.visibility(View.VISIBLE);

		$
				.id(cardViewHolder.playButton)
				.tag(position)
				.visibility(View.VISIBLE);

		$
				.id(cardViewHolder.moreInfoBox)
				.tag(position)
				.visibility(View.VISIBLE);

		// Card now playing footer root level.
		$
				.id(R.id.card_now_playing_footer_root_level)
				.tag(position)
				.visibility(View.GONE);

		$
				.id(cardViewHolder.box)
				.tag(position);

		$
				.id(cardViewHolder.progressBar)
				.visibility(View.GONE);

		// A video that is not playable and is geo-blocked shows the lock icon. Otherwise, the play
		// icon appears only when there is a stream URL and the channel is playable; in every other
		// case the button is hidden.
		if (!video.getUserInfo().isPlayable() && video.getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
			$
					.id(cardViewHolder.playButton)
					.tag(position)
					.visibility(View.VISIBLE)
					.image(R.drawable.small_geolock);

		} else {


			// channel is read only when the stream URL is non-empty, so it must be set before such
			// a video is bound.
			if (!video.getLinks().getStreamUrl().equals("") && channel.getUserInfo().isPlayable()) {

				$
						.id(cardViewHolder.playButton)
						.tag(position)
						.visibility(View.VISIBLE)
						.image(R.drawable.icon_list_play);

			} else {

				$
						.id(cardViewHolder.playButton)
						.visibility(View.GONE);

			}

		}
		String videoTitle = video.getTitle();

		// Episodes of TV shows use the name of their collection as card title.
		if (video.getContentType().equals(context.getString(R.string.filter_collection_tvshows_constant)) && video.getCollection() != null) {
			videoTitle = video.getCollection().getName();
		}

		$
				.id(cardViewHolder.title)
				.tag(position)
				.visibility(View.VISIBLE)
				.text(videoTitle);

		String videoSubtitle = OZUtils.decideVideoSubtitle(video, context);

		if (videoSubtitle.isEmpty()) {

			$
					.id(cardViewHolder.subtitle)
					.tag(position)
					.visibility(View.GONE);

		} else {

			$
					.id(cardViewHolder.subtitle)
					.tag(position)
					.visibility(View.VISIBLE)
					.text(videoSubtitle);

		}

		if (position == 0) {

			$
					.id(cardViewHolder.divider)
					.visibility(View.GONE);

		} else {

			$
					.id(cardViewHolder.divider)
					.visibility(View.VISIBLE)
					.id(cardViewHolder.divider)
					.backgroundColor(context.getResources().getColor(R.color.oz_black));

		}

		// Card preview image.
		final String cloudinaryPosterURL = OZCloudinaryUtil.transform(video.getPosterUrl(), "w_800,q_90,f_auto");

		// Same caching as collection posters, but the fade-in animation is applied only to images
		// fetched from the network.
		$
				.id(cardViewHolder.previewImage)
				.tag(position)
				.image(cloudinaryPosterURL, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
	}

	/**
	 * Clears the list, then appends. Passing in the list returned by getItemList therefore leaves
	 * the adapter empty, because the list is cleared before it is copied.
	 */
	public void initData(ArrayList<CombinedVideoObject> combinedVideoList) {
		this.combinedVideoList.clear();
		updateData(combinedVideoList);
	}

	public void updateChannel(Channel channel) {
		this.channel = channel;
	}

	/**
	 * Appends after any existing items; duplicates are kept.
	 */
	public void updateData(ArrayList<CombinedVideoObject> combinedVideoList) {
		this.combinedVideoList.addAll(combinedVideoList);
	}

	/**
	 * Holds references to a card's child views, so rebinding a recycled card needs no view
	 * lookups.
	 */
	static class CardViewHolder {

		public FrameLayout box;
		public View divider;
		public LinearLayout contentBox;
		public FrameLayout moreInfoBox;
		public ProgressBar progressBar;

		// Preview
		public ImageView previewImage;
		public ImageView playButton;
		public TextView isLive;

		// Content text
		public TextView title;
		public TextView subtitle;

		// More info text
		public TextView status;

		public ImageView followImage;

		// Now playing footer
		public TextView footerPlayButton;
		public TextView footerTitle;
		public TextView footerSubtitle;

	}

	/**
	 * Each inflated card gets its own instance of this listener. The item is resolved when the
	 * card is clicked, from the position tag written during binding.
	 */
	private class OZPlaybackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// When offline, only a toast is shown and nothing is opened or posted.
			if (OZNetworkMonitor.isConnected(context)) {
				OZTrackerEvent.getInstance().setContext("Videos");

				if (getItem((int) view.getTag()).getCollection() != null) {

					Collection collection = getItem((int) view.getTag()).getCollection();
					// The adapter's current channel is attached before the collection is passed to
					// the series screen as an extra.
					collection.setChannel(channel);

					Intent intent = new Intent(context, OZSeriesActivity.class);
					intent.putExtra("CHANNEL", channel);
					intent.putExtra("COLLECTION", collection);
					context.startActivity(intent);

				} else {
					
					Video video = getItem((int) view.getTag()).getVideo();
					video.setChannel(channel);

					String videoUri = video.getLinks().getStreamUrl();

					// This adapter does not start playback itself; it posts the video and its
					// stream URL on the app event bus for whatever handles that event.
					OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, videoUri));

				}
			} else {
				Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
