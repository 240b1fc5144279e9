// Stand-in for com.warnyul.android.widget.FastVideoView (fast-video-view, served by no registry),
// a video view with VideoView's API. The moment card's preview_video is read both as a VideoView
// (OZHomeListAdapter, OZMomentAutoplayAdapter) and as a FastVideoView (OZMomentListAdapter), so
// this stand-in is a plain VideoView with the layout constructors.
package com.warnyul.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FastVideoView extends VideoView {

    public FastVideoView(Context context) {
        super(context);
    }

    public FastVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
