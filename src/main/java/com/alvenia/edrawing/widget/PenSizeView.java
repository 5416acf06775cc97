/*
 * Draws one filled circle in the middle of the view as a preview of a pen's size, color and
 * opacity. Each of the three setters stores its value and calls invalidate. onDraw then copies the
 * stored color and alpha onto the single shared Paint before drawing.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PenSizeView extends View {
    private final int DEFAULT_COLOR = Color.BLACK;
    private final int DEFAULT_ALPHA = 255;
    private float mRadius = 10;
    private int mColor = DEFAULT_COLOR;
    private int mAlpha = DEFAULT_ALPHA;
    public PenSizeView(Context context) {
        super(context);
        init();
    }

    public PenSizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PenSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        initPaint();
    }

    private Paint mPenPaint = null;
    /**
     * Builds the Paint once per instance. Every constructor reaches this through init, so onDraw
     * can use mPenPaint without a null check.
     */
    protected void initPaint() {
        mPenPaint = new Paint();
        mPenPaint.setStrokeWidth(2);
        mPenPaint.setColor(DEFAULT_COLOR);
        mPenPaint.setAlpha(DEFAULT_ALPHA);
        mPenPaint.setDither(true);                    //设置防抖动
        mPenPaint.setAntiAlias(true);                //设置抗锯齿

        mPenPaint.setStyle(Paint.Style.FILL_AND_STROKE);        //设置为填充类型
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setRadius(float radius){
        mRadius = radius;
        invalidate();
    }

    public void setColor(int color){
        mColor = color;
        invalidate();
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color must be set before alpha because setColor also replaces the paint's alpha with the
        // color's own alpha channel. Swapping the two calls would discard the value given to
        // setAlpha.
        mPenPaint.setColor(mColor);
        mPenPaint.setAlpha(mAlpha);
        Log.e("11", "onProgressChanged: alpha" +mAlpha);
        // The center uses integer division, so on an odd width or height it sits half a pixel left
        // or up. mRadius is in pixels and is not limited to the view's bounds.
        canvas.drawCircle(getWidth()/2,getHeight()/2,mRadius,mPenPaint);
    }
}
