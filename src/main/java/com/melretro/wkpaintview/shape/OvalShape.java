/*
 * Draws an oval inside the rectangle spanned by the first and last touch points; toRectF orders
 * the corners, so any drag direction works.
 */
package com.melretro.wkpaintview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melretro.wkpaintview.interfaces.Shapable;

public class OvalShape extends  BaseShape {

    public OvalShape(Shapable shapable){
        super(shapable);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        RectF rect = this.toRectF(startX, startY, endX, endY);
        canvas.drawOval(rect, paint);
    }

    @Override
    public String toString() {
        return " oval";
    }
}
