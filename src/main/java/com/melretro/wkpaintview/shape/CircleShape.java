/*
 * Draws a circle whose diameter is the segment from the first touch point to the last.
 */
package com.melretro.wkpaintview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.melretro.wkpaintview.interfaces.Shapable;

public class CircleShape extends BaseShape {
    
    
    public CircleShape(Shapable shapable){
        super(shapable);
    }
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
        
        // This check comes before super.draw, so no host state is read when either argument is
        // null.
        if (canvas == null || paint == null) {
            return;
        }
        
        super.draw(canvas, paint);
        
        float centerX = (startX + endX) / 2;
        float centerY = (startY + endY) / 2;
        // From (0,0) to (6,8): the center is (3,4), the distance is 10 and the radius is 5.
        float radius = (float) Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2)) / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
    
    
    @Override
    public String toString() {
        return " circle";
    }
}
