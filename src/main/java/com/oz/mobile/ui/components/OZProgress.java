package com.oz.mobile.ui.components;

import com.oz.eon.R;

import java.util.Date;

public class OZProgress {

	/**
	 * Calculate the progress in percent and returns it as an integer
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public int calculateProgress(Date start, Date end) {
		final long dateStart = start.getTime();
		final long dateEnd = end.getTime();
		final long dateNow = new Date().getTime();

		final float numerator = dateNow - dateStart;
		final float denominator = dateEnd - dateStart;

		// Float division, truncated and not clamped. Start 0, end 200, now 50 gives 25; before
		// start it is negative, after end above 100.
		return (int) (numerator / denominator * 100);
	}

	/**
	 * 
	 * @param progressInPrecent
	 * @return drawable resource id, or 0 when there is no progress
	 */
	public int getImage(int progressInPrecent) {
		// Bands: 97+ full, 62–96 three-quarters, 37–61 half, 1–36 quarter, 0 or below none.
		if (progressInPrecent >= 97) {
			return R.drawable.ic_progress_100;
		} else if (progressInPrecent >= 62) {
			return R.drawable.ic_progress_75;
		} else if (progressInPrecent >= 37) {
			return R.drawable.ic_progress_50;
		} else if (progressInPrecent > 0) {
			return R.drawable.ic_progress_25;
		} else {
			return 0;
		}
	}

}
