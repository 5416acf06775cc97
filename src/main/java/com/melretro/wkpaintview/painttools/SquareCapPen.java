/*
 * Pen whose paint ends its strokes with square caps, which reach past the endpoints.
 */
package com.melretro.wkpaintview.painttools;

import android.graphics.Paint;

public class SquareCapPen extends PaintTool {

    public SquareCapPen(PenProp prop) {
        super(prop);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}
