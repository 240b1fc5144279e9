/*
 * Process-wide wrapper, created on first initialize, around a private SharedPreferences file that
 * stores the access token, user email and low-data-mode flag. initialize must be called with a
 * context before get, or get throws IllegalStateException. Once the instance exists, later
 * initialize calls are ignored.
 */
package com.oz.mobile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Silences the lint warning about commit(), which the token and email setters use to write
 * synchronously.
 */
@SuppressLint("ApplySharedPref")
public class Prefs {

    private static Prefs sUniqueInstance = null;
    private final static String PREF_NAME = "com.oz.eon.taekwondo_prefs";
    private static String TAG = "Prefs";
    private SharedPreferences prefs;

    private Prefs(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void initialize(Context applicationContext) {
        if (applicationContext == null) throw new NullPointerException("Provided application context is null");
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (sUniqueInstance == null) {
            synchronized (Prefs.class) {
                if (sUniqueInstance == null) sUniqueInstance = new Prefs(applicationContext);
            }
        }
    }

    public static Prefs get() {
        if (sUniqueInstance == null) {
            throw new IllegalStateException("Prefs is not initialized, call initialize (applicationContext) method first");
        }

        return sUniqueInstance;
    }

    /**
     * Cached copy of the token: it is read from storage on first access and kept in step by
     * setAccessToken. A stored null is read again on each call.
     */
    private String mAccessToken = null;

    public String getAccessToken() {
        if (mAccessToken == null) {
            mAccessToken = prefs.getString("ACCESS_TOKEN", null);
        }

        return mAccessToken;
    }

    public String getUserEmail() {
        return prefs.getString("EMAIL", null);
    }

    public boolean isLowDataMode() {
        return prefs.getBoolean("LOW_DATA_MODE", false);
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        // commit writes synchronously, so the token is stored before the caller continues.
        // setIsLowDataMode uses the asynchronous apply instead.
        prefs.edit().putString("ACCESS_TOKEN", accessToken).commit();
    }

    public void setIsLowDataMode(boolean lowdataMode) {
        prefs.edit().putBoolean("LOW_DATA_MODE", lowdataMode).apply();
    }

    public void setUserEmail(String email) {
        prefs.edit().putString("EMAIL", email).commit();
    }
}
