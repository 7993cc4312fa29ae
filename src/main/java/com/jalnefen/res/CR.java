/*
 * Holds the drawable ids of the numbered step pictures in order, so index 0 is the first step and
 * index 17 the eighteenth.
 */
package com.jalnefen.res;

import com.jalnefen.R;

public class CR {

	/** The step-number pictures, in order. */
	public static final int[] SERIAL_NUMBER = { R.drawable.qxh01, R.drawable.qxh02,
			R.drawable.qxh03, R.drawable.qxh04, R.drawable.qxh05, R.drawable.qxh06,
			R.drawable.qxh07, R.drawable.qxh08, R.drawable.qxh09, R.drawable.qxh10,
			R.drawable.qxh11, R.drawable.qxh12, R.drawable.qxh13, R.drawable.qxh14,
			R.drawable.qxh15, R.drawable.qxh16, R.drawable.qxh17, R.drawable.qxh18 };
}
