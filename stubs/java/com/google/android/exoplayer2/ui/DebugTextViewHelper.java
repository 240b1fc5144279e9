// Stand-in for ExoPlayer's ui.DebugTextViewHelper, which the served ExoPlayer releases hold as
// util.DebugTextViewHelper: this is that class under the old name.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class DebugTextViewHelper extends com.google.android.exoplayer2.util.DebugTextViewHelper {

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        super(player, textView);
    }
}
