/*
 * Contract for an object that gives a shape renderer its path, matrix and paint, and records a
 * stroke's first and last points for shapes drawn between them.
 */
package com.melretro.wkpaintview.interfaces;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.melretro.wkpaintview.painttools.FirstLastPoint;

public interface Shapable {
    Path getPath();
    void setPath(Path path);
    Matrix getMatrix();
    void setMatrix(Matrix matrix);
    Paint getPaint();
    void setPaint(Paint paint);
    void setShape(ShapesInterface shapes);
    void setFirstLastPoint(float firstX, float firstY, float lastX, float lastY);
    Paint getPenFirstPointPaint();
    FirstLastPoint getFirstLastPoint();
}
