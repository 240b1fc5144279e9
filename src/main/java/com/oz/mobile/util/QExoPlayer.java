/*
 * Wraps a SimpleExoPlayer attached to a given PlayerView. The constructors store the URL and build
 * the player, which picks a media source from the URL's inferred type and starts playing when the
 * URL is non-empty. Low data mode caps video through the track selector at build time. Caption
 * cues and ID3 metadata are forwarded to optional listeners that can be set at any time, because
 * the outputs read the listener fields on each callback. Callers drive playback with play, pause,
 * seek and setUrl, and release the player with destroy.
 */
package com.oz.mobile.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.oz.api.R;

import java.util.List;

public class QExoPlayer  {

    private static final String TAG = "QExoPlayer";

    private boolean isLowDataMode = false;

    protected String userAgent;

    private Context mContext;
    private PlayerView mPlayerView;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer mPlayer;
    private String mURL;
    private Uri mUri;
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;


    public QExoPlayer(Context context, PlayerView pPlayerView, String url) {
        mContext = context;
        mPlayerView = pPlayerView;
        mURL = url;
        // A null URL becomes empty, so Uri.parse gets a string and initExoPlayer skips preparing;
        // setUrl can supply a source later.
        if (mURL == null) mURL = "";
        mUri = Uri.parse(mURL);
        initExoPlayer();
    }

    public QExoPlayer(Context context, PlayerView pPlayerView, String url, boolean isLowDataMode) {
        // The flag must be set before initExoPlayer, because the track selector reads it only
        // while the player is built.
        this.isLowDataMode = isLowDataMode;
        mContext = context;
        mPlayerView = pPlayerView;
        mURL = url;
        if (mURL == null) mURL = "";
        mUri = Uri.parse(mURL);
        initExoPlayer();
    }


    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        // The type is inferred from the URI's path extension: for example, .m3u8 gives TYPE_HLS
        // and .mpd gives TYPE_DASH. Unrecognized paths give TYPE_OTHER and are played
        // progressively.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private void initExoPlayer() {

        // The user agent includes the app_name string from com.oz.api.R, and every request made
        // through the data source factory sends it.
        userAgent = Util.getUserAgent(mContext, mContext.getString(R.string.app_name));
        dataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext);

        //cap resolution if low data mode is on
        if (isLowDataMode) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
        }


        mPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).build();


        mPlayerView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);


        mPlayerView.setPlayer(mPlayer);
        // The playback controls hide after 3000 ms, that is three seconds, without interaction.
        mPlayerView.setControllerShowTimeoutMs(3000);
        mPlayer.getVideoComponent().setVideoScalingMode(
                C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        );



        // Only a non-empty URL is prepared and auto-played; with an empty URL the player stays
        // idle until setUrl.
        if (mUri != null && mURL != null && !mURL.isEmpty()) {
            mPlayer.prepare(buildMediaSource(mUri, null));
            mPlayer.setPlayWhenReady(true);
        }

        // The listener is checked on each callback, so one set after construction still receives
        // metadata. Until a listener is set, metadata is dropped.
        mPlayer.addMetadataOutput(new MetadataOutput() {
            @Override
            public void onMetadata(Metadata metadata) {
                if (id3MetadataListener != null)
                    id3MetadataListener.onId3Metadata(metadata);
            }
        });


        mPlayer.addTextOutput(new TextOutput() {
            @Override
            public void onCues(List<Cue> cues) {
                if (captionListener != null ) {
                    captionListener.onCues(cues);
                }
            }

        });



    }

    public void addListener(Player.EventListener listener) {
        mPlayer.addListener(listener);
    }

    /**
     * Releases the player. onRestart builds a new player, so it is the way to play again after
     * this call.
     */
    public void destroy() {

        if (mPlayer != null) {
            mPlayer.release();
        }
    }


    public long getDuration() {
        return mPlayer.getDuration();
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    public long getSeekPosition() {
        return mPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        // Returns the play-when-ready flag, so it is true while buffering or before the source is
        // ready, not only during actual playback.
        return mPlayer.getPlayWhenReady();
    }

    /**
     * Rebuilds the player from the stored URL, then seeks and sets auto-play. When a URL is
     * stored, initExoPlayer has already set play-when-ready to true, and startAutoPlay overrides
     * it. Listeners added with addListener stay on the old player and must be added again.
     */
    public void onRestart(long seekPosition, boolean autoPlay) {
        initExoPlayer();
        setSeekPosition(seekPosition);
        startAutoPlay(autoPlay);
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    public void play() {
        mPlayer.setPlayWhenReady(true);
    }

    public void removeListener(Player.EventListener listener) {
        mPlayer.removeListener(listener);
    }

    public void setCaptionListener(CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    public void setSeekPosition(long seekPosition) {
        mPlayer.seekTo(seekPosition);
    }

    /**
     * Null or empty URLs are ignored. A new URL is prepared, but play-when-ready is left
     * unchanged, so playback starts only if that flag was already set.
     */
    public void setUrl(String url) {
        if (url != null && !url.isEmpty()) {
            mURL = url;
            mUri = Uri.parse(mURL);
            mPlayer.prepare(buildMediaSource(mUri, null));
        }
    }

    public void setVideoControlsListener(PlayerControlView.VisibilityListener controlsListener) {
        mPlayerView.setControllerVisibilityListener(controlsListener);
    }


    public void startAutoPlay(boolean autoPlay) {
        mPlayer.setPlayWhenReady(autoPlay);
    }

    /**
     * Stops playback but keeps the player usable, unlike destroy, which releases it.
     */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }
    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }


    public interface Id3MetadataListener {
        void onId3Metadata(Metadata metadata);
    }


}
