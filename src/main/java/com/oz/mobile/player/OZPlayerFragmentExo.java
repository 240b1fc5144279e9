package com.oz.mobile.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.Moments;
import com.oz.api.data.Slot;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.eon.R;
import com.oz.hlsparser.OZHLSParser;
import com.oz.hlsparser.OZHLSPlaylist;
import com.oz.hlsparser.OZHLSProfile;
import com.oz.hlsparser.OZHLSProfiles;
import com.oz.mobile.ExpandedControlsActivity;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.CheckoutEvent;
import com.oz.mobile.analytics.events.VideoContentEvent;
import com.oz.mobile.analytics.events.VideoPlaybackEvent;
import com.oz.mobile.analytics.metadata.CheckoutMetadata;
import com.oz.mobile.analytics.metadata.VideoPlaybackMetadata;
import com.oz.mobile.event.OZConcurrentStreamsEvent;
import com.oz.mobile.event.OZFinishActivityEvent;
import com.oz.mobile.event.OZLiveEventEndedEvent;
import com.oz.mobile.event.OZMomentCreatedEvent;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZStartMomentMomentsEvent;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStreamNotFound;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.event.OZUpdateMomentsListEvent;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.oz.mobile.task.OZGetGoogleProductsTask;
import com.oz.mobile.task.OZGetSlotsTask;
import com.oz.mobile.task.OZGetStreamUrlTask;
import com.oz.mobile.task.OZGetUserTask;
import com.oz.mobile.task.OZGetVideosTask;
import com.oz.mobile.task.OZPatchQueuePurchaseTask;
import com.oz.mobile.task.OZPostIapStatusTask;
import com.oz.mobile.task.OZPostQueuePurchaseTask;
import com.oz.mobile.task.PlayerExoTasksListener;
import com.oz.mobile.ui.OZBaseListFragment;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.dialogFragments.IapProductsDialogFragment;
import com.oz.mobile.ui.list.OZEndlessScrollListener;
import com.oz.mobile.ui.list.adapters.OZMomentListAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZPusherManager;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.QExoPlayer;
import com.oz.mobile.util.billing.BillingManager;
import com.oz.mobile.util.billing.IapTimer;
import com.oz.mobile.util.metrics.OZTracker;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener interface feeds one path. Player.EventListener reports state changes and errors,
 * PlayerControlView.VisibilityListener mirrors controller visibility onto the overlay,
 * ObservableScrollViewCallbacks drives the video and moments switch, IapProductsDialogListener
 * receives the product choice, and the two task listeners receive server results.
 */
public class OZPlayerFragmentExo extends OZBaseListFragment
                                 implements Player.EventListener,
                                            QExoPlayer.Id3MetadataListener,
                                            AudioCapabilitiesReceiver.Listener,
                                            ObservableScrollViewCallbacks,
                                            PlayerControlView.VisibilityListener,
                                            IapProductsDialogFragment.IapProductsDialogListener,
                                            PlayerExoTasksListener,
                                            OZGetUserTask.OZGetUserTaskListener
{
    private static final int SEEK_BAR_MAX = 1000;
    final static private String TAG = OZPlayerFragmentExo.class.getSimpleName();
    /**
     * Installed as the process-wide CookieHandler in onViewCreated. ACCEPT_ORIGINAL_SERVER keeps a
     * cookie only when its domain matches the host that sent it.
     */
    private static final CookieManager defaultCookieManager;
    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private Context context;
    private Typeface fontRegular;
    private Typeface fontSemiBold;
    private Typeface fontLightCondensed;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;
    private AQuery aQuery;
    private RelativeLayout playerHeader;
    private OZPlayerLayout playerViewRoot;
    private ImageView orientationIcon;
    private ImageView momentIcon;
    private ImageView castPlaylistIcon;
    private ImageView channelLogo;
    private ImageView previewImage;
    private PlayerView playerView;
    private LinearLayout playbackError;
    private View contentView;
    private TextView debugTextView;
    private TextView playerStateTextView;
    private OZPlayerVideoInfo videoDetails;
    private QExoPlayer player;
    /**
     * Raw value of the PLAYABLE_VIDEO argument. isPlayable() adds the condition that playback is
     * local, so code that must ignore casting reads this field directly.
     */
    private boolean isPlayable;
    private OZListView listView;
    private boolean playingMoments;
    private OZMomentListAdapter listAdapter;
    private int momentHeaderHeight;
    private int playerHeight;
    private int contentViewHeight;
    private Point displaySize;
    private DebugTextViewHelper debugViewHelper;
    /**
     * Saved by releasePlayer and passed to startAutoPlay, so a rebuilt player comes back in the
     * same play or pause state. It starts true, so the first player starts playing on its own.
     */
    private boolean isPlaying = true;
    private AudioCapabilities audioCapabilities;
    /**
     * Position in milliseconds. releasePlayer saves it, preparePlayer restores it, createMoment
     * passes it on, and loadRemoteMedia passes it to Cast. While it is 0, preparePlayer fills it
     * from the server's resume position.
     */
    private long playerPosition = 0;
    /**
     * Stream URL the local player opens. It comes from the arguments, an OZStartPlaybackEvent or
     * onStreamUrl, and updateLiveStreamUrl rewrites it with an offset for live streams.
     */
    private String streamURL;
    /**
     * URL of the profile chosen by PrepareStreamTask. updateLiveStreamUrl appends its offset to
     * this value.
     */
    private String profileStream;
    /**
     * URL handed to the Cast device in onApplicationConnected. It is built from streamURL plus the
     * same offset the local stream uses.
     */
    private String chromeCastStream;
    private Video video;
    private Channel channel;
    private Moments moments;
    private Slot slot;
    private IapProductsResponse productsResponse;
    private OZPlayerMomentsListTask momentTask;
    private PrepareStreamTask prepareStreamTask;
    private StartVideoTask startVideoTask;
    /**
     * True while the purchase call-to-action is shown. While it is set, preparePlayer creates no
     * player and onStreamReady stops after hiding the spinner, so paid content cannot start under
     * the panel.
     */
    private boolean iapViewActive = false;
    private OZHLSProfiles profiles = null;
    private OZHLSPlaylist currentPlaylist;
    private OZPlayListFetchThread playListFetchThread;
    /**
     * Portrait header height divided by width. For example, a 1080 px wide display gives
     * (int)(1080 × 0.5625) = 607 px.
     */
    private final float aspectRatio = 0.5625F; // 16 / 9;
    private boolean liveStream;
    /**
     * Segment index picked by updateLiveStreamUrl from its progress value. PrepareStreamTask
     * appends it as an offset when it is non-zero.
     */
    private int currentStartSegment;
    /**
     * Segment count of the live playlist from PrepareStreamTask. updateLiveStreamUrl reads it but
     * does not refresh it.
     */
    private int currentSegmentCount;
    private boolean isLowDataMode = false;
    private String deviceName;
    private IapProduct googleProduct;
    private SkuDetails skuDetails;
    private boolean adapterInitialized;
    private OZGetSlotsTask getSlotsTask;
    private String localStream;
    private OZStartPlaybackEvent currentPlayBackEvent = new OZStartPlaybackEvent("", "");
    private OZGetVideosTask getVideosTask;
    private OZGetStreamUrlTask getStreamUrlTask;
    /**
     * Set to 0 on landscape and to ORIENTATION_PORTRAIT on portrait. setPreviewData checks it
     * against 0 to make the poster fill the screen.
     */
    private int sensorOrientation = Configuration.ORIENTATION_PORTRAIT;
    private OZPostIapStatusTask postIapStatusTask;
    private OZGetUserTask getUserTask;
    BillingManager billingManager;
    IapTimer iapTimer;
    private OZPostQueuePurchaseTask postQueuePurchaseTask;
    private OZPatchQueuePurchaseTask patchQueuePurchaseTask;
    private View infoLoadingIndicator;
    private AnimationDrawable preloadAnimation;
    private OZGetGoogleProductsTask getGoogleProductsTask;
    /**
     * Maps a Play SKU to its formatted price. The billing callbacks fill it after the server
     * product list arrives, and openIapDialog keeps only the products found in it. The same
     * instance is given to iapTimer.
     */
    private HashMap<String, String> mapProducts;
    private MediaRouteButton mMediaRouteButton;
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    private final SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListenerImpl();
    /**
     * Offset appended to live URLs in updateLiveStreamUrl. It is counted back from the end of the
     * playlist.
     */
    private int minusOffset;
    private int currentMediaType = MediaInfo.STREAM_TYPE_BUFFERED;

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Becomes REMOTE when a Cast session exists or connects, and LOCAL when it ends. While REMOTE,
     * isPlayable() is false, so the local player UI and the scroll logic stay off.
     */
    private PlaybackLocation mLocation = PlaybackLocation.LOCAL;
    private List<IapProduct> iapProducts;
    /**
     * Server products that also have a Play price in mapProducts. openIapDialog hands this list to
     * the dialog.
     */
    private List<IapProduct> filteredProducts;
    private MediaInfo mSelectedMedia;

    public OZPlayerFragmentExo() {}

    /**
     * The argument keys written here are read back in onCreateView. STREAM_URL is not set here;
     * the OZStartPlaybackEvent handler adds it, so a recreated view resumes that stream.
     */
    public static OZPlayerFragmentExo newInstance(Channel channel, Video video, Slot slot,
                                                  boolean playable) {
        OZPlayerFragmentExo playerFrag = new OZPlayerFragmentExo();
        Bundle args = new Bundle();
        args.putParcelable("CHANNEL", channel);
        args.putParcelable("VIDEO", video);
        args.putParcelable("SLOT", slot);
        args.putBoolean("PLAYABLE_VIDEO", playable);
        playerFrag.setArguments(args);

        return playerFrag;
    }

    /**
     * Each orientation restyles the screen and may resume the player. Portrait also sets the
     * requested orientation back to SCREEN_ORIENTATION_USER, so rotation follows the user's
     * setting again after toggleForcedOrientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sensorOrientation = 0;
            setLandscapeMode();
            forceStartVideoIfNeeded();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sensorOrientation = Configuration.ORIENTATION_PORTRAIT;
            setPortraitMode();
            forceStartVideoIfNeeded();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * videoBuffering is false only when the player is paused at a non-zero position. So this
     * resumes a player that is playing or still at 0 and reports a playback start, but leaves a
     * video the user paused mid-way paused.
     */
    private void forceStartVideoIfNeeded() {
        if (videoBuffering()) {
            if (player != null) {
                player.play();
                triggerPlaybackStartedEvent();
            }
        }
    }

    /**
     * Landscape shows only the video. The moments are cleared, the purchase panel is hidden, the
     * window goes fullscreen and immersive, and updateMetadata(false) stretches the header to the
     * display height.
     */
    private void setLandscapeMode() {

        if(playerViewRoot != null) {
            playerViewRoot.changeOrientation();

            // The moments are emptied here so that setPortraitMode sees a count of 0 and reloads
            // them when the screen turns back.
            listAdapter.moments.clear();
            listAdapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }

        aQuery.id(R.id.rl_iap).visibility(View.GONE);
            
        OZPlayerActivity activity = (OZPlayerActivity) getActivity();

        if (activity != null) {
            activity.setToolbarVisibility(View.GONE);
            // FLAG_FORCE_NOT_FULLSCREEN has to be cleared before FLAG_FULLSCREEN is set, because
            // the two flags contradict each other. setPortraitMode swaps them back.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // With IMMERSIVE_STICKY the status and navigation bars stay hidden and come back only
            // briefly after a swipe from the edge.
            activity.getWindow()
                    .getDecorView()
                        .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        orientationIcon.setImageResource(R.drawable.icon_smallscreen);

        // A player still at position 0 has not started, so the list data is reset to an empty
        // list.
        if (player != null) {
            if (player.getSeekPosition() == 0) {
                listAdapter.initData(new ArrayList<>(), true);
                listAdapter.notifyDataSetChanged();
            }
        }

        updateMetadata(false);
    }

    /**
     * The purchase panel comes back only if the call-to-action was active. Moments are reloaded
     * when the adapter is empty, which is the case after setLandscapeMode cleared it.
     */
    private void setPortraitMode() {

        if(playerViewRoot != null) {
            playerViewRoot.changeOrientation();
        }

        if (iapViewActive) {
            aQuery.id(R.id.rl_iap).visibility(View.VISIBLE);
        }

        if (listAdapter.getCount() == 0) {
            startMomentTask(true);
        }

        OZPlayerActivity activity = (OZPlayerActivity) getActivity();

        if (activity != null) {
            activity.setToolbarVisibility(View.VISIBLE);
            activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow()
                .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        orientationIcon.setImageResource(R.drawable.icon_fullscreen);

        updateMetadata(true);
    }

    /**
     * The scroll callbacks that switch between the video and the moments are attached only for a
     * local, playable video. For preview or cast screens, scrolling does not touch the player.
     */
    private void setScrollViewCallbacks() {

        if (isPlayable()) {
            listView.setScrollViewCallbacks(this);
        }
    }

    /**
     * The measured height of the header view becomes the base of the momentsAreVisible threshold.
     * It is called after moment data arrives so the list and header are laid out.
     */
    private void calculateContentViewHeight() {
        contentView.measure(contentView.getWidth(), contentView.getHeight());
        contentViewHeight = contentView.getMeasuredHeight();
    }

    /**
     * The list layout is returned, and the player layout is inflated on its own and added as a
     * non-selectable list header, so the player scrolls away with the moments. The keep-screen-on
     * flag set here is cleared on STATE_ENDED and in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() != null) {
            getActivity().getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        context = getActivity();
        View v = inflater.inflate(R.layout.player_moments_list, container, false);
        contentView = inflater.inflate(R.layout.player_exo, null, false);

        listView = v.findViewById(android.R.id.list);
        playbackError = contentView.findViewById(R.id.error);
        playerView = contentView.findViewById(R.id.player_view);
        debugTextView = contentView.findViewById(R.id.debug_text_view);
        playerStateTextView = contentView.findViewById(R.id.player_state_view);
        playerViewRoot = contentView.findViewById(R.id.player_root);
        playerHeader = contentView.findViewById(R.id.player_header);
        infoLoadingIndicator = contentView.findViewById(R.id.info_loading_indicator);
        orientationIcon = contentView.findViewById(R.id.orientation_icon);
        videoDetails = contentView.findViewById(R.id.detail_box);
        mMediaRouteButton = (MediaRouteButton) contentView.findViewById(R.id.media_route_button);
        previewImage = contentView.findViewById(R.id.video_preview);
        momentIcon = contentView.findViewById(R.id.player_moment_icon);
        castPlaylistIcon = contentView.findViewById(R.id.chromecast_add_to_playlist);
        channelLogo = contentView.findViewById(R.id.channel_logo);
        aQuery = new AQuery(contentView);

        fontLightCondensed = Typeface.createFromAsset(getResources().getAssets(),
                                getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(
                            getResources().getAssets(), getString(R.string.font_regular));
        fontSemiBold = Typeface.createFromAsset(
                getResources().getAssets(), getString(R.string.font_semi_bold));
        fontSemiBoldCondensed = Typeface.createFromAsset(
                getResources().getAssets(), getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(
                getResources().getAssets(), getString(R.string.font_regular_condensed));

        Bundle b = getArguments();
        video = b.getParcelable("VIDEO");
        channel = b.getParcelable("CHANNEL");
        slot = b.getParcelable("SLOT");
        isPlayable = b.getBoolean("PLAYABLE_VIDEO");
        // Both fields start from the STREAM_URL argument. This is null on a first launch through
        // newInstance.
        streamURL = localStream = b.getString("STREAM_URL");
        // Only a first guess. PrepareStreamTask overwrites liveStream with the playlist's own live
        // flag.
        liveStream = slot != null;
        isLowDataMode = Prefs.get().isLowDataMode();

        listView.addHeaderView(contentView, listView, false);

        if (video != null
                && video.getPosterUrl() != null
                && !video.getPosterUrl().isEmpty()) {
            final String previewImageUrl = OZCloudinaryUtil.transform(
                    video.getPosterUrl(), "w_800,q_90,f_auto");

            // fetch() only downloads the poster into Picasso's cache, without showing it.
            // setPreviewData later loads it into previewImage. A failed download is logged as a
            // preview error event with the video id and the transformed URL.
            Picasso.with(context)
                    .load(previewImageUrl)
                    .fetch(new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("video_id", video.getId());
                            params.put("image_url", previewImageUrl);

                            OZAnalytics.with(context)
                                    .log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PREVIEW_ERROR, params));
                        }
                    });
        }

        // Without a CHANNEL argument, the channel falls back to the one held by OZDataSingleton2.
        if (channel == null) {
            channel = OZDataSingleton2.getInstance().getChannel();
        }

        hideErrorOverlay();

        // Taps on the header toggle the overlay only while local playback is possible.
        playerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayable())
                    playerViewRoot.toggleOverlay();
            }
        });

        // Initial value from resources. updateMetadata replaces it with the 16:9 height in
        // portrait, and playerIsShowing compares scroll against it.
        playerHeight = (int) getResources().getDimension(R.dimen.videoview_height);

        orientationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerViewRoot.toggleForcedOrientation();
            }
        });

        videoDetails.init(this);

        // Moment creation is ignored for videos that do not allow moments. Otherwise UI input is
        // disabled and createMoment releases the player and opens the creation screen.
        momentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!video.isAllowMoments()) return;

                OZUtils.disableUiInteraction(getActivity().getWindow());
                createMoment();
            }
        });

        momentHeaderHeight = (int) getResources().getDimension(R.dimen.moment_header_height);

        // While casting, a tap sends the current stream to the Cast device at the saved position.
        // The icon itself is shown only in the REMOTE state.
        castPlaylistIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocation == PlaybackLocation.REMOTE
                        && streamURL != null) {
                    loadRemoteMedia(streamURL, (int) playerPosition, true, currentMediaType);
                }
            }
        });

        mMediaRouteButton.setVisibility(isPlayable() ? View.VISIBLE : View.GONE);

        // Connects the route button to the Cast framework. Picking a device there leads to the
        // session listener below.
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mMediaRouteButton);

        return v;
    }

    /**
     * The player is released first, so playerPosition holds the latest position before it is sent
     * as OFFSET. A live stream also gets the wall-clock TIME in yyyy-MM-dd HH:mm:ss form with US
     * locale digits.
     */
    public void createMoment() {
        releasePlayer();

        if (video.getChannel() == null) video.setChannel(channel);

        Intent intent = new Intent(context, OZMomentCreationActivity.class);
        intent.putExtra("VIDEO", video);
        intent.putExtra("STREAM_URL", streamURL);
        intent.putExtra("OFFSET", Long.valueOf(playerPosition));
        intent.putExtra("shouldStart", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (liveStream)
            intent.putExtra("TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.US).format(Calendar.getInstance().getTime()));

        startActivity(intent);
    }

    /**
     * The channel icon is requested at 128 px width. For one hard-coded channel id, the logo is
     * shown in the alternate channel_logo_dr view instead. An empty decided subtitle hides the
     * subtitle row.
     */
    private void setOverlayData(final Video video) {

        if (channel != null) {
            String photoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");

            Picasso.with(context)
                    .load(photoUrl)
                    .into(channelLogo, null);

            if (channel.getId().equals("f68d1132-31d5-49e7-9d25-b54eae40d263")) {
                aQuery.id(R.id.channel_logo_dr).image(photoUrl);
                aQuery.id(R.id.channel_logo_dr).visibility(View.VISIBLE);
                aQuery.id(R.id.channel_logo).visibility(View.GONE);
            }
        }

        if (video != null) {
            aQuery.id(R.id.video_title).typeface(fontSemiBoldCondensed).text(video.getTitle());

            String videoSubtitle = OZUtils.decideVideoSubtitle(video, context);

            if (videoSubtitle.isEmpty())
            {
                aQuery.id(R.id.video_subtitle).visibility(View.GONE);
            }
            else
            {
                aQuery.id(R.id.video_subtitle)
                        .visibility(View.VISIBLE)
                        .typeface(fontRegular).text(videoSubtitle);
            }
        }
    }

    /**
     * The player counts as showing until the list has scrolled by a full header height. For
     * example, with playerHeight 607, a scrollY of 600 is still showing and 607 is not.
     */
    private boolean playerIsShowing() {
        return listView.getCurrentScrollY() < playerHeight;
    }

    /**
     * getUserVisibleHint stays true unless a hosting pager sets it to false.
     */
    private boolean playerPageIsShowing() {
        return getUserVisibleHint();
    }

    /**
     * Moments count as visible once the scroll reaches the header height minus two moment headers.
     * For example, a content height of 900 and a header height of 48 give a threshold of 900 − 96
     * = 804. The page must also be showing.
     */
    private boolean momentsAreVisible() {
        return listView.getCurrentScrollY()
                >= (contentViewHeight - (momentHeaderHeight * 2))
                    && playerPageIsShowing();
    }

    /**
     * playingMoments stops playInitialMoment from being started again on every scroll event while
     * the moments are already playing.
     */
    private boolean shouldStartPlayingMoments() {
        return momentsAreVisible() && !playingMoments;
    }

    private boolean videoBuffering() {
        if(player == null) {
            return true;
        }

        // The ternary returns false only for "not playing and position not 0". Playing returns
        // true, paused at 12000 ms returns false, and not playing at 0 returns true.
        return !player.isPlaying() && player.getSeekPosition() != 0 ? false : true;
    }

    /**
     * Because videoBuffering must be false, this resumes only a player paused at a non-zero
     * position, which is the state playerViewRoot.pause leaves after scrolling away.
     */
    private boolean shouldStartPlayingVideo() {
        return player != null
                && playerIsShowing()
                    && playerPageIsShowing()
                        && !player.isPlaying()
                            && !videoBuffering();
    }

    /**
     * && binds tighter than ||. So this is true when the player scrolled off a visible page, or
     * when the moments are visible and videoBuffering is true.
     */
    private boolean shouldPauseVideo() {
        return !playerIsShowing() && playerPageIsShowing()
                || (momentsAreVisible()) && videoBuffering();
    }

    /**
     * The current moment is stopped before the main video restarts, so two videos do not play at
     * once. Clearing playingMoments lets a later scroll start the moments again.
     */
    private void playVideo() {
        listAdapter.stopCurrentMoment(false, true);
        playingMoments = false;
        playerViewRoot.start();
        playerView.setEnabled(true);
    }

    private void pauseVideo() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Disabling playerView also switches the OZStartMomentMomentsEvent handler into moment mode,
     * because that handler checks isEnabled().
     */
    private void playMoments() {
        playerView.setEnabled(false);
        listAdapter.playInitialMoment();
        playingMoments = true;
    }

    /**
     * Pausing is checked first, then moments take priority over the main video. A scroll into the
     * moments area pauses the video and starts the moments in the same call.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (player != null
                && player.isPlaying()
                    && shouldPauseVideo()) {
            playerViewRoot.pause();
        }

        if (shouldStartPlayingMoments()) {
            playMoments();
        } else if (shouldStartPlayingVideo()) {
            playVideo();
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Resizes the header for the current orientation and refills the details, since a stopped
     * screen may come back in a different orientation or with a new video.
     */
    @Override
    public void onStart() {
        super.onStart();

        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;

        updateMetadata(isPortrait);

        if (video != null) {
            setVideoData(video);
        }
    }

    /**
     * The task does nothing in the background. Its onPostExecute releases and rebuilds the player
     * on the main thread. The thread-pool executor keeps it from queuing behind other serial
     * AsyncTasks.
     */
    private void startStartVideoTask() {
        startVideoTask = new StartVideoTask();
        startVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        aQuery.id(R.id.playback_disabled_reason).visibility(View.GONE);

        hideErrorOverlay();
    }

    /**
     * In portrait the header and poster take the display width at 16:9, and playerHeight follows
     * so scroll checks use the real height. In landscape the header takes the full display height,
     * the poster fills its parent, and the detail box is hidden.
     */
    private void updateMetadata(final boolean isPortrait) {
        if (isPortrait) {
            displaySize = OZUtils.getDisplaySize(context);

            // For example, a display 1440 px wide gives a header (int)(1440 × 0.5625) = 810 px
            // high.
            int height = (int) ((float) displaySize.x * aspectRatio);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    displaySize.x, height);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            if (playerHeader != null) {
                playerHeight = params.height;
                playerHeader.getLayoutParams().height = playerHeight;
                previewImage.setLayoutParams(params);
            }

            aQuery.id(R.id.video_detail).visibility(View.VISIBLE);

        } else {
            displaySize = OZUtils.getDisplaySize(context);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            previewImage.setLayoutParams(params);

            if (playerHeader != null) {
                playerHeader.getLayoutParams().height = displaySize.y;
            }

            aQuery.id(R.id.video_detail).visibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created only once per fragment instance, so moment data survives view
        // recreation.
        if (listAdapter == null) {
            listAdapter = new OZMomentListAdapter(
                    getContext(), listView, channel, this);
            try {
                listView.setAdapter(listAdapter);
            } catch (Exception e) {
            }
        }

        // If a Cast session already exists, the location becomes REMOTE before the playable check
        // below. That sends the screen down the preview path, which shows the cast icon instead of
        // a local player.
        mSessionManager = CastContext.getSharedInstance(getActivity()).getSessionManager();
        mCastSession = mSessionManager.getCurrentCastSession();
        mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);

        if (mCastSession == null) {
            mCastSession = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession();
        } else {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        }

        ((ProgressBar) aQuery.id(R.id.pb_iap_get_access).getView())
                .getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity() , R.color.white), PorterDuff.Mode.SRC_IN);

        // The access button starts enabled with its progress bar hidden. The bar is tinted white
        // just above.
        showAccessButtonProgress(false);

        // The timer reports through two callbacks, both sent to the UI thread because they touch
        // views. onSuccess opens the product dialog once products are ready. onExhausted logs a
        // purchase_list analytics event with billing readiness and video details, then shows an
        // error dialog.
        iapTimer = new IapTimer();
        iapTimer.setListener(new IapTimer.Listener() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showAccessButtonProgress(false);
                        openIapDialog();
                    });
                }
            }

            @Override
            public void onExhausted(Bundle bundle) {
                if (billingManager != null) {
                    bundle.putString("billing_manager_ready", String.valueOf(billingManager.isReady()));
                }

                if (video != null) {
                    bundle.putString("video_id", video.getId());
                    bundle.putString("video_title", video.getTitle());
                }

                FirebaseAnalytics.getInstance(context).logEvent("purchase_list", bundle);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(context.getResources().getString(R.string.application_name))
                                .setMessage(context.getResources().getString(R.string.purchase_popup_error))
                                .setPositiveButton(R.string.popup_ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                        showAccessButtonProgress(false);
                    });
                }
            }
        });

        // GOOGLE BILLING CODE STARTS HERE
        billingManager = new BillingManager(getActivity());
        // Billing readiness triggers the server product fetch for this video, which answers in
        // onGoogleProductResponse. A failed purchase marks the queued purchase as failed. A
        // consumed purchase moves on to server verification in consumeIapProduct.
        billingManager.setBillingListener(new BillingManager.BillingListener() {
            @Override
            public void onReady() {
                getGoogleProductsTask = new OZGetGoogleProductsTask(OZPlayerFragmentExo.this);
                getGoogleProductsTask.execute(video.getId(), "");
            }

            @Override
            public void onPurchaseFailed() {
                patchPurchaseQueue("failed");
                sendPurchaseFailAnalyticsEvent("on_purchase_failed");
            }

            @Override
            public void onPurchaseConsumed(String purchaseToken) {
                consumeIapProduct(purchaseToken);
            }
        });
        // GOOGLE BILLING CODE ENDS HERE

        if (isPlayable() && channel != null) {
            // A playable local video shows the player chrome and controls. The moment icon appears
            // only when the video allows moments. Anything else goes to setPreviewData, which
            // shows the poster and a reason or call-to-action.
            previewImage.setVisibility(View.GONE);
            aQuery.id(R.id.playback_disabled_reason).visibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            orientationIcon.setVisibility(View.VISIBLE);
            channelLogo.setVisibility(View.VISIBLE);
            if (video.isAllowMoments()) {
                momentIcon.setVisibility(View.VISIBLE);
            }
            playerViewRoot.init();
            playerViewRoot.hideTopOverlay(10000);

            //Show the feature on onboarding
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // The clips tooltip is shown once, tracked by player_first_time in the default shared
            // preferences. One hard-coded channel id never gets it.
            if (!preferences.getBoolean("player_first_time", false)
                    && !(channel.getId().equals("297abd37-d113-4853-9abd-c63e35581f2d"))) {
                showTooltip();

                preferences.edit().putBoolean("player_first_time", true).apply();
            } else {
                aQuery.id(R.id.clips_tooltip).visibility(View.GONE);
            }
        } else {
            setPreviewData();
        }

        // Sets the live and premiere badges before any stream starts.
        setVideoStatus();

        // Only a stream URL from the arguments starts here. Otherwise playback is started from
        // onResume or from a later event.
        if (streamURL != null) {
            startPlaying(streamURL);
        }

        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        // Only logged-in users watching a slot subscribe. The private channel listens for
        // client-playback-started, the same event name that triggerPlaybackStartedEvent sends.
        if (!OZDataSingleton2.getInstance().getIsAnonymous() && slot != null) {
            OZPusherManager.INSTANCE.subcribeToChannel(slot.getId(),
                    new String[] { "live-event-ended" }, false);

            OZPusherManager.INSTANCE.subcribeToPrivateChannel(slot.getId(),
                    new String[] { "client-playback-started" });
        }

        // onConfigurationChanged does not fire for the initial orientation, so a fragment created
        // in landscape applies that mode here.
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == orientation;

        if (isLandscape) {
            setLandscapeMode();
        }
    }

    /**
     * cancel(true) on the previous task keeps its onPostExecute from running, so only the newest
     * result touches the adapter.
     */
    private void startMomentTask(boolean resetAdapter) {
        if (momentTask != null) momentTask.cancel(true);

        momentTask = new OZPlayerMomentsListTask(resetAdapter);
        momentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called with "failed" or "userCancelled". The reply arrives in onPatchQueuePurchase, which
     * re-enables the access button.
     */
    private void patchPurchaseQueue(String purchaseStatus) {
        patchQueuePurchaseTask = new OZPatchQueuePurchaseTask(this);
        patchQueuePurchaseTask.execute(purchaseStatus);
    }

    private void showTooltip() {
        aQuery.id(R.id.clips_tooltip_text).typeface(fontSemiBold);
        aQuery.id(R.id.clips_tooltip).visibility(View.VISIBLE);

        // The tooltip hides itself after 5000 ms through a Handler on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                aQuery.id(R.id.clips_tooltip).visibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * Picks the key sent to the server: the slot's video id for a live stream, otherwise the
     * chosen product's community id. It then runs postIapStatusTask, which onGoogleIapProductClick
     * created, with the token, key, product id, package name and the SKU's price and currency. The
     * reply comes to onInAppStatusResponse.
     */
    private void consumeIapProduct(String purchaseToken) {
        String key = "";

        if (liveStream && slot.getVideo() != null) {
            key = slot.getVideo().getId();
        } else if (googleProduct != null) {
            key = googleProduct.getCommunityId();
        } else {
            showGenericIapErrorMessage();
        }

        if (context != null) {
            postIapStatusTask.execute(purchaseToken, key, googleProduct.getProductIdentifier(),
                    context.getPackageName(), skuDetails.getPrice(), skuDetails.getPriceCurrencyCode());
        }
    }

    private void showGenericIapErrorMessage() {
        Toast.makeText(context, "An error occurred while processing your purchase.",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads moments for the current video from the video's moments link. With refresh set, the
     * existing adapter gets new data. Without it, this is the first load: the adapter is
     * reattached, an endless-scroll listener added, and autoplay set from isPlayable(). The result
     * goes through the shared moments field, written in the background and read in onPostExecute.
     */
    private class OZPlayerMomentsListTask
        extends AsyncTask<Void, Void, Void> {
        private boolean refresh;

        public OZPlayerMomentsListTask(boolean resetAdapter) {
            this.refresh = resetAdapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (video == null) {
                return null;
            }

            moments = OZAPI2.getMomentsUsingUrl(video.getLinks().getMoments());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (moments != null && moments.getMoments() != null
                    && moments.getMoments().size() > 0) {

                if (refresh) {
                    listAdapter.initData(moments.getMoments(), true);
                    listAdapter.notifyDataSetChanged();
                } else {
                    listView.setAdapter(listAdapter);
                    final OZEndlessScrollListener endlessScrollListener = new OZEndlessScrollListener(moments, true);
                    listView.setOnScrollListener(endlessScrollListener);
                    listAdapter.initData(moments.getMoments(), isPlayable());
                    adapterInitialized = true;
                }

                // The header is measured only after data arrives, so momentsAreVisible gets a real
                // threshold before the scroll callbacks are attached.
                if (moments.getMoments().size() > 0) {
                    calculateContentViewHeight();
                    setScrollViewCallbacks();
                }

            } else {
                // An empty or failed result shows the empty placeholder only when moments could
                // exist, meaning a playable video that allows them.
                if (isPlayable() && video.isAllowMoments()) {
                    displayEmptyLayout();
                }
            }
        }
    }

    private void displayEmptyLayout() {
        aQuery.id(R.id.empty_player_moments_layout).visibility(View.VISIBLE);
        aQuery.id(R.id.empty_player_moments_title).typeface(fontSemiBold);
        aQuery.id(R.id.empty_player_moments_text).typeface(fontRegularCondensed);
    }

    /**
     * Both conditions must hold. A video the user may play is treated as not playable while it is
     * cast.
     */
    private boolean isPlayable() {
        return isPlayable && mLocation == PlaybackLocation.LOCAL;
    }

    /**
     * Posts to the UI thread, so background code such as startPlaying and startStartVideoTask can
     * call it.
     */
    private void hideErrorOverlay() {
        if (playbackError != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playbackError.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * errorCode is either an internal code or the server's playback-disabled reason. Codes not
     * listed only hide the spinner. Most branches release the player, so a later start needs
     * preparePlayer to build it again. takeUserToLogin is passed on to the call-to-action.
     */
    private void showErrorOverlay(String errorCode, Boolean takeUserToLogin) {
        hideSpinner();

        switch (errorCode) {
            case "PLAYER_ERROR":
                aQuery.id(R.id.error_message_title)
                        .text(context.getResources().getString(R.string.playback_error_title))
                        .typeface(fontSemiBold);

                aQuery.id(R.id.error_message_text)
                        .text(context.getResources().getString(R.string.playback_error_text))
                        .visibility(View.GONE)
                        .typeface(fontLightCondensed);

                aQuery.id(R.id.error_icon)
                        .image(context.getResources().getDrawable(R.drawable.icon_playback_error));

                playbackError.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
                releasePlayer();
                break;
            // No error panel is shown while the call-to-action is up. The generic panel appears
            // only when no disabled reason is visible and no purchasable products were loaded, so
            // content that can be bought shows the purchase option instead.
            case "PLAYBACK_ERROR":
                if (iapViewActive) break;
                
                if (aQuery.id(R.id.playback_disabled_reason).getTextView().getVisibility() == View.GONE
                        && (productsResponse == null
                                || productsResponse.getData() == null
                                    || productsResponse.getData().getIapProducts() == null
                                        || productsResponse.getData().getIapProducts().isEmpty()))
                {
                    aQuery.id(R.id.error_message_title)
                            .text(context.getResources().getString(R.string.playback_error_title))
                            .typeface(fontSemiBold);

                    aQuery.id(R.id.error_message_text)
                            .text(context.getResources().getString(R.string.playback_error_text))
                            .visibility(View.GONE)
                            .typeface(fontLightCondensed);

                    aQuery.id(R.id.error_icon)
                            .image(context.getResources().getDrawable(R.drawable.icon_playback_error));

                    playbackError.setVisibility(View.VISIBLE);
                    releasePlayer();
                }
                break;
            // The bypass flag always shows the call-to-action. A free video or a channel with free
            // VOD shows it only to anonymous users. Any other video shows it to everyone.
            case "PLAYBACK_ERROR_NO_ACCESS":
            case "NO_PERMISSION":
                aQuery.id(R.id.playback_disabled_reason).visibility(View.GONE);

                if (video.getEkstraklasaBypass()) {
                    displayIapCallToAction(takeUserToLogin);
                    releasePlayer();
                } else if (video.getIsFree()
                        || (channel != null && channel.getFreeVod())) {

                    if (OZDataSingleton2.getInstance().getIsAnonymous()) {
                        displayIapCallToAction(takeUserToLogin);
                        releasePlayer();
                    } 

                } else {
                    displayIapCallToAction(takeUserToLogin);
                    releasePlayer();
                }
                break;
            // A logged-in user whose channel is purchased just has the panels cleared. Anyone else
            // is sent through the no-access branch, with login required exactly when anonymous.
            case "NO_VIDEO":
                if (!OZDataSingleton2.getInstance().getIsAnonymous() && channel.getUserInfo().isPurchased()) {
                    hideCtaAndDisabledReason();
                } else {
                    showErrorOverlay("PLAYBACK_ERROR_NO_ACCESS", OZDataSingleton2.getInstance().getIsAnonymous());
                }
                releasePlayer();
                break;
            case "EXPIRED":
                String reason = context.getResources().getString(R.string.playback_disabled_reason_expired);
                aQuery.id(R.id.playback_disabled_reason).text(reason).typeface(fontRegular).visibility(View.VISIBLE);

                releasePlayer();
                break;

            // The other device's name from the event is appended after a colon and line break. For
            // example, deviceName "Tablet" gives "<text>:\nTablet".
            case "CONCURRENT_STREAMS_ERROR":
                aQuery.id(R.id.error_message_title)
                        .text(context.getResources().getString(R.string.concurrent_stream_error_title))
                        .typeface(fontSemiBold);

                String errorText = context.getResources().getString(R.string.concurrent_stream_error_text);

                if (deviceName != null && !deviceName.isEmpty()) {
                    errorText += ":\n".concat(deviceName);
                }

                aQuery.id(R.id.error_message_text).text(errorText).typeface(fontLightCondensed);

                aQuery.id(R.id.error_icon)
                        .image(context.getResources().getDrawable(R.drawable.icon_devices));

                playbackError.setVisibility(View.VISIBLE);
                releasePlayer();
                break;

            // Geo-blocking shows the reason text and a lock icon in place of the player.
            case "GEO_BLOCKED":
                String geoBlockedReason = context.getResources().getString(R.string.playback_disabled_reason_geo_blocked);
                aQuery.id(R.id.playback_disabled_reason).text(geoBlockedReason).typeface(fontRegular).visibility(View.VISIBLE);
                aQuery.id(R.id.geo_blocked_lock).visibility(View.VISIBLE);

                releasePlayer();
                break;
        }
    }

    // This call-to-action is displayed when the error code is NO_PERMISSION
    private void displayIapCallToAction(Boolean takeUserToLogin) {
        // Returns without showing anything when the user already owns the channel pass, the video,
        // or the video's league. The button leads to login, to the product dialog if products are
        // loaded, or starts billing with the timer. The billing path continues through onReady,
        // onGoogleProductResponse and the timer's onSuccess, which opens the dialog.
        hideSpinner();

        User user = OZDataSingleton2.getInstance().getUser();

        if (user != null && userHasAccessAlready(user)) {
            return;
        }

        iapViewActive = true;

        aQuery.id(R.id.rl_iap).visibility(View.VISIBLE);
        aQuery.id(R.id.iap_title)
                .text(getString(R.string.subscription_or_pass_is_required_to_watch_content))
                .typeface(fontRegular);
        aQuery.id(R.id.tv_iap_get_access).typeface(fontSemiBold);

        aQuery.id(R.id.rl_iap_get_access).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (takeUserToLogin) {
                    Intent loginActivity = new Intent(context, OZLoginActivity.class);
                    startActivity(loginActivity);
                } else if (productsResponse != null) {
                    openIapDialog();
                } else {
                    showAccessButtonProgress(true);

                    iapTimer.start();
                    billingManager.connect();
                }
            }
        });
    }

    /**
     * Any one of the three purchase lists is enough. Each is checked against the current channel
     * id, video id or league community id.
     */
    private boolean userHasAccessAlready(User user) {
        ArrayList<String> purchasedChannels = user.getPurchasedChannels();
        ArrayList<String> purchasedVideos = user.getPurchasedVideos();
        ArrayList<String> purchasedLeagues = user.getPurchasedLeagues();

        boolean passIsValid = purchasedChannels.contains(channel.getId());
        boolean priceIsValid = purchasedVideos.contains(video.getId());
        boolean leaguePassIsValid = purchasedLeagues.contains(video.getLeagueCommunityId());

        return passIsValid || priceIsValid || leaguePassIsValid;
    }

    /**
     * The button is disabled while the progress bar shows, so billing is not started twice.
     */
    final void showAccessButtonProgress(boolean visible) {
        aQuery.id(R.id.rl_iap_get_access).enabled(!visible);
        aQuery.id(R.id.pb_iap_get_access).visibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps only the server products that have a Play price in mapProducts, puts that list into
     * productsResponse, and hands the response to a non-cancelable dialog. The access button stays
     * disabled until a cancel or a patch reply enables it again.
     */
    private void openIapDialog() {
        if (getActivity() != null) {
            aQuery.id(R.id.rl_iap_get_access).enabled(false);

            if (iapProducts != null) {
                if (filteredProducts != null) {
                    filteredProducts.clear();
                }

                for (IapProduct product : iapProducts) {
                    if (mapProducts.containsKey(product.getProductIdentifier())) {
                        filteredProducts.add(product);
                    }
                }
            } else if (iapProducts == null && productsResponse != null
                    && productsResponse.getData() != null && productsResponse.getData().getIapProducts() != null) {

                    iapProducts = productsResponse.getData().getIapProducts();

                if (filteredProducts != null) {
                    filteredProducts.clear();
                }

                for (IapProduct product : iapProducts) {
                    if (mapProducts.containsKey(product.getProductIdentifier())) {
                        filteredProducts.add(product);
                    }
                }
            }

            IapProductsDialogFragment newFragment = new IapProductsDialogFragment();
            newFragment.setProductsPriceMap(mapProducts);

            Bundle args = new Bundle();
            args.putString("image", channel.getIconUrl());
            args.putString("color", channel.getBrandColor());

            if (filteredProducts != null) {
                productsResponse.getData().setIapProducts(filteredProducts);
            }

            args.putSerializable("products", productsResponse);

            newFragment.setArguments(args);
            newFragment.setListener(this);
            newFragment.setCancelable(false);
            newFragment.show(getActivity().getFragmentManager(), "iap_products");

        }
    }

    /**
     * Runs only while the fragment is visible, and posts to the UI thread because stream and slot
     * callbacks call it.
     */
    private void hideCtaAndDisabledReason() {
        if (isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                    public void run() {
                        aQuery.id(R.id.rl_iap).visibility(View.GONE);

                        iapViewActive = false;
                        aQuery.id(R.id.playback_disabled_reason).visibility(View.GONE);
                    }
                });
        }
    }

    /**
     * Clears any error first, then parses the stream in PrepareStreamTask on the thread pool.
     */
    private void startPlaying(String path) {
        hideErrorOverlay();
        prepareStreamTask = new PrepareStreamTask();
        prepareStreamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    /**
     * Sets the thread's kill flag and interrupts any blocking wait, then drops the reference so a
     * new thread can be started.
     */
    private void stopPlayListFetchThread() {
        if (playListFetchThread != null) {
            playListFetchThread.kill = true;
            playListFetchThread.interrupt();
            playListFetchThread = null;
        }
    }

    /**
     * Saves position and play state before destroying the player, so the next preparePlayer
     * resumes at the same point. Does nothing when no player exists, so repeated calls from
     * lifecycle and error paths are harmless.
     */
    private void releasePlayer() {
        if (player != null) {
            debugViewHelper.stop();
            debugViewHelper = null;
            playerPosition = player.getSeekPosition();
            isPlaying = player.isPlaying();

            player.destroy();
            player = null;
        }
    }

    /**
     * Mirrors controller visibility onto the header overlay. The subtitle returns only if it has
     * text, and the cast icon only while casting a playable stream. Showing also re-runs
     * setVideoStatus to restore the live or premiere badge.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            aQuery.id(R.id.video_title).visibility(View.VISIBLE);
            if (!aQuery.id(R.id.video_subtitle).getText().toString().isEmpty()) {
                aQuery.id(R.id.video_subtitle).visibility(View.VISIBLE);
            }

            orientationIcon.setVisibility(View.VISIBLE);
            channelLogo.setVisibility(View.VISIBLE);

            if (video.isAllowMoments()) {
                momentIcon.setVisibility(View.VISIBLE);
            }

            if (mLocation == PlaybackLocation.REMOTE
                    && streamURL != null && isPlayable) {

                castPlaylistIcon.setVisibility(View.VISIBLE);
            }

            setVideoStatus();

        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            aQuery.id(R.id.video_title).visibility(View.GONE);
            aQuery.id(R.id.video_subtitle).visibility(View.GONE);
            aQuery.id(R.id.video_status_premiere).visibility(View.GONE);
            aQuery.id(R.id.video_status_live).visibility(View.GONE);

            momentIcon.setVisibility(View.GONE);
            orientationIcon.setVisibility(View.GONE);
            castPlaylistIcon.setVisibility(View.GONE);
            channelLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onId3Metadata(Metadata metadata) {
        metadata.toString();
    }

    /**
     * The first call always differs from the null field. Any change in audio capabilities rebuilds
     * the player so output matches the new route.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        boolean audioCapsChanged = !audioCapabilities.equals(this.audioCapabilities);

        if (player == null || audioCapsChanged) {
            this.audioCapabilities = audioCapabilities;

            releasePlayer();
            preparePlayer();
        }
    }

    /**
     * The debug state text has the form "playWhenReady=true, playbackState=buffering". Buffering
     * shows the spinner and ready hides it. Ended logs completion analytics and lets the screen
     * turn off.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        String text = "playWhenReady=" + playWhenReady + ", playbackState=";

        switch (playbackState) {
            case Player.STATE_READY:
                text += "ready";
                hideSpinner();
                break;

            case Player.STATE_ENDED:
                text += "ended";
                OZAnalytics.with(context)
                        .log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_COMPLETED,
                                new VideoPlaybackMetadata()));

                OZAnalytics.with(context)
                        .log(new VideoContentEvent(VideoContentEvent.Type.VIDEO_CONTENT_COMPLETED, null));

                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;

            case Player.STATE_BUFFERING:
                text += "buffering";
                showSpinner();
                break;

            case Player.STATE_IDLE:
                text += "idle";
                break;

            default:
                text += "unknown";
                break;
        }
        playerStateTextView.setText(text);
    }

    /**
     * Touches views directly, so it must run on the main thread.
     */
    private void hideSpinner() {
        infoLoadingIndicator.setVisibility(View.GONE);

        if (preloadAnimation != null) {
            preloadAnimation.stop();
        }
    }

    /**
     * Posts to the UI thread and only runs while the fragment is attached. It restarts the
     * preloader animation from the view's background.
     */
    private void showSpinner() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoLoadingIndicator.setVisibility(View.VISIBLE);
                    infoLoadingIndicator.setBackgroundResource(R.drawable.preloader_animation_light);

                    preloadAnimation = (AnimationDrawable) infoLoadingIndicator.getBackground();
                    preloadAnimation.start();
                }
            });
        }
    }

    /**
     * The player is released through the error overlay first. Then a play-error analytics event
     * with the video id, stream URL, fixed build identifiers and the cause's message is logged.
     * Failures while building the event are printed, not thrown.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        showErrorOverlay("PLAYER_ERROR", false);

        if(error != null && error.getCause() != null) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("video_id", video.getId());
                params.put("stream_url", streamURL);
                params.put("application_id", "com.oz.eon.taekwondo");
                params.put("flavor", "taekwondo");
                params.put("version_name", "1.9.4");
                params.put("version_code", "179");
                params.put("error_exception", error.getCause().getMessage());

                OZAnalytics.with(context)
                        .log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PLAY_ERROR, params));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPostQueuePurchase(boolean consumed) {
        // A purchase the server did not queue is not sent to Google Play.
        if (!consumed) {
            aQuery.id(R.id.rl_iap_get_access).enabled(true);
            showGenericIapErrorMessage();
            return;
        }

        // The SKU type comes from the product's pass type. For example, "Monthly Subscription"
        // contains "subscription" and gives "subs", while anything else gives "inapp".
        String prodType = googleProduct.getPassType().toLowerCase().contains("subscription") ?
                "subs" : "inapp";

        billingManager.queryInAppSkuDetailsAsync(googleProduct, new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsLists) {
                String errorMessage = getResources().getString(R.string.general_error_message);

                // Response code 0 is the billing library's OK code. The SKU matching the product
                // identifier, ignoring case, is kept, and the last match wins. The purchase flow
                // starts only with a matched SKU. Otherwise the queued purchase is marked failed
                // with a toast and an analytics reason.
                if (billingResult.getResponseCode() == 0
                        && !skuDetailsLists.isEmpty()) {

                    for (SkuDetails s: skuDetailsLists) {
                        if (s.getSku().equalsIgnoreCase(
                                googleProduct.getProductIdentifier())) {

                            skuDetails = s;
                        }
                    }

                    if (skuDetails != null) {
                        billingManager.startPurchaseFlow(skuDetails);
                    } else {
                        patchPurchaseQueue("failed");

                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                        sendPurchaseFailAnalyticsEvent("sku_details_null");
                    }
                } else {
                    patchPurchaseQueue("failed");

                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                    // The reason contains the numeric code. For example, code 3 gives
                    // "billing_code_3".
                    sendPurchaseFailAnalyticsEvent("billing_code_"
                            .concat(String.valueOf(billingResult.getResponseCode())));
                }
            }
        }, prodType);
    }

    /**
     * A pending purchase only shows an information dialog. Nothing else changes until a later
     * billing callback.
     */
    @Override
    public void onPostQueuePurchasePending() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.application_name))
                    .setMessage(R.string.purchase_pending_state)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Purchase failures go to analytics as ORDER_CANCELLED with the given reason.
     */
    public void sendPurchaseFailAnalyticsEvent(String failReason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fail_reason", failReason);

        OZAnalytics.with(getContext())
                .log(new CheckoutEvent(CheckoutEvent.Type.ORDER_CANCELLED, params));
    }

    public void sendPurchaseStartAnalyticsEvent(IapProduct googleProduct) {
        CheckoutMetadata checkoutParams = new CheckoutMetadata();
        checkoutParams.setOrderId(googleProduct.getProductIdentifier());
        checkoutParams.setTitle(googleProduct.getTitle());
        checkoutParams.setDescription(googleProduct.getDescription());
        checkoutParams.setAvailableInCountry(googleProduct.getAvailableInCountry());

        OZAnalytics.with(getContext())
                .log(new CheckoutEvent(CheckoutEvent.Type.CHECKOUT_STARTED, checkoutParams));
    }

    /**
     * Price is reported in micros as the billing library supplies it. For example, 4.99 is
     * 4990000.
     */
    public void sendPurchaseSuccessfulAnalyticsEvent(SkuDetails skuDetails) {
        CheckoutMetadata checkoutParams = new CheckoutMetadata();
        checkoutParams.setTotal(skuDetails.getPriceAmountMicros());
        checkoutParams.setCurrency(skuDetails.getPriceCurrencyCode());
        checkoutParams.setSku(skuDetails.getSku());
        checkoutParams.setDescription(skuDetails.getDescription());
        checkoutParams.setTitle(skuDetails.getTitle());

        OZAnalytics.with(getContext())
                .log(new CheckoutEvent(CheckoutEvent.Type.ORDER_COMPLETED,
                        checkoutParams));
    }

    /**
     * Re-enables the access button whatever the server answered, so the user can try again.
     */
    @Override
    public void onPatchQueuePurchase(boolean consumed) {
        aQuery.id(R.id.rl_iap_get_access).enabled(true);
    }

    /**
     * The JSON payload carries the device model plus video and channel ids. It goes out as
     * client-playback-started over the pusher manager, and playback and content start events go to
     * analytics.
     */
    public void triggerPlaybackStartedEvent() {
        JSONObject data = new JSONObject();

        try {
            data.put("deviceName", Build.MODEL);
            data.put("videoId", video.getId());
            data.put("channelId", channel.getId());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        OZPusherManager.INSTANCE.triggerEvent(
            "client-playback-started",
                data.toString()
        );

        OZAnalytics.with(getContext())
                .log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_STARTED,
                        new VideoPlaybackMetadata()));

        OZAnalytics.with(getContext())
                .log(new VideoContentEvent(VideoContentEvent.Type.VIDEO_CONTENT_STARTED, null));
    }

    /**
     * The product is kept for the later billing callbacks. The purchase is queued on the server
     * with channel, product, pass type, video and community ids, and the reply comes to
     * onPostQueuePurchase. The status task is only created here; consumeIapProduct runs it after
     * Play consumes the purchase.
     */
    @Override
    public void onGoogleIapProductClick(IapProduct product) {
        googleProduct = product;

        postQueuePurchaseTask = new OZPostQueuePurchaseTask(this);
        postQueuePurchaseTask.execute(channel.getId(),
                product.getProductIdentifier(),
                product.getPassType(),
                product.getVideoId(),
                product.getCommunityId());

        postIapStatusTask = new OZPostIapStatusTask(channel, product, this);

        sendPurchaseStartAnalyticsEvent(product);
    }

    @Override
    public void onGoogleIapProductCanceled() {
        aQuery.id(R.id.rl_iap_get_access).enabled(true);
        patchPurchaseQueue("userCancelled");

        sendPurchaseFailAnalyticsEvent("on_google_iap_product_canceled");
    }

    /**
     * Splits the server products into one-time and subscription lists by pass type and asks Play
     * for both sets of prices. The prices fill a new mapProducts as replies arrive. The new map is
     * handed to iapTimer before the queries start, because the timer keeps the reference. If the
     * response says the user can already play, the call-to-action is removed.
     */
    @Override
    public void onGoogleProductResponse(IapProductsResponse googleProductsResponse) {
        if (getActivity() != null) {
            productsResponse = googleProductsResponse;

            iapTimer.setProductsResponse(productsResponse);

            if (productsResponse != null
                    && productsResponse.getData() != null
                        && productsResponse.getData().getIapProducts() != null) {

                    if (iapProducts != null) {
                        iapProducts.clear();
                    }

                    iapProducts = productsResponse.getData().getIapProducts();

                    ArrayList<IapProduct> inAppSkuList = new ArrayList<>();
                    ArrayList<IapProduct> subsSkuList = new ArrayList<>();

                    if (filteredProducts != null) {
                        filteredProducts.clear();
                    }

                    if (mapProducts != null) {
                        mapProducts.clear();
                    }

                    filteredProducts = new ArrayList<>();
                    mapProducts = new HashMap<>();

                    iapTimer.setMapProducts(mapProducts);

                for (IapProduct product : iapProducts) {
                    if (product.getPassType().toLowerCase().contains("subscription")) {
                        subsSkuList.add(product);
                    } else {
                        inAppSkuList.add(product);
                    }
                }

                billingManager.queryMultipleSkuDetailsAsync(inAppSkuList, new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsLists) {

                        for (SkuDetails s : skuDetailsLists) {
                            mapProducts.put(s.getSku(), s.getPrice());
                        }
                    }
                }, "inapp");

                billingManager.queryMultipleSkuDetailsAsync(subsSkuList, new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsLists) {
                        for (SkuDetails s : skuDetailsLists) {
                            mapProducts.put(s.getSku(), s.getPrice());
                        }
                    }
                }, "subs");
                }

                if (productsResponse != null
                        && productsResponse.getData() != null)
                {
                    productsResponse.getData().getIapProducts();
                }

                if (googleProductsResponse != null
                        && googleProductsResponse.getData() != null
                            && googleProductsResponse.getData().getCanPlay() != null
                                && googleProductsResponse.getData().getCanPlay())
                {
                    aQuery.id(R.id.rl_iap).visibility(View.GONE);
                    iapViewActive = false;
                }
        }
    }

    /**
     * Reached after a purchase refresh for on-demand content. The stream URL is built from the new
     * video data and requested, and the reply comes to onStreamUrl or onStreamUrlFailed.
     */
    @Override
    public void onGetVideoResponse(Video video) {
        this.video = video;

        if (getActivity() != null) {
            getStreamUrlTask = new OZGetStreamUrlTask(this);
            String url = this.video.generateStreamUrl(liveStream, this.video.getChannelId(),
                    this.video.getId());
            getStreamUrlTask.execute(url);
        }
    }

    /**
     * A slot that has not started yet only clears the call-to-action, since there is nothing to
     * stream. A started slot asks for its stream URL, keyed by the slot id.
     */
    @Override
    public void onGetSlotResponse(Slot slot) {
        this.slot = slot;

        if (getActivity() != null) {
            Date currentTime = new Date();

            if (this.slot.getFrom().after(currentTime)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCtaAndDisabledReason();
                    }
                });
            } else {
                getStreamUrlTask = new OZGetStreamUrlTask(this);
                String url = video.generateStreamUrl(liveStream, video.getChannelId(),
                        this.slot.getId());
                getStreamUrlTask.execute(url);
            }
        }
    }

    /**
     * A verified purchase is logged as an order, then the user is reloaded. onGetUserTaskSuccess
     * continues from there. Any other outcome shows the generic error toast.
     */
    @Override
    public void onInAppStatusResponse(InAppStatusResponse response) {
        if (getActivity() != null && response != null) {
            if (response.isStatus()) {
                // The order is completed once the server has verified the purchase.
                sendPurchaseSuccessfulAnalyticsEvent(skuDetails);
                getUserTask = new OZGetUserTask(this);
                getUserTask.execute();
            } else {
                showGenericIapErrorMessage();
            }
        } else {
            showGenericIapErrorMessage();
        }
    }

    @Override
    public void onInAppStatusResponseError(InAppStatusResponse response) {
        // A server message is shown at the top of the screen. Without one, the generic message is
        // used.
        if (!TextUtils.isEmpty(response.getErrorMessage())) {
            Toast toast = Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else {
            showGenericIapErrorMessage();
        }
    }

    @Override
    public void onInAppStatusResponseServerError() {
        showGenericIapErrorMessage();
    }

    /**
     * After the purchase the user data is fresh. The call-to-action is removed and the slot or
     * video is fetched again, so a stream URL can be requested now that access is granted.
     */
    @Override
    public void onGetUserTaskSuccess() {
        if (getActivity() != null && OZDataSingleton2.getInstance().getUser() != null) {
            aQuery.id(R.id.rl_iap).visibility(View.GONE);
            iapViewActive = false;

            if (liveStream) {
                getSlotsTask = new OZGetSlotsTask(slot, this);
                getSlotsTask.execute();
            } else {
                getVideosTask = new OZGetVideosTask(video, this);
                getVideosTask.execute();
            }
        }
    }

    /**
     * The URL from the server is played directly, through StartVideoTask and preparePlayer,
     * without the HLS profile parsing of PrepareStreamTask.
     */
    @Override
    public void onStreamUrl(final String streamURL) {
        if (getActivity() != null) {
            hideCtaAndDisabledReason();
            hidePreviewData();

            setVideoData(video);
            this.streamURL = streamURL;
            startStartVideoTask();
        }
    }

    /**
     * Posts to the UI thread and only runs while attached. It also tells the hosting activity
     * which video is current.
     */
    private void setVideoData(Video video) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (video != null) {
                        videoDetails.setDetailsData(video);
                        setOverlayData(video);
                        ((OZPlayerActivity) getActivity()).updateCurrentVideo(video);

                        if(mLocation == PlaybackLocation.REMOTE && streamURL != null) {
                            castPlaylistIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * The poster fills the screen when sensorOrientation is 0 and is sized to 16:9 otherwise.
     * While casting a playable video, only the cast icon is shown. Otherwise the server's disabled
     * reason, or PLAYBACK_ERROR when there is no video, picks the overlay.
     */
    private void setPreviewData() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (video != null
                            && video.getPosterUrl() != null
                            && !video.getPosterUrl().isEmpty()) {

                        final String previewImageUrl = OZCloudinaryUtil.transform(video.getPosterUrl(),
                                "w_800,q_90,f_auto");

                        Picasso.with(context)
                                .load(previewImageUrl)
                                .into(previewImage, null);
                    }

                    previewImage.setVisibility(View.VISIBLE);
                    aQuery.id(R.id.bar_container).visibility(View.GONE);
                    playerView.setVisibility(View.GONE);
                    orientationIcon.setVisibility(View.GONE);
                    momentIcon.setVisibility(View.GONE);
                    castPlaylistIcon.setVisibility(View.GONE);
                    channelLogo.setVisibility(View.GONE);

                    displaySize = OZUtils.getDisplaySize(context);

                    RelativeLayout.LayoutParams params;
                    int height = (int) ((float) displaySize.x * aspectRatio);

                    if (sensorOrientation == 0) {
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);

                    }else {
                        params = new RelativeLayout.LayoutParams(
                                displaySize.x, height);
                    }

                    previewImage.setLayoutParams(params);


                    if(mLocation == PlaybackLocation.REMOTE && isPlayable) {
                        castPlaylistIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (video == null) {
                            showErrorOverlay("PLAYBACK_ERROR", false);
                        } else {
                            boolean isAnon = OZDataSingleton2.getInstance().getIsAnonymous();
                            showErrorOverlay(video.getUserInfo().getPlaybackDisabledReason(), isAnon);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reverses setPreviewData, so the error, poster and schedule box give way to the player view
     * and its controls.
     */
    private void hidePreviewData() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playbackError.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);

                    channelLogo.setVisibility(View.VISIBLE);
                    aQuery.id(R.id.bar_container).visibility(View.VISIBLE);
                    orientationIcon.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.VISIBLE);

                    aQuery.id(R.id.schedule_time_box).visibility(View.GONE);

                    if (video.isAllowMoments()) {
                        momentIcon.setVisibility(View.VISIBLE);
                    } else {
                        momentIcon.setVisibility(View.GONE);
                    }

                    if (mLocation == PlaybackLocation.REMOTE
                            && streamURL != null && isPlayable) {
                        castPlaylistIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Clears the call-to-action before showing the player error. iapViewActive cannot stay set,
     * because that would stop later playback attempts.
     */
    @Override
    public void onStreamUrlFailed() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               aQuery.id(R.id.rl_iap).visibility(View.GONE);
               iapViewActive = false;
               showErrorOverlay("PLAYER_ERROR", false);
            }
        });
    }

    /**
     * A player is built only when none exists and no call-to-action is active. With no saved
     * position and finished ingestion, the server's resume position in seconds becomes
     * milliseconds, for example 95 gives 95000. When no player is built, the poster is shown and
     * the spinner and error are cleared instead.
     */
    private void preparePlayer() {
        if (player == null && !iapViewActive) {
            player = new QExoPlayer(context, playerView, streamURL, isLowDataMode);
            player.addListener(this);
            player.setMetadataListener(this);
            player.setVideoControlsListener(this);

            if (video.getIngestionStatus().equals("done") && playerPosition == 0) {
                playerPosition = video.getUserInfo().getPosition() * 1000;
            }

            player.setSeekPosition(playerPosition);
            player.startAutoPlay(isPlaying);

            debugViewHelper = new DebugTextViewHelper(player.getPlayer(), debugTextView);
            debugViewHelper.start();

        } else {
            hideSpinner();
            hideErrorOverlay();
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the player released in onPause, loads or resumes moments, and registers the Cast
     * listener again, since onPause removes it. A playable video then gets a fresh start through
     * StartVideoTask.
     */
    @Override
    public void onResume() {
        super.onResume();
        preparePlayer();

        if (listAdapter.getCount() == 0) {
            startMomentTask(false);
        } else {
            listAdapter.notifyDataSetChanged();
            resumeMomentsIfNeeded();
        }

        mSessionManager = CastContext.getSharedInstance(getActivity()).getSessionManager();
        mCastSession = mSessionManager.getCurrentCastSession();
        mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);

        if (mCastSession == null) {
            mCastSession = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession();
        } else {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        }

        if (isPlayable()) {
            showSpinner();
            startStartVideoTask();
        }
    }

    /**
     * The last moment restarts only if the moments area is in view, or if there is no main video
     * to watch.
     */
    private void resumeMomentsIfNeeded() {
        if (listAdapter != null
                && listAdapter.getCount() > 0
                    && (momentsAreVisible() || !isPlayable())) {

            listAdapter.restartLastMoment();
        }
    }

    /**
     * A start task still pending would rebuild the player after the pause, so it is cancelled
     * before the player is released.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (startVideoTask != null
                && (startVideoTask.getStatus() == AsyncTask.Status.RUNNING
                    || startVideoTask.getStatus() == AsyncTask.Status.PENDING)) {

            startVideoTask.cancel(true);
        }

        releasePlayer();
        mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        mCastSession = null;
    }

    /**
     * Stops moment playback too, unlike onPause.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (startVideoTask != null
                && (startVideoTask.getStatus() == AsyncTask.Status.RUNNING
                    || startVideoTask.getStatus() == AsyncTask.Status.PENDING)) {

            startVideoTask.cancel(true);
        }

        listAdapter.stopCurrentMoment(true, false);
        releasePlayer();
    }

    /**
     * Cancels every background task and the live playlist thread so none call back into a
     * destroyed fragment. It then frees billing, the timer and the player, and lets the screen
     * turn off.
     */
    @Override
    public void onDestroy() {
        stopPlayListFetchThread();

        if (prepareStreamTask != null) {
            prepareStreamTask.cancel(true);
        }

        if (startVideoTask != null) {
            startVideoTask.cancel(true);
        }

        if (postIapStatusTask != null) {
            postIapStatusTask.cancel(true);
        }

        if (getUserTask != null) {
            getUserTask.cancel(true);
        }

        if (getVideosTask != null) {
            getVideosTask.cancel(true);
        }

        if (getSlotsTask != null) {
            getSlotsTask.cancel(true);
        }

        if (getStreamUrlTask != null) {
            getStreamUrlTask.cancel(true);
        }

        if (patchQueuePurchaseTask != null) {
            patchQueuePurchaseTask.cancel(true);
        }

        if (postQueuePurchaseTask != null) {
            postQueuePurchaseTask.cancel(true);
        }

        if(getGoogleProductsTask != null) {
            getGoogleProductsTask.cancel(true);
        }

        if(billingManager != null) {
            billingManager.destroy();
        }

        if (iapTimer != null) {
            iapTimer.stop();
        }

        releasePlayer();

        if (getActivity() != null) {
            getActivity().getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            AudioManager audioManager =(AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

            OZUtils.updateAudioManagerContext(getActivity(), audioManager);
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread: called from PrepareStreamTask and posted there by
     * updateLiveStreamUrl's worker thread.
     */
    public void onStreamReady() {
        // The call-to-action blocks playback, so only the spinner is cleared.
        if (iapViewActive)
        {
            hideSpinner();
            return;
        }

        // Both PrepareStreamTask and updateLiveStreamUrl end here. Since both run for a live
        // stream, the player can be rebuilt twice in a row.
        if (infoLoadingIndicator.getVisibility() == View.GONE) {
            showSpinner();
        }

        hidePreviewData();
        startStartVideoTask();
    }

    /**
     * Acts only while the main player is enabled, meaning moments are not playing. The other
     * device's name is stored before the overlay reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZConcurrentStreamsEvent event) {
        if (isAdded() && playerView.isEnabled()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseVideo();

                    deviceName = event.getDeviceName();
                    showErrorOverlay("CONCURRENT_STREAMS_ERROR", false);
                    playerView.hideController();
                }
            });
        }
    }

    /**
     * An empty page stops the list's loading indicator. Otherwise the moments are appended through
     * the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateMomentsListEvent event) {
        if (event.getMoments().size() == 0) {
            listView.hideLoadingIndicator();
        } else {
            listAdapter.updateData(event.getMoments(), false);
        }
    }

    /**
     * Only the ended event for this slot matters. A sticky refresh event is posted so a list
     * screen can still receive it after this activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZLiveEventEndedEvent event) {
        if (event.getSlot().getId().equals(slot.getId())) {
            OZApp.get().getEventBus().postSticky(new OZRefreshListEvent());
            getActivity().finish();
        }
    }

    /**
     * The sticky event is removed so it is not delivered again. isPlayable is cleared, and after
     * 100 ms the overlay shows NO_VIDEO when the server says so or the slot has not started, and
     * the generic error otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(OZStreamNotFound event) {
        OZApp.get().getEventBus().removeStickyEvent(event);
        isPlayable = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Date currentTime = new Date();
                boolean notStartedYet = slot != null ? slot.getFrom().after(currentTime) : false;

                if (video != null
                        && video.getUserInfo().getPlaybackDisabledReason().equals("NO_VIDEO")
                        || notStartedYet) {
                    showErrorOverlay("NO_VIDEO", false);
                } else {
                    showErrorOverlay("PLAYBACK_ERROR", false);
                    hideSpinner();
                    playerViewRoot.hideTopOverlay(0);
                }
            }
        }, 100);
    }

    /**
     * A new moment reloads the list in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZMomentCreatedEvent event) {
        startMomentTask(true);
    }

    /**
     * indexOfItem returns -1 when the moment is not in the list, and then the update is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateLikeCountEvent event) {
        int position = listAdapter.indexOfItem(event.getId());

        if (position != -1) {
            listAdapter.updateLikeCount(position, event.isLiked(), event.getCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateCommentCountEvent event) {
        int position = listAdapter.indexOfItem(event.getId());

        if (position != -1) {
            listAdapter.updateCommentCount(position, event.getCount());
        }
    }

    /**
     * A slot event plays the slot's video. The new video and stream URL are written back into the
     * arguments, so a recreated view picks them up in onCreateView. Moments are reloaded only
     * after the first load and in portrait, since landscape keeps the list empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZStartPlaybackEvent event) {
        long time = System.currentTimeMillis();

        if (event.getSlot() == null) {
            video = event.getVideo();
        } else {
            video = event.getSlot().getVideo();
        }

        currentPlayBackEvent.setVideo(video);
        getArguments().putParcelable("VIDEO", video);

        boolean playable = event.isPlayable();

        setVideoData(video);

        if (adapterInitialized && playerViewRoot.getOrientation().equals("Portrait")) {
            startMomentTask(true);
        }

        if (playable) {
            streamURL = event.getPlaybackUrl();
            getArguments().putString("STREAM_URL", streamURL);
            startPlaying(streamURL);
        }
    }

    /**
     * Moments play only when the main player is disabled or the video is not playable locally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZStartMomentMomentsEvent event) {
        if (!playerView.isEnabled() || !isPlayable()) {
            listAdapter.playMoments(event.getVisiblePositions());
        }
    }

    /**
     * The player is released before the activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZFinishActivityEvent event) {
        releasePlayer();
        hideErrorOverlay();

        getActivity().finish();
    }

    /**
     * Parses the master playlist in the background and picks the profile closest to 2500 on Wi-Fi
     * or 1000 otherwise. It then parses that profile's playlist to learn the segment count and
     * whether it is live. The result goes to onStreamReady on the main thread, and an empty string
     * stands for a failed step.
     */
    class PrepareStreamTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSpinner();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
               profiles = OZHLSParser.parseProfiles(params[0]);

            } catch (IOException e) {
                return "";
            }

            OZHLSProfile closestProfile;

            if (OZNetworkMonitor.isConnectedWifi(context)) { // we are on wifi
                closestProfile = profiles.getClosest(2500);
            } else {
                closestProfile = profiles.getClosest(1000);
            }

            try {
                if (getActivity() != null && isAdded()) {
                    // The playlist is only fetched while the fragment is attached, because a
                    // detached fragment has no context for the later calls.
                    currentPlaylist = OZHLSParser.parsePlaylist(closestProfile.geturl());
                    currentSegmentCount = currentPlaylist.getSegmentCount();
                    liveStream = currentPlaylist.isLive();

                    if (liveStream) {
                        // A live playlist keeps growing: refresh it in the background.
                        stopPlayListFetchThread();
                        playListFetchThread = new OZPlayListFetchThread(currentPlaylist);
                        playListFetchThread.start();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress value 1000 asks updateLiveStreamUrl for the newest
                                // end of the live window.
                                updateLiveStreamUrl(1000);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // After a failure the error is tracked, the player is released, and the poster and
                // reason are shown.
                OZTracker.trackPlayBackError(video, channel);
                // The player belongs to the main thread, so it is released there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        releasePlayer();
                    }
                });
                setPreviewData();
                return "";
            }

            // A chosen start segment is appended as the offset. A live stream with no choice
            // starts at offset 3, and on-demand streams keep plain URLs. For example,
            // currentStartSegment 12 gives "<profile url>&offset=12".
            if (currentStartSegment != 0) {
                localStream = closestProfile.geturl()
                        + "&offset=" + currentStartSegment;
                chromeCastStream = streamURL
                        + "&offset=" + currentStartSegment;
            } else {
                if (currentPlaylist.isLive()) {
                    localStream = closestProfile.geturl() + "&offset=3";
                    chromeCastStream = streamURL + "&offset=3";
                } else {
                    localStream = closestProfile.geturl();
                    chromeCastStream = streamURL;
                }

            }

            // This profile URL becomes profileStream in onPostExecute, the base that
            // updateLiveStreamUrl appends its offsets to.
            return closestProfile.geturl();
        }

        @Override
        protected void onPostExecute(String localUrl) {
            super.onPostExecute(localUrl);

            // A player setup that throws one of these two exceptions falls back to the preview
            // screen instead of leaving a half-built player.
            try {
                profileStream = localUrl;
                onStreamReady();
                long time1 = System.currentTimeMillis();
            } catch (IllegalArgumentException e) {
                releasePlayer();
                setPreviewData();
                e.printStackTrace();
            } catch (IllegalStateException e) {
                releasePlayer();
                setPreviewData();
                e.printStackTrace();
            }
        }
    }

    /**
     * doInBackground is empty, so this task only delays the player rebuild until the main thread
     * is free. onPostExecute releases the old player and posts preparePlayer. Only logged-in users
     * send the playback-started event, and any exception falls back to the preview.
     */
    class StartVideoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                releasePlayer();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preparePlayer();
                        }
                    });
                }

                boolean isAnon = OZDataSingleton2.getInstance().getIsAnonymous();

                if (!isAnon) {
                    triggerPlaybackStartedEvent();
                }
            } catch (Exception ex) {
                OZTracker.trackPlayBackError(video, channel);
                hideSpinner();
                releasePlayer();
                setPreviewData();
            }
        }
    }

    /**
     * Runs on its own thread and re-reads the master and profile playlists; if that fails, the
     * previous playlist stays. The start segment is progress × (count − 1) / 1000 in integer math,
     * and the offset is counted back from the end. For example, with count 10, progress 1000 gives
     * start 9 and offset 1, progress 500 gives start 4 and offset 6, and progress 0 gives offset
     * 10, cut down to 8.
     */
    private void updateLiveStreamUrl(final int progress) {
        try {
            if (currentPlaylist.isLive()) {
                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            profiles = OZHLSParser.parseProfiles(streamURL);
                            OZHLSProfile closestProfile;

                            if (OZNetworkMonitor.isConnectedWifi(context)) { // we are on wifi
                                closestProfile = profiles.getClosest(2500);
                            } else {
                                closestProfile = profiles.getClosest(1000);
                            }

                            currentPlaylist = OZHLSParser.parsePlaylist(closestProfile.geturl());

                        } catch (IOException e1) {
                        }

                        currentStartSegment = progress * (currentSegmentCount - 1) / 1000;
                        minusOffset = currentSegmentCount - currentStartSegment;
                        // Ensure we maintain the last 2 segments of the live stream.
                        minusOffset = (minusOffset >= currentSegmentCount) ? currentSegmentCount - 2 : minusOffset;
                        streamURL = profileStream+"&offset="+minusOffset;
                        chromeCastStream = profileStream+"&offset="+minusOffset;

                        // onStreamReady touches views and starts a task, so it is posted to the
                        // main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onStreamReady();
                            }
                        });
                    }
                });

                myThread.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts casting the current video from the given position.
     */
    private void loadRemoteMedia(String url, int position, boolean autoPlay, int currentMediaType) {
        // Duration in seconds becomes milliseconds, for example 120 gives 120000. A live stream
        // gets length −1 and the LIVE stream type instead. The poster is sent in two transformed
        // widths.
        String channelTitle = video.getCollection() != null ? video.getCollection().getName() : "";
        int videoLengthMillis = (int)video.getDuration() * 1000;
        String videoSubtitle = OZUtils.decideVideoSubtitle(video, context);
        int streamType = currentMediaType;

        if (liveStream) {
            videoLengthMillis = -1;
            streamType = MediaInfo.STREAM_TYPE_LIVE;
        }

        mSelectedMedia = OZUtils.buildMediaInfo(video.getTitle(), channelTitle, videoSubtitle,
                videoLengthMillis, url, getActivity().getString(R.string.chromecast_contentType),
                OZCloudinaryUtil.transform(video.getPosterUrl(), "w_600,q_90,f_auto"),
                OZCloudinaryUtil.transform(video.getPosterUrl(), "w_450"), streamType);
        loadMedia(position, autoPlay);
    }

    /**
     * Uses the current session at call time and does nothing without a session or a media client.
     * The first status update opens the expanded controls and finishes this activity. The listener
     * removes itself first, so this happens once.
     */
    private void loadMedia(int position, boolean autoPlay) {
        mCastSession = mSessionManager.getCurrentCastSession();

        if (mCastSession == null) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            return;
        }

        RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                if (isAdded()) {
                    Intent intent = new Intent(getActivity(), ExpandedControlsActivity.class);
                    startActivity(intent);
                    remoteMediaClient.removeListener(this);
                    getActivity().finish();
                }
            }

            @Override
            public void onMetadataUpdated() {
                // Not needed
            }

            @Override
            public void onQueueStatusUpdated() {
                // Not needed
            }

            @Override
            public void onPreloadStatusUpdated() {
                // Not needed
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                // Not needed
            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        };

        remoteMediaClient.addListener(listener);
        MediaLoadOptions options = new MediaLoadOptions.Builder()
            .setAutoplay(autoPlay)
            .setPlayPosition(position)
            .build();
        remoteMediaClient.load(mSelectedMedia, options);
    }

    /**
     * Only the field changes. Screens read mLocation when they next update.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
    }

    /**
     * Pauses and releases the local player so playerPosition holds the latest position, then loads
     * chromeCastStream on the device from there. If loading throws, the location stays as it was
     * and the activity stays open. Otherwise playback is marked REMOTE and this activity finishes.
     */
    private void onApplicationConnected() {
        getActivity().invalidateOptionsMenu();

        if (player != null && player.isPlaying()) {
            if (mLocation == PlaybackLocation.LOCAL) {
                playerViewRoot.pause();
            }
        }

        try {
            releasePlayer();
            loadRemoteMedia(chromeCastStream, (int) playerPosition, true, currentMediaType);
        } catch (Exception ex) {
            return;
        }

        if (mLocation == PlaybackLocation.LOCAL) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        }

        if (isAdded()) {
            getActivity().finish();
        }
    }

    /**
     * Playback goes back to LOCAL and the options menu is rebuilt. The local player is not
     * restarted here.
     */
    private void onApplicationDisconnected() {
        updatePlaybackLocation(PlaybackLocation.LOCAL);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * A started or resumed session hands playback to the device. An ended, resume-failed or
     * start-failed session sends it back to local. The session is cleared on end only when it is
     * the one being tracked.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionEnded(CastSession session, int error) {
            if (session == mCastSession) {
                mCastSession = null;
            }
            onApplicationDisconnected();
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            mCastSession = session;
            onApplicationConnected();

        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            getActivity().invalidateOptionsMenu();
            mCastSession = session;
            onApplicationConnected();
        }
        @Override
        public void onSessionStarting(CastSession session) {
        }
        @Override
        public void onSessionEnding(CastSession session) {
        }
        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }
        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }

    /**
     * The badge follows the slot type: "premier" shows the premiere badge and "live" shows the
     * live badge and hides the progress bar, since a live position cannot be scrubbed. Any slot
     * then goes on to setScheduleTime.
     */
    private void setVideoStatus() {

        if (slot == null) {
            aQuery.id(R.id.video_status_premiere).visibility(View.GONE);
            aQuery.id(R.id.video_status_live).visibility(View.GONE);
            return;
        } else if (slot.getType().equals("premier")) {
            aQuery.id(R.id.video_status_premiere).visibility(View.VISIBLE);
        } else if (slot.getType().equals("live")) {
            aQuery.id(R.id.video_status_live).visibility(View.VISIBLE);

            LinearLayout timeBar = (LinearLayout) playerView
                    .getRootView()
                    .findViewById(R.id.exo_progress_root);

            // The progress bar is looked up from the player's root view, because it sits in the
            // controller layout rather than in the header.
            timeBar.setVisibility(View.GONE);
            aQuery.id(R.id.video_detail_overlay).margin(0f, 0f, 0f, 10f);

        } else {
            aQuery.id(R.id.video_status_premiere).visibility(View.GONE);
            aQuery.id(R.id.video_status_live).visibility(View.GONE);
        }

        setScheduleTime();
    }

    private void setScheduleTime() {
        // Date and HH:mm time are shown only when the slot's stream link equals the empty string.
        if (slot.getLinks().getStreamUrl().equals("")) {
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.US);

            aQuery.id(R.id.schedule_date)
                    .typeface(fontRegular)
                    .visibility(View.VISIBLE)
                    .text(OZUtils.formatFromDate(slot.getFrom()));

            aQuery.id(R.id.schedule_time)
                    .typeface(fontRegular)
                    .visibility(View.VISIBLE)
                    .text(formatterTime.format(slot.getFrom()));
        }
    }
}
