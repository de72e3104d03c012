/*
 * An ImageView whose drawable is set by setWheelImage and whose turn builds up through
 * rotateWheel.
 */
package com.mivilor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The maala's wheel: an image of the beads that turns on by a bead for each count.
 * */
public class WheelMenu extends ImageView {

	private int divCount;

	public WheelMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWheelImage(int drawable) {
		setImageResource(drawable);
	}

	public void setDivCount(int divCount) {
		this.divCount = divCount;
	}

	/**
	 * Turns the wheel on by the given degrees.
	 * */
	public void rotateWheel(float degrees) {
		// Adds to the current angle rather than setting it: 350 then 15 gives 365. The view turns
		// about its pivot, which is its centre by default.
		setRotation(getRotation() + degrees);
	}
}
