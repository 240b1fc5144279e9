/*
 * Renders a channel's about page: poster, logo, headline, name and description, plus a muted HLS
 * showcase video that takes the poster's place. onCreateView inflates the layout, loads fonts,
 * finds the views and creates a player. When the channel has a showcase link and id, it starts
 * OZGetShowcaseVideoTask and a fade of the poster at the same time. The task's callback prepares
 * the player, and the end of the fade shows the player and asks it to play once ready, so playback
 * waits for both. The player is released with the view, and the task is cancelled with the
 * fragment.
 */
package com.oz.mobile.ui;

import android.animation.Animator;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.task.OZGetShowcaseVideoTask;
import com.oz.mobile.ui.components.OZScrollView;
import com.oz.mobile.util.OZCloudinaryUtil;

import java.util.ArrayList;

public class OZChannelInfoFragment extends OZBaseFragment
  implements OZGetShowcaseVideoTask.GetShowcaseVideoCallback {

  private View contentView;

  private Channel channel;

  private Typeface fontLightCondensed;
  private Typeface fontRegular;
  private Typeface fontRegularCondensed;
  private Typeface fontSemiBoldCondensed;
  private AQuery aQuerySystem;
  private AQuery aqDetail;
  private ViewHolder holder;
  private RelativeLayout rlImage;
  private PlayerView playerView;
  private SimpleExoPlayer exoPlayer;
  private OZGetShowcaseVideoTask getShowcaseVideoTask;

  /**
   * Fades the poster box to transparent over 2000 ms. Only the end callback acts: it hides the
   * poster, shows the player and asks it to start once its media is prepared.
   */
  private void animateImageToExoPlayer() {
    rlImage.animate().alpha(0).setDuration(2000).setListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {

      }

      @Override public void onAnimationEnd(Animator animator) {
        rlImage.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        exoPlayer.setPlayWhenReady(true);
      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
  }

  private void getShowcaseVideoAndAnimateIt() {
    // Both the showcase link and the video id must be non-empty; otherwise no task runs and the
    // poster stays in place.
    if (channel != null &&
        channel.getLinks() != null &&
        !TextUtils.isEmpty(channel.getLinks().getShowcaseVideo()) &&
        channel.getShowcaseVideoId() != null &&
        !TextUtils.isEmpty(channel.getShowcaseVideoId())) {

      getShowcaseVideoTask = new OZGetShowcaseVideoTask(getActivity(), this);
      getShowcaseVideoTask.execute(channel.getLinks().getShowcaseVideo());
      // The fade starts right away rather than after the task returns, so the poster can disappear
      // before the video is ready.
      animateImageToExoPlayer();
    }
  }

  private void initExoPlayer() {
    exoPlayer = ExoPlayerFactory.newSimpleInstance(getContext());
    // Volume 0 keeps the showcase video silent.
    exoPlayer.setVolume(0);
    playerView.setPlayer(exoPlayer);
  }

  /**
   * Fonts must be loaded before initUiElements, because the view holder applies
   * fontSemiBoldCondensed while it looks up the tag views.
   */
  private void initFonts() {
    fontLightCondensed =
        Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_light_condensed));
    fontRegular =
        Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular));
    fontSemiBoldCondensed =
        Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));
    fontRegularCondensed =
        Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
  }

  private void initUiElements() {
    ((OZScrollView)contentView.findViewById(R.id.scroll_view)).initNavigation(getActivity());
    rlImage = contentView.findViewById(R.id.channel_info_image_box);
    playerView = contentView.findViewById(R.id.player_view_about);

    initViewHolder ();
  }

  /**
   * Keeps the four tag views both as fields and, in the same order, in the tags list.
   */
  private void initViewHolder () {
    this.holder = new ViewHolder ();
    this.holder.tags = new ArrayList<> ();

    this.holder.tag1 = (TextView) this.contentView.findViewById (R.id.video_tag_1);
    this.holder.tag1.setTypeface(fontSemiBoldCondensed);

    this.holder.tag2 = (TextView) this.contentView.findViewById (R.id.video_tag_2);
    this.holder.tag2.setTypeface(fontSemiBoldCondensed);

    this.holder.tag3 = (TextView) this.contentView.findViewById (R.id.video_tag_3);
    this.holder.tag3.setTypeface(fontSemiBoldCondensed);

    this.holder.tag4 = (TextView) this.contentView.findViewById (R.id.video_tag_4);
    this.holder.tag4.setTypeface(fontSemiBoldCondensed);

    this.holder.tags.add (this.holder.tag1);
    this.holder.tags.add (this.holder.tag2);
    this.holder.tags.add (this.holder.tag3);
    this.holder.tags.add (this.holder.tag4);
  }

  /**
   * Through OZCloudinaryUtil, the poster is requested at 750x750 cropped to fill and the logo at
   * width 128; the poster fades in when it is fetched from the network.
   */
  private void setChannelInfo() {
    aQuerySystem = new AQuery(contentView);

    String channelInfoImageUrl =
        OZCloudinaryUtil.transform(channel.getPosterUrl(), "w_750,h_750,c_fill");
    String channelInfoLogoUrl =
        OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");

    aQuerySystem.id(R.id.channel_info_image).image(channelInfoImageUrl, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
    aQuerySystem.id(R.id.channel_info_logo).image(channelInfoLogoUrl);

    String channelInfoText = channel.getCallToActionHeadline();
    // A headline that is the text "null" or is empty is shown as a blank string.
    if(channelInfoText.equals("null") || channelInfoText.isEmpty())
      channelInfoText = "";

    aQuerySystem.id(R.id.channel_info_text).typeface(fontRegularCondensed).text(channelInfoText);

    setDetailsData();
  }

  private void setDetailsData () {
    View detailsView = contentView.findViewById (R.id.detail_box);
    aqDetail = new AQuery (detailsView);

    aqDetail.id(R.id.channel_info_title).typeface(fontSemiBoldCondensed).text(channel.getName());

    TextView videoDetailDescription= (TextView)contentView.findViewById (R.id.video_details_text);
    videoDetailDescription.setMaxLines(200);
    // The description is shown in the condensed font only when it differs from the text "null";
    // otherwise the field is cleared.
    if (! this.channel.getDescription().equals("null")) {
      aqDetail.id (R.id.video_details_text).typeface (fontRegularCondensed).text (this.channel.getDescription ());
    } else {
      aqDetail.id (R.id.video_details_text).text ("");
    }
  }

  /**
   * A channel passed here lives only in the field; after recreation it is read back from the
   * "CHANNEL" entry of the saved state in onCreateView.
   */
  public OZChannelInfoFragment(Channel channel) {
    this.channel = channel;
  }

  /**
   * Used when the system recreates the fragment; the channel stays null until onCreateView reads
   * the saved state.
   */
  public OZChannelInfoFragment() {

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Fills the channel only when the constructor did not set one.
    if (savedInstanceState != null && this.channel == null)
      this.channel = savedInstanceState.getParcelable("CHANNEL");

    contentView = inflater.inflate(R.layout.channel_info, container, false);
    initFonts();
    initUiElements();
    initExoPlayer();
    getShowcaseVideoAndAnimateIt();

    // Without a channel, the text and images stay as the layout defines them.
    if(channel != null)
      setChannelInfo();

    return contentView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Each view gets its own player in onCreateView.
    exoPlayer.release();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if(getShowcaseVideoTask != null)
      getShowcaseVideoTask.cancel(true);
  }

  @Override public void onGetShowcaseVideo(String showcaseVideoUrl) {
    // The task can finish after the fragment is detached; then getActivity() is null and the
    // result is dropped.
    if(getActivity() != null) {
      DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
          Util.getUserAgent(getActivity(), getString(com.oz.api.R.string.app_name)));
      // The URL is treated as an HLS stream. Preparing the player here lets the play request made
      // at the end of the fade take effect.
      HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(showcaseVideoUrl));
      exoPlayer.prepare(mediaSource);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("CHANNEL", channel);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Logs the about-screen view each time the fragment starts, so returning to it logs again.
    OZAnalytics.with(getContext()).log(new ScreenEvent(ScreenEvent.ScreenType.ABOUT));
  }

  static
  class ViewHolder {

    public TextView tag1;
    public TextView tag2;
    public TextView tag3;
    public TextView tag4;


    public ArrayList<TextView> tags;
  }
}
