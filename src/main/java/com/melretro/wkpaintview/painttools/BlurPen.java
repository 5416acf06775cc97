/*
 * Pen variant whose strokes get a normal blur mask of radius 8, which softens their edges.
 */
package com.melretro.wkpaintview.painttools;

import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;

public class BlurPen extends PaintTool {

    private MaskFilter blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

    public BlurPen(PenProp prop) {
        super(prop);
        paint.setMaskFilter(blurFilter);
    }
}
