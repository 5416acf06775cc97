/*
 * Draws the host's recorded path as a freehand curve.
 */
package com.melretro.wkpaintview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.melretro.wkpaintview.interfaces.Shapable;

public class CurveShape extends BaseShape {
    private final static String TAG = "b";

    public CurveShape(Shapable shapable) {
        super(shapable);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // A fully transparent paint skips drawing, after super.draw has already refreshed the
        // points and path.
        if(paint.getAlpha() == 0){
            return;
        }
        canvas.drawPath(path, paint);
    }


    @Override
    public String toString() {
        return "curv";
    }
}
