/*
 * Shows a circular magnifier over a snapshot bitmap of the drawing so the user can pick a pen
 * color by touch. The bitmap is supplied from outside with setPaintViewBitmap. The view samples
 * the pixel under its center (mCx, mCy) into mColorRing, which tints the inner ring. Touch down
 * and move reposition the center and resample, and touch up hides the view and may report the
 * color to the listener. onDraw places a 3x enlarged copy of the bitmap inside the ring, aligned
 * so the sampled pixel sits under the crosshair.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能：颜色选择器
 */
public class ColorPickerView extends View {

    private static final String TAG = ColorPickerView.class.getSimpleName();
    /**
     * Magnification inside the ring; it sets both the matrix scale and the offsets in onDraw, so
     * those two stay consistent only through this one constant.
     */
    private static final int FACTOR = 3;//放大倍数

    private int mStrokeWidthRing = 7;
    private int mStrokeWidthRingOuter = 10;
    private int mRingRadius = 99;
    private int mColorRing = Color.GREEN;
    /**
     * Color from the last touch up; starting at 0 means the first nonzero pick is reported
     * whenever a listener is set.
     */
    private int mPrevColor = 0;
    private Paint mPaintRing;
    private Paint mPaintRingOuter;

    private static final int STROKE_WIDTH_CROSS = 2;
    private static final int COLOR_CROSS = 0xFF979797;
    private static final int COLOR_RING_OUTER = 0xFFA9A9A9;
    private Paint mPaintCross;

    private float mCx;
    private float mCy;

    private Bitmap mPaintViewBitmap;//内容视图bitmap

    public OnColorChangerListener mOnColorChangerListener;
    /**
     * Circle centered at (radius, radius), so its bounding box starts at the origin; onDraw
     * translates the canvas onto the view center before clipping to it.
     */
    private final Path mPath = new Path();
    private final Matrix matrix = new Matrix();

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each product is truncated to whole pixels, so 99 at density 1.5 gives 148.
        float density = getResources().getDisplayMetrics().density;

        mRingRadius *= density;
        mStrokeWidthRing *= density;
        mStrokeWidthRingOuter *= density;

        initPaint();

        mPath.addCircle(mRingRadius, mRingRadius, mRingRadius, Path.Direction.CW);
        matrix.setScale(FACTOR, FACTOR);
    }

    private void initPaint() {
        //内圈画笔
        mPaintRing = new Paint();
        mPaintRing.setStrokeWidth(mStrokeWidthRing);
        mPaintRing.setStyle(Paint.Style.STROKE);
        mPaintRing.setColor(Color.GREEN);
        mPaintRing.setAntiAlias(true);
        mPaintRing.setDither(true);
        mPaintRing.setStrokeJoin(Paint.Join.ROUND);

        //外圈画笔
        mPaintRingOuter = new Paint();
        mPaintRingOuter.setStrokeWidth(mStrokeWidthRingOuter);
        mPaintRingOuter.setStyle(Paint.Style.STROKE);
        mPaintRingOuter.setColor(COLOR_RING_OUTER);
        mPaintRingOuter.setAntiAlias(true);
        mPaintRingOuter.setDither(true);
        mPaintRingOuter.setStrokeJoin(Paint.Join.ROUND);

        //十字架画笔
        mPaintCross = new Paint();
        mPaintCross.setStrokeWidth(STROKE_WIDTH_CROSS);
        mPaintCross.setStyle(Paint.Style.STROKE);
        mPaintCross.setColor(COLOR_CROSS);
        mPaintCross.setAntiAlias(true);
        mPaintCross.setDither(true);
        mPaintCross.setStrokeJoin(Paint.Join.ROUND);
    }

    public Bitmap getPaintViewBitmap() {
        return mPaintViewBitmap;
    }

    public void setPaintViewBitmap(Bitmap pPaintViewBitmap) {
        mPaintViewBitmap = pPaintViewBitmap;
    }

    public OnColorChangerListener getOnColorChangerListener() {
        return mOnColorChangerListener;
    }

    public void setOnColorChangerListener(OnColorChangerListener pOnColorChangerListener) {
        mOnColorChangerListener = pOnColorChangerListener;
    }

    public float getCx() {
        return mCx;
    }

    public void setCx(float pCx) {
        mCx = pCx;
    }

    public float getCy() {
        return mCy;
    }

    public void setCy(float pCy) {
        mCy = pCy;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each time the picker becomes visible it recenters and resamples, so it starts from the
        // view center rather than where the last drag ended.
        if (visibility == VISIBLE) {
            mCx = getWidth() / 2;
            mCy = getHeight() / 2;

            mColorRing = getColorFromBitmap(mPaintViewBitmap, (int) mCx, (int) mCy);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "onSizeChanged");
        mCx = w / 2;
        mCy = h / 2;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Uses view coordinates directly as bitmap pixels, so the bitmap is expected to match the
     * view's origin and scale. Returns 0 for a missing or recycled bitmap or for a point outside
     * it, and a fully transparent pixel also reads 0.
     */
    private int getColorFromBitmap(Bitmap pBitmap,int x,int y){
        if (pBitmap==null || pBitmap.isRecycled())return 0;
        if (x>=0 && y>=0 && x<pBitmap.getWidth() && y<pBitmap.getHeight()){
            return pBitmap.getPixel(x,y);
        }else {
            return 0;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaintRing.setColor(mColorRing);

        canvas.drawCircle(mCx, mCy, mRingRadius, mPaintRingOuter);
        canvas.drawCircle(mCx, mCy, mRingRadius, mPaintRing);

        canvas.save();

        if (mPaintViewBitmap != null && !mPaintViewBitmap.isRecycled()) {
            // Worked example with radius 148 and center (200, 300): this translate moves the
            // origin to (52, 152) so the path circle lands on the center. The next one adds (148 -
            // 600, 148 - 900), so bitmap pixel (200, 300), scaled to (600, 900), ends at 600 - 452
            // + 52 = 200 and 900 - 752 + 152 = 300, right under the crosshair.
            canvas.translate((int) mCx - mRingRadius, (int) mCy - mRingRadius);
            canvas.clipPath(mPath);  //相对于view的坐标
            canvas.translate(mRingRadius - (int) mCx * FACTOR, mRingRadius - (int) mCy * FACTOR);
            canvas.drawBitmap(mPaintViewBitmap, matrix, null);
        }
        // Restoring drops the translations and clip, so the crosshair is drawn in plain view
        // coordinates over the magnified image.
        canvas.restore();
        canvas.drawLine(mCx - 10, mCy, mCx + 10, mCy, mPaintCross);
        canvas.drawLine(mCx, mCy - 10, mCx, mCy + 10, mPaintCross);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCx = event.getX();
                mCy = event.getY();
                mColorRing = getColorFromBitmap(mPaintViewBitmap, (int) mCx, (int) mCy);
                break;
            case MotionEvent.ACTION_MOVE:
                mCx = event.getX();
                mCy = event.getY();
                mColorRing = getColorFromBitmap(mPaintViewBitmap, (int) mCx, (int) mCy);
                break;
            // Only a nonzero color that differs from the last one is reported, but mPrevColor is
            // updated either way, even when no listener is set.
            case MotionEvent.ACTION_UP:
                setVisibility(INVISIBLE);
                if (mColorRing!=0 && mPrevColor!=mColorRing && mOnColorChangerListener != null) {
                    Log.i(TAG, "mOnColorChangerListener");
                    mOnColorChangerListener.onColorChange(mColorRing);
                }

                mPrevColor = mColorRing;
                break;
        }
        // Every event, handled above or not, triggers a redraw and is consumed.
        invalidate();
        return true;
    }


    public interface OnColorChangerListener {
        void onColorChange(int pColor);
    }
}
