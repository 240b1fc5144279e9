/*
 * Shows a channel's stats page in a WebView with JavaScript enabled. The channel comes from the
 * constructor or, after recreation, from the saved "CHANNEL" entry, and the page is reloaded on
 * each resume.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZScrollView;

public class OZChannelStatsFragment extends OZBaseFragment {

  private static final String TAG = OZChannelStatsFragment.class.getSimpleName();

  private View contentView;

  private Channel channel;

  public OZChannelStatsFragment(Channel channel) {
    this.channel = channel;
  }

  /**
   * With no channel, an empty URL is loaded.
   */
  private String getStatsUrl() {
    if (channel == null) return "";

    return channel.getStatsUrl();
  }

  public OZChannelStatsFragment() {

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (savedInstanceState != null && channel == null)
      channel = savedInstanceState.getParcelable("CHANNEL");
    contentView = inflater.inflate(R.layout.channel_stats, container, false);
    OZScrollView scrollView = (OZScrollView)contentView.findViewById(R.id.scroll_view);
    scrollView.initNavigation(getActivity());
    WebView statsView = (WebView) contentView.findViewById(R.id.stats_web_view);
    statsView.getSettings().setJavaScriptEnabled(true);
    statsView.loadUrl(getStatsUrl());
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
    // another app.
    statsView.setWebViewClient(new WebViewClient());

    return contentView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void onResume() {
    // Reloads on every resume so the stats are current when the user returns; contentView is set
    // in onCreateView, which runs before any resume.
    super.onResume();
    ((WebView) contentView.findViewById(R.id.stats_web_view)).reload();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("CHANNEL", channel);
    super.onSaveInstanceState(outState);
  }
}
