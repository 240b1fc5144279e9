/*
 * Collects app, device, screen and locale facts from the Android Context and Build into one string
 * map, keyed by PropertyType names and AndroidProperty names, and exposes it through the
 * DeviceProperties interface. The constructor fills the map once. getQueryStringParts and
 * getQueryStringPartsForCacheURL refill it before returning, so platform, locale and screen size
 * are read again on each of those calls. The API, distinct id and lib version getters only read
 * what the last fill stored. getAllProperties and getQueryStringParts hand out the live field, so
 * later refills show through to earlier callers.
 */
package io.rollout.android.reporting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.oz.eon.R;

import io.rollout.android.client.RoxOptions;
import io.rollout.reporting.DeviceProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AndroidDeviceProperties implements DeviceProperties {
    private final RoxOptions options;
    private String rolloutKey;
    private Context context;

    /**
     * Every fill writes the same keys with put, so a refill overwrites entries instead of adding
     * new ones.
     */
    private Map<String, String> properties;

    public AndroidDeviceProperties(String roxKey, Context context, RoxOptions options) {
        this.context = context;
        this.rolloutKey = roxKey;
        this.options = options;
        this.properties = new HashMap<>();
        // Must run after the three fields above are assigned, because the fill reads context,
        // rolloutKey and options.
        populateProperties();
    }

    @Override
    public Map<String, String> getAllProperties() {
        return properties;
    }

    @Override
    public String getApiVersion() {
        return properties.get(PropertyType.API.toString());
    }

    @Override
    public String getDistinctId() {
        return properties.get(PropertyType.DISTINCT_ID.toString());
    }

    @Override
    public String getLibVersion() {
        return properties.get(PropertyType.LIB.toString());
    }

    @Override
    public Map<String, String> getQueryStringParts() {
        // Re-reads every property before returning it, for example the language after the user
        // changes the system locale.
        populateProperties();
        return properties;
    }

    @Override
    public Map<String, String> getQueryStringPartsForCacheURL() {
        populateProperties();
        // The cache URL query gets a fresh one-entry map holding only the distinct id. The value
        // is whatever ANDROID_ID returned in the fill just done.
        Map<String, String> returnValue = new HashMap<>();
        returnValue.put(
                PropertyType.DISTINCT_ID.toString(),
                properties.get(PropertyType.DISTINCT_ID.toString()));

        return returnValue;
    }

    @Override
    public String getRolloutKey() {
        return rolloutKey;
    }

    /**
     * Key names for Android-only facts. toString returns the wire name, for example SCREEN_HEIGHT
     * gives "screen_height".
     */
    public enum AndroidProperty {
        MANUFACTURER("manufacturer"),
        OS_VER("os_version"),
        MODEL("model"),
        DEVICE_NAME("device_name"),
        SCREEN_HEIGHT("screen_height"),
        SCREEN_WIDTH("screen_width"),
        LANG("language"),
        COUNTRY("country");
        private final String value;

        AndroidProperty(String value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            return value;
        }
    }

    private void populateProperties() {
        // A platform set in the options wins. Otherwise the value is "Android".
        properties.put(PropertyType.PLATFORM.toString(), options.getPlatform() != null ? options.getPlatform() : "Android");

        String appRelease;
        try {
            appRelease = "";
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is stored as an empty string, so APP_RELEASE is never null.
            if (packageInfo.versionName != null) {
                appRelease = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve. If it does not, the failure is rethrown
            // unchecked, and when this happens in the constructor no instance is created.
            throw new RuntimeException("Rox: could not get version name", e);
        }

        properties.put(PropertyType.APP_RELEASE.toString(), appRelease);
        properties.put(PropertyType.APP_KEY.toString(), rolloutKey);
        properties.put(PropertyType.LANG.toString(), Locale.getDefault().getLanguage());

        // The secure ANDROID_ID setting is used as the distinct id that identifies this device in
        // queries.
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        properties.put(PropertyType.DISTINCT_ID.toString(), id);

        DisplayMetrics metrics = new DisplayMetrics();
        // Reads pixel sizes of the default display into metrics. For example, heightPixels 1920 is
        // stored as the string "1920".
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        properties.put(AndroidProperty.SCREEN_HEIGHT.toString(), Integer.toString(metrics.heightPixels));
        properties.put(AndroidProperty.SCREEN_WIDTH.toString(), Integer.toString(metrics.widthPixels));

        properties.put(AndroidProperty.MANUFACTURER.toString(), Build.MANUFACTURER);

        properties.put(AndroidProperty.MODEL.toString(), Build.MODEL);
        // The device_name key holds Build.PRODUCT.
        properties.put(AndroidProperty.DEVICE_NAME.toString(), Build.PRODUCT);

        properties.put(AndroidProperty.COUNTRY.toString(), Locale.getDefault().getCountry());

        properties.put(AndroidProperty.OS_VER.toString(), Build.VERSION.RELEASE);

        properties.put(PropertyType.LIB.toString(), "4.1.0");
        // The API version comes from a string resource, not from code.
        properties.put(PropertyType.API.toString(), context.getResources().getString(R.string.rollout_api_version));
    }
}
