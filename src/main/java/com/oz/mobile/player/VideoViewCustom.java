/*
 * A VideoView that measures to exactly the size last given to setDimensions and ignores the
 * parent's measure specs; it measures 0 by 0 until then.
 */
package com.oz.mobile.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

	private int mForceWidth = 0;
	private int mForceHeight = 0;

	public VideoViewCustom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoViewCustom(Context context) {
		super(context);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mForceWidth, mForceHeight);
	}

	/**
	 * This only stores the size, which takes effect at the next measure pass.
	 */
	public void setDimensions(int w, int h) {
		this.mForceHeight = h;
		this.mForceWidth = w;
	}
}
