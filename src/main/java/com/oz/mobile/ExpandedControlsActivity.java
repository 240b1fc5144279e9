package com.oz.mobile;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The full-screen Cast controller the player opens once the cast device reports the loaded media.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
    private static final String TAG = ExpandedControlsActivity.class.getSimpleName();
}
