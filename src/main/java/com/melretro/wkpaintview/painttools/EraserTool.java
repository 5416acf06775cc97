package com.melretro.wkpaintview.painttools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.melretro.wkpaintview.view.SerPath;

/**
 * Erases by stroking a path in CLEAR mode, which turns the pixels under the stroke transparent.
 */
public class EraserTool extends PaintTool {

    private float lastX = 0;
    private float lastY = 0;
    private Path  path2 = new Path();
    private Paint paint2 = new Paint();
    private boolean drawn2 = false;
    private int size = 10;

    private int moveCount = 0;

    public EraserTool( PenProp prop) {
        // Only the stroke width is taken from prop.
        paint2.setStrokeWidth(prop.getSize());
        this.size = (int) prop.getSize();
        this.init();
    }

    private void init(){
        paint2.setColor(Color.BLACK);
        paint2.setDither(true);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        // With CLEAR the colour set above has no visible effect.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(path2, paint2);
        }
    }

    @Override
    public void touchDown( Canvas canvas, float x, float y, float pressure) {
        path2.reset();
        path2.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void touchMove( Canvas canvas, float x, float y, float pressure) {

        // A move under 4 px on both axes is ignored; e.g. from (0,0), a move to (3,3) is skipped
        // and a move to (4,0) is accepted.
        if(setFirstPoint(x, y)){
            moveCount++;
            // Must run before lastX/lastY are updated, because the curve uses the previous point.
            setLastPoint(x, y);
            lastX = x;
            lastY = y;

            drawn2 = true;
        }

        // restart the path after 100 segments
        if(moveCount > 100){
            // This only triggers right after an accepted move, when lastX/lastY already equal x,y,
            // so the new path continues from the same point.
            moveCount = 0;
            path2.reset();
            path2.moveTo(x, y);
        }
    }

    @Override
    public void touchUp( Canvas canvas, float x, float y, float pressure) {
        // The stroke ends with a straight segment to the release point.
        path2.lineTo(x, y);
    }

    @Override
    public boolean hasDraw() {
        // Becomes true on the first accepted move and is never cleared by this class.
        return drawn2;
    }

    private boolean setFirstPoint(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 4 || dy >= 4) {
            return true;
        }else{
            return false;
        }
    }

    private void setLastPoint(float x, float y) {
        // The previous sample is the control point and the midpoint is the end, so successive
        // curves join smoothly; e.g. last (0,0) and x,y (10,0) give control (0,0) and end (5,0).
        path2.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
    }

    @Override
    public String toString() {
        return "eraser" + ": size is" + size;
    }

    @Override
    public void redraw(Canvas canvas, SerPath serPath, Matrix matrix) {
        // serPath and matrix are ignored; only the current path is drawn.
        draw(canvas);
    }
}
