/*
 * Lists a channel's latest videos in a vertical OZRecyclerView with swipe to refresh. onCreateView
 * takes the channel from the "CHANNEL" argument, or failing that from OZDataSingleton2, and builds
 * the spinner, refresh layout and adapter. onResume starts a load only while the list is empty and
 * a channel exists. Each load runs in OZRecentlyAddedTask, which replaces any earlier task and
 * shows either the refresh indicator or the spinner. The task fetches videos through OZAPI2 in the
 * background, then hides both indicators and either shows the empty view or passes the list to the
 * adapter.
 */
package com.oz.mobile.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Video;
import com.oz.api.data.Videos;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZVideoAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows a users channel recent videos
 *
 */
public class OZRecentVideosFragment extends OZBaseFragment
implements SwipeRefreshLayout.OnRefreshListener {
  private static final String TAG = OZRecentVideosFragment.class.getSimpleName();
  private OZRecyclerView recyclerView;
  private RelativeLayout emptyView;
  private Channel channel;

  private ImageView preloadIcon;
  private OZRecentlyAddedTask initialTask;
  private SwipeRefreshLayout swipeRefreshLayout;

  private OZVideoAdapter adapter;
  private AnimationDrawable preloadAnimation;
  
  /**
   * Called from onPostExecute on the UI thread. It hides the icon even if the animation object is
   * missing.
   */
  private void hideSpinner() {
    preloadIcon.setVisibility(View.GONE);
    if (preloadAnimation != null) {
      preloadAnimation.stop();
    }
  }

  /**
   * Posts to the UI thread only while the fragment is attached; when it is detached the fetched
   * list is dropped.
   */
  private void initVideoList(final List<Video> videos) {
    if (isAdded()) {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          adapter.initData(videos);
          adapter.notifyDataSetChanged();
        }
      });
    }
  }
  
  /**
   * Static factory method that will initialize and return a new instance of
   * the OzRecentVideosFragment with data attached to the bundle.
   */
  public static OZRecentVideosFragment newInstance(Channel channel) {
    //Data package
    Bundle data = new Bundle();
    // Stored under the same key that onCreateView reads back.
    data.putParcelable("CHANNEL", channel);
    
    //Create a fragment
    OZRecentVideosFragment f = new OZRecentVideosFragment();
    f.setArguments(data);

    return f;
  }
  
  /**
   * Show spinner indicating a task is in progress
   */
  private void showSpinner() {
    if (isAdded()) {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          preloadIcon.setVisibility(View.VISIBLE);
          preloadAnimation.start();
        }
      });
    }
  }
  
  /**
   * Start background task to get recently added videos
   */
  private void startInitialTask(boolean pullToRefresh) {
    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
    // updates the indicators and the list.
    if (initialTask != null) {
      initialTask.cancel(true);
    }

    initialTask = new OZRecentlyAddedTask(this, pullToRefresh);
    // An AsyncTask instance can execute only once, so every load builds a new task.
    initialTask.execute();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,final ViewGroup container,
      final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    View root = inflater.inflate(R.layout.recent_videos_fragment, null);

    // getArguments is dereferenced without a check, so the fragment must be created through
    // newInstance.
    channel = getArguments().getParcelable("CHANNEL");
    if (channel == null) {
      channel = OZDataSingleton2.getInstance().getChannel();
    }
    
    emptyView = (RelativeLayout) root.findViewById(R.id.cards_empty);

    // Load the spinner
    preloadIcon = (ImageView) root.findViewById(R.id.info_loading_indicator);
    preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
    preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();

    // Swipe to refresh
    swipeRefreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.swipe_container);
    swipeRefreshLayout.setOnRefreshListener(this);
    // With scaling enabled, the refresh indicator is drawn between offsets 0 and 500 pixels from
    // the top.
    swipeRefreshLayout.setProgressViewOffset(true, 0,
        500);

    recyclerView = (OZRecyclerView) root.findViewById(R.id.recycler_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    
    // The adapter lives on the fragment instance, so when only the view is recreated the existing
    // list is reattached instead of rebuilt.
    if(adapter == null) {
      //Init the adapter  
      recyclerView.initNavigation(getActivity());
      adapter = new OZVideoAdapter(getActivity());
      recyclerView.setAdapter(adapter);
    }
    
    return root;
  }
  
  @Override
  public void onRefresh() {
    startInitialTask(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    
    //Load the videos when the list is still empty
    if (adapter.getItemCount() == 0 && channel != null) {
      startInitialTask(false);
    }
  }
  
  
  @Override
  public void onViewCreated (View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }
  
  /**
   * Task to retrieve the latest videos of the channel
   */
  class OZRecentlyAddedTask extends AsyncTask<String, Boolean, Boolean> {
    private WeakReference<OZRecentVideosFragment> mRef;
    private OZRecentVideosFragment fragment;
    private boolean refreshing;
    private Videos videos;

    // Constructor
    public OZRecentlyAddedTask(OZRecentVideosFragment f, boolean pullToRefresh) {
      refreshing = pullToRefresh;
      mRef = new WeakReference<OZRecentVideosFragment>(f);
      // The fragment is read from the weak reference once and then held strongly, so the fragment
      // stays reachable until the task finishes.
      fragment = mRef.get();
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      if (refreshing) {
        fragment.swipeRefreshLayout.setRefreshing(true);
      } else {
        fragment.showSpinner();
      }
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // With no channel nothing is fetched, so videos stays null and the result is false.
      videos = fragment.channel != null ? OZAPI2.getLatestVideos(fragment.channel.getId()) : null;
      return (videos != null);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);

      fragment.swipeRefreshLayout.setRefreshing(false);
      fragment.hideSpinner();
      // A null response, a null list and an empty list all count as empty and show the empty view.
      if (videos == null || videos.getVideos() == null || 
          videos.getVideos().isEmpty()) {
        fragment.emptyView.setVisibility(View.VISIBLE);
      } else {
        fragment.emptyView.setVisibility(View.GONE);
        // initVideoList posts to the UI thread and checks isAdded before it touches the adapter.
        fragment.initVideoList(videos.getVideos());
      }
    }
  }
  
}
