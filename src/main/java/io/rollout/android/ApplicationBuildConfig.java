/*
 * Reflectively reads the static field ROX_EMBEDDED_CONFIGURATION from the class named by the app
 * package plus ".BuildConfig", then decodes that field's Base64 text into bytes.
 */
package io.rollout.android;

import android.content.Context;
import android.util.Base64;

import io.rollout.logging.Logging;

import java.lang.reflect.Field;

public class ApplicationBuildConfig {
    private byte[] embeddedConfiguration;

    private Context context;

    public ApplicationBuildConfig(Context context) {
        this.context = context;
        Object configBase64 = null;
        try {
            Class<?> clazz = Class.forName(this.context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField("ROX_EMBEDDED_CONFIGURATION");
            configBase64 = field.get(null);
        } catch (Exception e) {
            // The result is not used; no embedded configuration is available
            ((AndroidLogger) Logging.getLogger()).isDebugLevel();
        }
        // The result is null when the lookup failed or the field is not a String. Malformed Base64
        // makes Base64.decode throw IllegalArgumentException.
        embeddedConfiguration = configBase64 != null && configBase64 instanceof String ? Base64.decode((String) configBase64, Base64.DEFAULT) : null;
    }

    public byte[] getEmbeddedConfiguration() {
        return embeddedConfiguration;
    }
}
