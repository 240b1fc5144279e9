package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.oz.api.OZAPI2;
import com.oz.api.data.Moment;
import com.oz.api.data.StreamUrl;
import com.oz.eon.R;
import com.oz.mobile.OZApp;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base of the list adapters whose rows are moment cards. It plays the first moment on screen
 * inside its card, muted, for the moment's length (when autoplay is on), stops or restarts it,
 * toggles its sound and shares a moment through the system share sheet.
 * Rows are found by the position tag that the subclasses put on R.id.card_box.
 */
public abstract class OZMomentAutoplayAdapter extends BaseAdapter {
    private static final String TAG = OZMomentAutoplayAdapter.class.getSimpleName();

    /**
     * List rows above the first adapter row (header views); list positions minus this are adapter
     * positions.
     */
    protected int firstVideoViewIndex = 0;

    private Context context;
    private ViewGroup listView;
    private Fragment fragment;
    private final Handler handler = new Handler();

    private int currentPosition = -1;
    private Moment currentMoment;
    private boolean playing = false;
    private boolean muted = true;
    private int secondsLeft;
    private MediaPlayer mediaPlayer;
    private OZMomentStreamTask streamTask;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            View box = findCardBox(currentPosition);
            if (secondsLeft <= 0 || box == null) {
                stopCurrentMoment(true, true);
                return;
            }
            ((TextView) box.findViewById(R.id.moment_countdown)).setText(String.valueOf(secondsLeft));
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public OZMomentAutoplayAdapter(Context context, ViewGroup listView, Fragment fragment) {
        this.context = context;
        this.listView = listView;
        this.fragment = fragment;
    }

    public boolean isAutoPlayEnabled() {
        return OZApp.get().isAutoPlayEnabled();
    }

    /**
     * Plays the first moment among the rows on screen.
     */
    public void playInitialMoment() {
        ArrayList<Integer> positions = new ArrayList<>();
        collectPositions(rowsRoot(), positions);
        Collections.sort(positions);
        for (int i = 0; i < positions.size(); i++) {
            positions.set(i, positions.get(i) + headerCount());
        }
        playMoments(positions);
    }

    /**
     * Picks the moments among the given list positions; rows that are not moments are skipped.
     */
    public void playMoments(ArrayList<Integer> visiblePositions) {
        if (!isAutoPlayEnabled()) {
            return;
        }
        firstVideoViewIndex = headerCount();
        ArrayList<Integer> indexes = new ArrayList<>();
        ArrayList<Moment> moments = new ArrayList<>();
        for (Integer position : visiblePositions) {
            int index = position - firstVideoViewIndex;
            if (index >= 0 && index < getCount() && getItem(index) instanceof Moment) {
                indexes.add(position);
                moments.add((Moment) getItem(index));
            }
        }
        decideOnMomentToPlay(indexes, moments);
    }

    /**
     * Keeps the playing moment while it is still on screen, else plays the first one given.
     * indexes are list positions, parallel to moments.
     */
    public void decideOnMomentToPlay(ArrayList<Integer> indexes, ArrayList<Moment> moments) {
        if (playing && indexes.contains(currentPosition)) {
            return;
        }
        stopCurrentMoment(true, true);
        if (!indexes.isEmpty()) {
            startMoment(indexes.get(0), moments.get(0));
        }
    }

    /**
     * Plays again the moment that was stopped without a reset.
     */
    public void restartLastMoment() {
        if (currentMoment != null && !playing && isAutoPlayEnabled()) {
            startMoment(currentPosition, currentMoment);
        }
    }

    /**
     * shouldStop releases the video (else it is only paused); shouldReset shows the card's
     * preview again and forgets the moment, so restartLastMoment does nothing.
     */
    public void stopCurrentMoment(boolean shouldStop, boolean shouldReset) {
        handler.removeCallbacks(countdown);
        if (streamTask != null) {
            streamTask.cancel(true);
            streamTask = null;
        }
        View box = findCardBox(currentPosition);
        if (box != null) {
            VideoView video = (VideoView) box.findViewById(R.id.preview_video);
            if (shouldStop) {
                video.stopPlayback();
            } else {
                video.pause();
            }
            if (shouldReset) {
                showPreview(box);
            }
        }
        if (shouldStop) {
            mediaPlayer = null;
        }
        if (shouldReset) {
            currentPosition = -1;
            currentMoment = null;
        }
        playing = false;
    }

    /**
     * Opens the share sheet with the moment's caption and the title of its video.
     */
    public void shareMoment(Moment moment, View view) {
        StringBuilder text = new StringBuilder(moment.getCaption());
        if (moment.getVideo() != null) {
            text.append(text.length() > 0 ? " - " : "").append(moment.getVideo().getTitle());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        view.getContext().startActivity(Intent.createChooser(intent, context.getString(R.string.share_moment_title)));
    }

    /**
     * Turns the sound of the playing moment on or off.
     */
    public void onVolumeClick(View view) {
        muted = !muted;
        applyVolume();
        View box = findCardBox(currentPosition);
        if (box != null) {
            showVolumeIcon(box);
        }
    }

    private void startMoment(int position, Moment moment) {
        currentPosition = position;
        currentMoment = moment;
        View box = findCardBox(position);
        if (box == null || moment.getVideo() == null) {
            return;
        }
        playing = true;
        box.findViewById(R.id.preload_moment_icon).setVisibility(View.VISIBLE);
        streamTask = new OZMomentStreamTask(position);
        streamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, moment.getVideo().getLinks().getStreamUrl());
    }

    private void playInCard(View box, String url) {
        final VideoView video = (VideoView) box.findViewById(R.id.preview_video);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer = player;
                applyVolume();
            }
        });
        // A clip that cannot play puts the card back to its preview, without the system dialog.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                stopCurrentMoment(true, true);
                return true;
            }
        });
        video.setVisibility(View.VISIBLE);
        video.setVideoURI(Uri.parse(url));
        video.start();

        box.findViewById(R.id.preview_image).setVisibility(View.GONE);
        box.findViewById(R.id.play_moment).setVisibility(View.GONE);
        box.findViewById(R.id.preload_moment_icon).setVisibility(View.GONE);
        box.findViewById(R.id.moment_countdown_box).setVisibility(View.VISIBLE);
        box.findViewById(R.id.volume_button_box).setVisibility(View.VISIBLE);
        showVolumeIcon(box);

        secondsLeft = (int) (currentMoment.getDuration() / 1000);
        handler.post(countdown);
    }

    private void showPreview(View box) {
        box.findViewById(R.id.preview_video).setVisibility(View.GONE);
        box.findViewById(R.id.preview_image).setVisibility(View.VISIBLE);
        box.findViewById(R.id.play_moment).setVisibility(View.VISIBLE);
        box.findViewById(R.id.preload_moment_icon).setVisibility(View.GONE);
        box.findViewById(R.id.moment_countdown_box).setVisibility(View.GONE);
        box.findViewById(R.id.volume_button_box).setVisibility(View.GONE);
    }

    private void showVolumeIcon(View box) {
        ((ImageView) box.findViewById(R.id.volume_button_icon)).setImageResource(muted
                ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private int headerCount() {
        return (listView instanceof ListView) ? ((ListView) listView).getHeaderViewsCount() : firstVideoViewIndex;
    }

    /**
     * The fragment's view holds the list whichever view the subclass was given.
     */
    private View rowsRoot() {
        return (fragment != null && fragment.getView() != null) ? fragment.getView() : listView;
    }

    private View findCardBox(int listPosition) {
        if (listPosition < 0) {
            return null;
        }
        return findCardBox(rowsRoot(), listPosition - firstVideoViewIndex);
    }

    private static View findCardBox(View view, int position) {
        if (view.getId() == R.id.card_box && Integer.valueOf(position).equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findCardBox(group.getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectPositions(View view, ArrayList<Integer> positions) {
        if (view.getId() == R.id.card_box && view.getTag() instanceof Integer) {
            positions.add((Integer) view.getTag());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectPositions(group.getChildAt(i), positions);
            }
        }
    }

    /**
     * Asks the server for the playable address of the moment's video.
     */
    private class OZMomentStreamTask extends AsyncTask<String, Void, String> {
        private int position;

        OZMomentStreamTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... urls) {
            StreamUrl streamUrl = OZAPI2.getStreamUrlUsingUrl(urls[0]);
            return (streamUrl == null) ? null : streamUrl.getUrl();
        }

        @Override
        protected void onPostExecute(String url) {
            View box = findCardBox(position);
            if (position != currentPosition || box == null) {
                return;
            }
            if (url == null || url.isEmpty()) {
                stopCurrentMoment(true, true);
            } else {
                playInCard(box, url);
            }
        }
    }
}
