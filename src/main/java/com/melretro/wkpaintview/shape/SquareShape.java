/*
 * Draws a square anchored at the first touch point. Its side equals the horizontal drag distance,
 * and it extends toward the drag's direction on each axis.
 */
package com.melretro.wkpaintview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.melretro.wkpaintview.interfaces.Shapable;

public class SquareShape extends BaseShape {

    public SquareShape(Shapable shapable){
        super(shapable);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        // Only the sign of the vertical drag counts: start (10,10) and end (30,5) give rect
        // (10,-10,30,10) with side 20, and an equal y counts as upward.
        if (endY > startY) {
            if(endX > startX){
                canvas.drawRect(startX, startY, endX, startY+(endX-startX), paint);
            }else{
                canvas.drawRect(endX, startY, startX, startY+(startX-endX), paint);
            }
        }else{
            if(endX > startX){
                canvas.drawRect(startX, startY-(endX-startX), endX, startY, paint);
            }else{
                canvas.drawRect(endX, startY-(startX-endX), startX, startY, paint);
            }
        }
    }

    @Override
    public String toString() {
        return "Square";
    }
}
