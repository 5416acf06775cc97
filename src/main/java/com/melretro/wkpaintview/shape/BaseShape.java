/*
 * Base for shapes drawn between two touch points. draw copies the host's first and last points and
 * its path into fields, and subclasses call it first and then use those fields. toRectF turns two
 * corners into an ordered rectangle.
 */
package com.melretro.wkpaintview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.melretro.wkpaintview.interfaces.Shapable;
import com.melretro.wkpaintview.interfaces.ShapesInterface;
import com.melretro.wkpaintview.painttools.FirstLastPoint;

public class BaseShape implements ShapesInterface {

    protected Shapable shapable = null;
    protected FirstLastPoint firstLastPoint;


    protected float startX = 0;
    protected float startY = 0;
    protected float endX = 0;
    protected float endY = 0;

    Path path;

    public void draw(Canvas canvas, Paint paint) {
        firstLastPoint = shapable.getFirstLastPoint();
        path = shapable.getPath();

        startX = firstLastPoint.firstX;
        startY = firstLastPoint.firstY;
        endX = firstLastPoint.lastX;
        endY = firstLastPoint.lastY;
    }

    /**
     * Package-private; the assert is checked only when assertions are enabled.
     */
    BaseShape(Shapable shapable){
        assert(shapable != null);
        this.shapable = shapable;
    }

    /**
     * Orders the corners, so (30,50) and (10,20) give left 10, top 20, right 30, bottom 50.
     */
    public RectF toRectF(float x1, float y1, float x2, float y2 ){
        float left   = x1>x2?x2:x1;
        float right  = x1>x2?x1:x2;
        float top    = y1>y2?y2:y1;
        float bottom = y1>y2?y1:y2;

        return new RectF(left, top, right, bottom);
    }
}
