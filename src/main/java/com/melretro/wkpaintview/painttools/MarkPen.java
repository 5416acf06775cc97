/*
 * PressurePen with the mark texture path and spacing 2; drawSegments draws MarkPen dabs as
 * unrotated rectangles, with alpha set per dab.
 */
package com.melretro.wkpaintview.painttools;

import android.content.Context;

public class MarkPen extends PressurePen {
	public MarkPen(Context context, PenProp penProp) {
		super(context, penProp);
		initMarkPen();
	}

	private void initMarkPen() {
		super.setSpacing(2);
		
		// drawSegments resets strokePaint's alpha for each dab, so this value applies only until
		// the first dab.
		super.setAlpha(60);
	}

	@Override
	public void setFilterBitmapRes(String bitmapRes) {  
		super.bitmapRes="/assets/texshape_mark.png";
	}

	@Override
	public void setFilterBitmapRes(int resId) {
		
	} 
}
