/*
 * Keeps a live HLS playlist current from a background thread. Every 5000 ms it re-parses the
 * playlist at the URI of the object passed to the constructor, then hands the result to that
 * object's copy method inside a synchronized block, so callers keep one shared playlist object.
 * Each fetch is timed and posted to the app event bus, with lock ON/OFF events around the update.
 * An exception ends only that cycle, while an interrupt ends the thread.
 */
package com.oz.mobile.player;

import com.oz.hlsparser.OZHLSParser;
import com.oz.hlsparser.OZHLSPlaylist;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZSystemInfoEvent;

import java.io.IOException;
import java.util.Date;

public class OZPlayListFetchThread extends Thread {
  private final Object playlistLock = new Object();
  private OZHLSPlaylist freshPlaylist;

  public OZPlayListFetchThread(OZHLSPlaylist freshPlaylist) {
    this.freshPlaylist = freshPlaylist;
  }

  private static final String TAG = OZPlayListFetchThread.class.getSimpleName();

  private static final int SLEEPTIME_LIVE_PLAYLIST = 5000;

  /**
   * Read at the loop head and again right after each sleep, so setting it during a sleep stops the
   * thread without another fetch; volatile makes a write from another thread visible here.
   */
  public volatile boolean kill = false;

  public OZHLSPlaylist getHLSPlaylist() throws IOException {
    long startTime = System.currentTimeMillis();
    OZHLSPlaylist playlist = OZHLSParser.parsePlaylist(freshPlaylist.getUri());
    long playlistFetchTime = System.currentTimeMillis() - startTime;

    // A fetch slower than 3000 ms posts an extra warning event before the regular timing event, so
    // a slow fetch yields two events.
    if (playlistFetchTime > 3000) {
      OZApp.get().getEventBus().post(new OZSystemInfoEvent("Playlist response time exceeded limit. ",
          playlistFetchTime + " ms. " + new Date().toString()));
      String error =
          String.format("Playlist response time exceed limit %1$s ms.", playlistFetchTime);
    }
    OZApp
        .get()
        .getEventBus()
        .post(new OZSystemInfoEvent("Get playlist", playlistFetchTime + " ms. - "
            + new Date().toString()));
    return playlist;
  }


  @Override
  public void run() {
    try {
      while (!kill) {
        sleep(SLEEPTIME_LIVE_PLAYLIST);
        if (kill) {
          return;
        }
        try {
          OZApp.get().getEventBus().post(new OZSystemInfoEvent("Playlist lock", "ON"));
          synchronized (playlistLock) {
            freshPlaylist.copy(getHLSPlaylist());
          }
          OZApp.get().getEventBus().post(new OZSystemInfoEvent("Playlist lock", "OFF"));
        } catch (Exception e) {
          // A failed fetch is retried on the next cycle.
        }
      }
    } catch (InterruptedException ex) {
      // Interrupted while sleeping: stop fetching.
    } catch (Exception ex) {
    }
  }
}
