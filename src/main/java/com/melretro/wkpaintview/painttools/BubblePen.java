/*
 * PressurePen that stamps the bubble texture every 50 scaled path units, ignoring whatever texture
 * path is passed to setFilterBitmapRes.
 */
package com.melretro.wkpaintview.painttools;

import android.content.Context;

public class BubblePen extends PressurePen {

	public BubblePen(Context context, PenProp penProp) {
		super(context, penProp);
		initBubblePen(); 
	}

	private void initBubblePen() {
		super.setSpacing(50);
	}

	@Override
	public void setFilterBitmapRes(String bitmapRes) {  
		// PressurePen's constructor calls this before loading, so the fixed path is what gets
		// loaded.
		super.bitmapRes="/assets/texcolor_bubble.png";
	}

	@Override
	public void setFilterBitmapRes(int resId) {
		
	} 

}
