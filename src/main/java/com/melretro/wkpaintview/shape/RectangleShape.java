/*
 * Draws an axis-aligned rectangle with the first and last touch points as opposite corners;
 * toRectF orders them, so dragging in any direction gives the same box.
 */
package com.melretro.wkpaintview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melretro.wkpaintview.interfaces.Shapable;

public class RectangleShape extends BaseShape {

    public RectangleShape(Shapable shapable){
        super(shapable);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        RectF rect = this.toRectF(startX, startY, endX, endY);
        canvas.drawRect(rect, paint);
    }

    @Override
    public String toString() {
        return "rectangle";
    }
}
