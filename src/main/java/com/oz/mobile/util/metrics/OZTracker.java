/*
 * Central place for sending analytics events. The static methods build string-keyed maps and pass
 * them to Intercom's logEvent, so the Intercom client must be set up before any of them is called.
 * Instances hold a Context and a User for private lookups of the app version and the network type.
 */
package com.oz.mobile.util.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.mobile.ui.OZBaseActivity;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

/*
 Central access point for tracking events
 */
public class OZTracker extends OZBaseActivity{
    private static Map<String, Object> globalProperties = new HashMap<String, Object>();
    Context context;
    User user;


    public OZTracker(Context context, User user) {
        this.user = user;
        this.context = context;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getAppVersion() {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the active network's type name, such as WIFI or MOBILE.
     */
    private String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo().getTypeName();
    }

    /**
     * Logs a loading error under "Screen" and "Error" keys.
     */
    public static void trackLoadingError(String screen, String error) {
        HashMap<String,Object> eventData = new HashMap<String,Object>();
        eventData.put("Screen",screen);
        eventData.put("Error",error);
        Intercom.client().logEvent("[ANDROID] Loading Error",eventData);
    }

    /**
     * Sends an event of the tracker events (moments, videos) with the data they collected.
     */
    public static void track(String eventName, Map<String, Object> eventData) {
        Intercom.client().logEvent(eventName, eventData);
    }

    /**
     * The video must not be null. The channel is optional; without it, "Channel ID" is simply left
     * out.
     */
    public static void trackPlayBackError(Video video, Channel channel) {
        HashMap<String,Object> eventData = new HashMap<String,Object>();
        eventData.put("Video title",video.getTitle());
        eventData.put("Video ID",video.getId());
        if(channel != null) {
            eventData.put("Channel ID", channel.getId());
        }
        Intercom.client().logEvent("[ANDROID] Playback Error",eventData);
    }
}
