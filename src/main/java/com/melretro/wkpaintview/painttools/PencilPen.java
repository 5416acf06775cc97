/*
 * PressurePen stamping the pencil texture every 3 scaled units with stroke alpha 200; drawSegments
 * turns each PencilPen dab by a position-derived angle.
 */
package com.melretro.wkpaintview.painttools;

import android.content.Context;

public class PencilPen extends PressurePen {
	
	public PencilPen(Context context, PenProp penProp) {
		super(context, penProp);
		initPencilPen();
	}

	private void initPencilPen() {
		super.setSpacing(3);
		
		super.setAlpha(200);
	}

	@Override
	public void setFilterBitmapRes(String bitmapRes) {  
		super.bitmapRes="/assets/brush_pencil.png";
	}

	@Override
	public void setFilterBitmapRes(int resId) {
		
	} 
}
