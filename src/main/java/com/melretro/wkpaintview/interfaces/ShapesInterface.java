package com.melretro.wkpaintview.interfaces;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape draws its tool's current path or first/last points onto canvas with the given paint.
 */
public interface ShapesInterface {
    void draw(Canvas canvas, Paint paint);
}
