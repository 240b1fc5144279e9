/*
 * Mutable holder for the player's current segment index and float position; both are zero until
 * set, since only the default constructor exists.
 */
package com.oz.mobile.event;

public class OZPlayerProgressEvent {
	private int currentSegment;
	private float position;

	public int getCurrentSegment() {
		return currentSegment;
	}

	public float getPosition() {
		return position;
	}

	public void setCurrentSegment(int currentSegment) {
		this.currentSegment = currentSegment;
	}

	public void setPosition(float position) {
		this.position = position;
	}
}
