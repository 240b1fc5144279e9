package com.oz.mobile.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oz.mobile.analytics.events.OZAnalyticsEvent;

import java.util.Map;

/**
 * Entry point for the app's analytics events: each logged event is handed to Firebase Analytics
 * under its name, with its properties as string parameters.
 */
public class OZAnalytics {
    private static final String TAG = OZAnalytics.class.getSimpleName();

    private FirebaseAnalytics firebaseAnalytics;

    private OZAnalytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static OZAnalytics with(Context context) {
        return new OZAnalytics(context);
    }

    public void log(OZAnalyticsEvent event) {
        Bundle params = new Bundle();
        for (Map.Entry<String, String> property : event.getProperties().entrySet()) {
            params.putString(property.getKey(), property.getValue());
        }
        firebaseAnalytics.logEvent(event.getName(), params);
    }
}
