/*
 * Translucent pen: alpha 150 of 255, with square stroke caps.
 */
package com.melretro.wkpaintview.painttools;

import android.graphics.Paint;

public class HighlighterPen extends PaintTool {

    public HighlighterPen( PenProp prop) {
        super(prop);
        paint.setAlpha(150);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}
