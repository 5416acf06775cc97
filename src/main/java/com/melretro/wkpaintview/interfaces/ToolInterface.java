/*
 * Contract for a drawing tool driven by touch down, move and up events on a canvas. It can draw
 * its current stroke and redraw a stored path.
 */
package com.melretro.wkpaintview.interfaces;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.melretro.wkpaintview.view.SerPath;

public interface ToolInterface {

    void touchDown(Canvas canvas, float x, float y, float pressure);

    void touchMove(Canvas canvas, float x, float y, float pressure);

    void touchUp(Canvas canvas, float x, float y, float pressure);

    void draw(Canvas canvas);

    boolean hasDraw();
    void redraw(Canvas canvas, SerPath serPath, Matrix matrix);
}
