/*
 * Draws a straight line from the first touch point to the last, using the points that super.draw
 * refreshes from the host.
 */
package com.melretro.wkpaintview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.melretro.wkpaintview.interfaces.Shapable;

public class LineShape extends BaseShape {

    public LineShape(Shapable shapable){
        super(shapable);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawLine(startX, startY, endX, endY, paint);

    }

    @Override
    public String toString() {
        return " line";
    }
}
