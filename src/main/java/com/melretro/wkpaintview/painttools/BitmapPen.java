/*
 * Unchanged PressurePen: with no texture set, it stamps pressure-sized circle dabs.
 */
package com.melretro.wkpaintview.painttools;

import android.content.Context;

public class BitmapPen extends PressurePen {

	public BitmapPen(Context context, PenProp penProp) {
		super(context, penProp);
	}

}
