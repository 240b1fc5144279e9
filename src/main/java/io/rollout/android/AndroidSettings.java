/*
 * Reads the SDK key and environment from the application's manifest meta-data once, at
 * construction, and afterwards only returns them. The writable cache path is the app's private
 * files directory.
 */
package io.rollout.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.rollout.client.Environment;
import io.rollout.client.Settings;

public class AndroidSettings implements Settings {
    private String apiKey;
    private Context context;

    private Environment environment;

    public AndroidSettings(Context context) {
        this.context = context;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            ApplicationInfo info;
            info = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // An application with no meta-data at all has a null bundle: no key, no environment.
            Bundle metaData = info.metaData != null ? info.metaData : Bundle.EMPTY;
            apiKey = metaData.getString("rox.apiKey");
            String envName = metaData.getString("rox.environment");
            // A missing environment name defaults to PRODUCTION. An unrecognised name makes
            // Enum.valueOf throw IllegalArgumentException, which the catch below does not handle.
            environment = envName == null ? Environment.PRODUCTION : Environment.valueOf(envName);
            // LOCAL is mapped to ANDROID_LOCAL, so callers never receive plain LOCAL from this
            // class.
            if (environment == Environment.LOCAL) {
                environment = Environment.ANDROID_LOCAL;
            }
        } catch (final PackageManager.NameNotFoundException ignore) {
        }
    }

    public Environment getRolloutEnvironment() {
        return environment;
    }

    public String getRoxKey() {
        return apiKey;
    }

    public String getWritableCachePath() {
        return context.getFilesDir().getAbsolutePath();
    }
}
