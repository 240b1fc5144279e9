// Stand-in for com.warnyul.android.widget.FastVideoView (fast-video-view, served by no registry),
// a TextureView-based video view. The app only finds it in a layout and tags it, so this is a
// plain TextureView with the layout constructors.
package com.warnyul.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class FastVideoView extends TextureView {

    public FastVideoView(Context context) {
        super(context);
    }

    public FastVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
