/*
 * Erases by stroking a smoothed touch path with a CLEAR transfer mode, which turns covered pixels
 * transparent. touchDown starts the path, touchMove adds quadratic segments and touchUp ends it at
 * the release point. lastX and lastY carry the previous point between these calls.
 */
package com.melretro.wkpaintview.painttools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.melretro.wkpaintview.view.SerPath;

public class EraserTool extends PaintTool {

    private float lastX = 0;
    private float lastY = 0;
    private Path  eraserPath = new Path();
    private Paint eraserPaint = new Paint();
    private boolean drawn = false;
    private int size = 10;

    private int moveCount = 0;

    public EraserTool( PenProp prop) {
        // Stroke width is the prop's max size; size keeps it cut to an int for toString, so 12.7
        // becomes 12.
        eraserPaint.setStrokeWidth(prop.getSize());
        this.size = (int) prop.getSize();
        this.init();
    }

    private void init(){
        eraserPaint.setColor(Color.BLACK);
        eraserPaint.setDither(true);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // Under CLEAR the black color has no effect; only the stroke's coverage decides which
        // pixels are cleared.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(eraserPath, eraserPaint);
        }
    }

    @Override
    public void touchDown( Canvas canvas, float x, float y, float pressure) {
        eraserPath.reset();
        eraserPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void touchMove( Canvas canvas, float x, float y, float pressure) {

        // A move under 4 pixels on both axes is dropped: from (10,10), a move to (12,11) is
        // ignored but one to (16,10) is accepted.
        if(isBeyondThreshold(x, y)){
            moveCount++;
            quadToMidpoint(x, y);
            lastX = x;
            lastY = y;

            drawn = true;
        }

        // restart the path after 100 segments
        if(moveCount > 100){
            // This runs on the 101st accepted segment, and the earlier part of the stroke leaves
            // the path.
            moveCount = 0;
            eraserPath.reset();
            eraserPath.moveTo(x, y);
        }
    }

    @Override
    public void touchUp( Canvas canvas, float x, float y, float pressure) {
        // Covers the stretch between the last midpoint and the release point.
        eraserPath.lineTo(x, y);
    }

    @Override
    public boolean hasDraw() {
        return drawn;
    }

    private boolean isBeyondThreshold(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 4 || dy >= 4) {
            return true;
        }else{
            return false;
        }
    }

    private void quadToMidpoint(float x, float y) {
        // The control point is the previous point and the end is the midpoint, so going from
        // (10,10) to (16,10) adds quadTo(10,10,13,10).
        eraserPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
    }

    @Override
    public String toString() {
        return "eraser" + ": size is" + size;
    }

    @Override
    public void redraw(Canvas canvas, SerPath serPath, Matrix matrix) {
        draw(canvas);
    }
}
