package io.rollout.logging;

import android.util.Log;

/**
 * The SDK's logger. Implementations decide the level; messages are written to logcat only at the
 * debug level, errors always.
 */
public interface Logger {
    String TAG = "FeatureFlags";

    boolean isDebugLevel();

    default void log(String message) {
        if (isDebugLevel()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    default void logDebug(String message) {
        if (isDebugLevel()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    default void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
