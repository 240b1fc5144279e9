package com.oz.eon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZForceUpdateActivity;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.ui.OZMaintenanceActivity;
import com.oz.mobile.ui.OZNotAvailableActivity;
import com.oz.mobile.ui.OZPortalActivity;
import com.oz.mobile.ui.OZPromotionActivity;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;

import org.json.JSONObject;

/**
 * The launcher: shows the app's name while it decides where the user starts. It loads the stored
 * token, asks the server for the app's state (too old, under maintenance, not available to this
 * user, a promotion) and opens the matching screen, else the signed-in user's channel, else the
 * portal where anyone can browse, log in or sign up.
 */
public class OZSplashActivity extends AppCompatActivity {

    private static final String TAG = "OZSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        OZDataSingleton2.getInstance().setAccessToken(Prefs.get().getAccessToken());
        if (OZNetworkMonitor.isConnected(this)) {
            new OZStartTask().execute();
        } else {
            Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            route(null, null, null);
        }
    }

    private int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether the server's state keeps the user out of the app.
     */
    private static boolean isBlocked(JSONObject state) {
        return state != null && (state.optBoolean("forceUpdate") || state.optBoolean("maintenance")
                || !state.optBoolean("available", true));
    }

    /**
     * All of the app's start routing. state is the server's answer (null when it gave none).
     */
    private void route(JSONObject state, User user, Channel channel) {
        Intent intent;
        if (state != null && state.optBoolean("forceUpdate")) {
            intent = new Intent(this, OZForceUpdateActivity.class);
        } else if (state != null && state.optBoolean("maintenance")) {
            intent = new Intent(this, OZMaintenanceActivity.class);
        } else if (state != null && !state.optBoolean("available", true)) {
            intent = new Intent(this, OZNotAvailableActivity.class);
        } else if (user == null) {
            intent = new Intent(this, OZPortalActivity.class);
        } else if (channel != null) {
            intent = new Intent(this, OZChannelActivity.class);
            intent.putExtra("CHANNEL", channel);
        } else {
            // A signed-in user with no channel to choose gets the main screen; not a new sign-up.
            intent = new Intent(this, OZMainActivity.class);
            intent.putExtra("registration_initiate", false);
        }

        if (!isBlocked(state) && state != null && state.optBoolean("promotion")) {
            // The promotion shows over the first screen, which "got it" returns to.
            startActivities(new Intent[]{intent, new Intent(this, OZPromotionActivity.class)});
        } else {
            startActivity(intent);
        }
        finish();
    }

    /**
     * Off the main thread: the app's state, then, with a stored token, the user and the channel
     * to open. A token the server no longer accepts is forgotten.
     */
    private class OZStartTask extends AsyncTask<Void, Void, Boolean> {

        private JSONObject state;
        private User user;
        private Channel channel;

        @Override
        protected Boolean doInBackground(Void... params) {
            state = OZAPI2.getAppStatus(versionCode());
            if (isBlocked(state)) {
                return true;
            }
            String token = OZDataSingleton2.getInstance().getAccessToken();
            if (token == null || token.isEmpty()) {
                return true;
            }
            OZAPI2.authenticateUser();
            user = OZDataSingleton2.getInstance().getUser();
            if (user == null) {
                Prefs.get().setAccessToken(null);
                OZDataSingleton2.getInstance().clearData();
                return true;
            }
            OZDataSingleton2.getInstance().setIsAnonymous(false);
            String channelId = OZUtils.decideCurrentChannel(user.getChannels(), user.getLastVisitedChannelId(), OZSplashActivity.this);
            if (channelId != null && !channelId.isEmpty()) {
                channel = OZAPI2.getChannelById(channelId);
                if (channel != null) {
                    OZDataSingleton2.getInstance().setChannel(channel);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            route(state, user, channel);
        }
    }
}
