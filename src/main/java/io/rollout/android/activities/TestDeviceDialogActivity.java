package io.rollout.android.activities;

import android.app.Activity;

/**
 * The screen whose dialog buttons use the no-op click listeners.
 */
public class TestDeviceDialogActivity extends Activity {
}
