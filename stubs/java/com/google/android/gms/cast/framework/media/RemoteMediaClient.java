// Stand-in for the Cast framework's RemoteMediaClient: the media player of the stand-in Cast
// device (see CastSession). It plays nothing; it keeps the media it was told to load and, as a
// device does once it has taken a load, reports a status update to its listeners on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    /** Told of the device's media status. */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;

    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onStatusUpdated();
                }
            }
        });
    }

    /** The media last loaded on the device, or null. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
