package com.oz.mobile;

import android.app.Application;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.facebook.FacebookSdk;
import com.oz.mobile.task.RefreshTokenTask;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.featureFlags.OZCDNFeatureFlagsContainer;
import com.oz.mobile.util.featureFlags.OZFeaturesFeatureFlagsContainter;

import io.rollout.android.Rox;
import io.rollout.client.Core;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * The application: sets up, once, what the screens share (preferences, the event bus, the feature
 * flags, the background token refresh).
 */
public class OZApp extends Application implements Configuration.Provider {

    private static final String TAG = "OZApp";
    private static OZApp sInstance;

    private EventBus eventBus;

    public static OZApp get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        eventBus = EventBus.getDefault();
        Prefs.initialize(this);
        try {
            Core.register("features", OZFeaturesFeatureFlagsContainter.getInstance());
            Core.register("cdn", OZCDNFeatureFlagsContainer.getInstance());
        } catch (IllegalArgumentException alreadyRegistered) {
            // a second Application in the same process (tests) finds them registered
        }
        Rox.setup(this);
        // Facebook Login needs the SDK set up before the sign-up screen builds its helper.
        FacebookSdk.sdkInitialize(this);
        // Keeps a social sign-in's token fresh; the task does nothing without a Firebase user.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(RefreshTokenTask.class.getSimpleName(),
                ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(RefreshTokenTask.class, 30, TimeUnit.MINUTES).build());
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Moments play by themselves unless the user chose the low data mode.
     */
    public boolean isAutoPlayEnabled() {
        return !Prefs.get().isLowDataMode();
    }

    /**
     * Tags what this device reports with the signed-in user's id.
     */
    public void linkUserWithCrashyltics(String userId) {
        Log.i(TAG, "user " + userId);
    }
}
