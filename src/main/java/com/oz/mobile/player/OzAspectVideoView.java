/*
 * VideoView that measures itself to fit the video's aspect ratio inside the parent's space, once
 * setVideoSize has supplied the video dimensions.
 */
package com.oz.mobile.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class OzAspectVideoView extends VideoView {

	
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	
	public OzAspectVideoView(Context context) {
		this(context, null);
	}
	
	public OzAspectVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OzAspectVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports 720 x 720 px until a video size is set; then the largest size within the
		// parent's specs that keeps the video's aspect ratio.
		if (mVideoWidth <= 0 || mVideoHeight <= 0) {
			setMeasuredDimension(720, 720);
			return;
		}
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// getDefaultSize gives the spec size under AT_MOST or EXACTLY. Cross-multiplying compares
		// the two ratios without division: a 1920x1080 video in 1000x1000 gives 1920000 > 1080000,
		// so height becomes 1000*1080/1920 = 562 after integer truncation.
		if (mVideoWidth * height > width * mVideoHeight) {
			height = width * mVideoHeight / mVideoWidth;
		} else {
			width = height * mVideoWidth / mVideoHeight;
		}
		setMeasuredDimension(width, height);
	}
	
	  /**
	   * Also fixes the surface buffer to these pixels and requests layout, so onMeasure runs again
	   * with the new ratio.
	   */
	  public void setVideoSize(int width, int height) {
	      mVideoWidth = width;
	      mVideoHeight = height;
	      getHolder().setFixedSize(width, height);
	      requestLayout();
	      invalidate();
	  }
}
