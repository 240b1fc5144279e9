/*
 * Draws one filled drawable that slides across the view as the attached ViewPager scrolls.
 * setViewPager makes the indicator the pager's page-change listener. Other code that wants those
 * callbacks therefore registers through setOnPageChangeListener here, and each callback is
 * forwarded to it.
 */
package com.oz.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.oz.eon.R;

public class OZPageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private Drawable filledIndicator;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float pageOffset;

	public OZPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		filledIndicator = getResources().getDrawable(R.drawable.page_indicator_filled);
	}

	/**
	 * Splits the width into itemCount slots and fills one slot, shifted by the scroll fraction.
	 * For example, width 400 and 4 items give 100 per slot, and page 1 at offset 0.5 gives bounds
	 * 150 to 250. Integer division leaves any remainder unfilled at the right: 403 also gives 100
	 * per slot.
	 */
	private void calculateFilledIndicatorBounds(int itemCount)
	{
		int width = getMeasuredWidth();
		int itemWidth = width / itemCount;

		int leftBound = (int) ((currentPage + pageOffset) * itemWidth);
		int rightBound = leftBound + itemWidth;
		int height = getMeasuredHeight();

		filledIndicator.setBounds(leftBound, 0, rightBound, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Nothing is drawn before a pager is set or when the adapter has no pages; the zero check
		// also prevents division by zero.
		if (viewPager == null)
			return;

		int itemCount = viewPager.getAdapter().getCount();

		if (itemCount == 0)
			return;

		calculateFilledIndicatorBounds(itemCount);

		filledIndicator.draw(canvas);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Storing the position and offset, then invalidating, redraws the indicator on every
		// scroll step.
		currentPage = position;
		pageOffset = positionOffset;
		this.invalidate();

		if (listener != null)
		{
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.listener = listener;
	}

	public void setViewPager(ViewPager viewPager)
	{
		// Throws if the pager has no adapter, because onDraw reads its count. The pager's
		// setOnPageChangeListener replaces any listener it had before.
		if (viewPager.getAdapter() == null)
		{
			throw new IllegalStateException("ViewPager does not have adapter instance");
		}

		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (listener != null)
		{
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		if (listener != null)
		{
			listener.onPageSelected(position);
		}
	}

}
