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
		// Always reports 720 x 720 px, whatever the parent's specs or the video size.
		setMeasuredDimension(720, 720);
	}
	
	  /**
	   * Stores the size, fixes the surface buffer to it, then requests a new layout and a redraw.
	   */
	  public void setVideoSize(int width, int height) {
	      mVideoWidth = width;
	      mVideoHeight = height;
	      getHolder().setFixedSize(width, height);
	      requestLayout();
	      invalidate();
	  }
}
