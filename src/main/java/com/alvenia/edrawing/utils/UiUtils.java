/*
 * Display helpers. dip2px converts density-independent pixels to pixels with rounding.
 * adjustPhotoRotation draws a bitmap through a rotation matrix into a new bitmap with width and
 * height swapped, and resets the matrix's translation so the rotated image lands at the canvas
 * origin.
 */
package com.alvenia.edrawing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class UiUtils {
    private static final String TAG = UiUtils.class.getSimpleName();

    /**
     * dip to px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /** Rotates the bitmap into a new bitmap whose width and height are swapped */
    public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix mtx = new Matrix();
        float[] values = new float[9];
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        Log.i(TAG, "x1 = " + x1);
        Log.i(TAG, "y1 = " + y1);
        // Rotating about the centre leaves a translation in the matrix. For a 200x100 bitmap at 90
        // degrees, the pivot (100,50) gives translation (150,-50).
        mtx.setRotate(orientationDegree, (float)bm.getWidth() / 2, (float)bm.getHeight() / 2);
        Log.i(TAG, "orientationDegree:" + orientationDegree);
        float targetX = 0;
        float targetY = 0;
        // Only 90 and 270 get a non-zero target offset. Any other angle is translated to (0,0),
        // yet it is still drawn into a canvas with swapped dimensions.
        if (90 == orientationDegree) {
            targetX = bm.getHeight();
        } else if (270 == orientationDegree) {
            targetY = bm.getWidth();
        }

        mtx.getValues(values);
        x1 = values[Matrix.MTRANS_X];
        y1 = values[Matrix.MTRANS_Y];

        Log.i(TAG, "x1 = " + x1);
        Log.i(TAG, "y1 = " + y1);

        Log.i(TAG, "targetX = " + targetX);
        Log.i(TAG, "targetY = " + targetY);

        // Shifts the matrix so its translation becomes exactly (targetX,targetY). In the 200x100
        // example at 90 degrees, postTranslate(-50,50) moves the source top-left to (100,0) inside
        // the 100x200 output.
        mtx.postTranslate(targetX - x1, targetY - y1);
        Bitmap rotated = Bitmap.createBitmap(bm.getHeight(),bm.getWidth(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(rotated);
        canvas.drawBitmap(bm, mtx, paint);
        return rotated;
    }

}
