/*
 * Plain curve tool whose paint alpha is fixed at 150.
 */
package com.melretro.wkpaintview.painttools;

public class HighlighterTool extends PaintTool {

	public HighlighterTool(PenProp penProp) {
		super(penProp);
		paint.setAlpha(150);
	}

}
