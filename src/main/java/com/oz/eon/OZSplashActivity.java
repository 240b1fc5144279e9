package com.oz.eon;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows the app's name while it decides where the user starts.
 */
public class OZSplashActivity extends AppCompatActivity {

    private static final String TAG = "OZSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
