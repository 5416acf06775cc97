/*
 * Draws a ring of colored arcs, one for each entry in the color array, and reports which arc a tap
 * lands on. onSizeChanged derives the stroke width, the inner and outer radii, one arc Path per
 * color and a longer highlight Path from the view width. onTouchEvent maps the down and up points
 * to an arc index through getTouchNo; when both match it records the index, calls the listener and
 * redraws. onDraw paints every arc, then overdraws the selected one with a wide grey arc and its
 * own color on top. Drawing and touch handling rely on the paint, paths and center point that
 * onSizeChanged sets.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class WheelColorPaletteView extends View {
    private static final String TAG = WheelColorPaletteView.class.getSimpleName();
    /**
     * 颜色块的颜色
     */
    private final int[] mColorArray = {-12602512, -16683436, -16735081, -13981215, -16614725, -14856030, -15126688, -16777216,
                                -11256014,-7845736,-4152633,
                                -2542785,-6152127,-876383,
                                -1148928,-610999,-3306405,
                                -6381149,-2302499,-1,
                                -461594,-139611,-5632,-3942364
    };

    /**
     * 环形外圈边框的宽度 单位px
     */
    private int mBorder = 20;
    /**
     * 环形的宽度 单位px
     */
    private int mStrokeWidth = 100;
    /**
     * 内圆半径
     */
    private int mInnerRadius = 10;
    /**
     * 外圆半径
     */
    private int mOuterRadius = 20;
    /**
     * 每1个颜色块占的角度
     */
    private double mAnglePerRegion = 360 / mColorArray.length;
    /**
     * 触发滑动事件的阙值
     */
    private int mDragThreshold = 10;
    /**
     * 选择效果颜色
     */
    private int mSelectionColor = 0xffcccccc;
    /**
     * 控件中心 坐标
     */
    private Point mCenterPoint;

    /**
     * 画笔 用于自定义画图
     */
    Paint paint;

    /**
     * One arc Path per color, indexed like mColorArray and rebuilt on every size change.
     */
    private ArrayList<Path> pathArrayList;
    /**
     * Highlight arcs with the same indexing as pathArrayList. Each one starts earlier and sweeps
     * further, so the grey shows on both ends of the selected arc.
     */
    private ArrayList<Path> pathSelArrayList;
    /**
     * Arc index under the finger at ACTION_DOWN, or -1 when the touch started outside the ring.
     */
    private int mTouchDownNo = -1;
    /**
     * Index of the arc drawn as selected. onDraw highlights it whenever it is not -1.
     */
    private int mTouchUpNo = -1;


    /**
     * Only the one-argument constructor exists, so this view is created in code, as
     * WheelPaletteView does, and cannot be inflated from XML.
     */
    public WheelColorPaletteView(Context context) {
        super(context);
    }

    /**
     * Recreated on each size change so its stroke width matches the newly computed mStrokeWidth.
     * The green is replaced in onDraw before any arc is drawn.
     */
    private void initPiant() {
        paint = new Paint();
        //设置宽度
        paint.setStrokeWidth(mStrokeWidth);
        //设置画笔style
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);

    }


    /**
     * Optional listener. When it is null, taps only move the highlight.
     */
    private OnClickRegionCallback callback;

    public void setOnClickRegionCallback(OnClickRegionCallback callback) {
        this.callback = callback;
    }

    public interface OnClickRegionCallback {
        /**
         * 当点击颜色块的时候调用的方法
         *
         * @param which 第几个颜色块
         * @param color 颜色
         */
        public void onClickRegion(int which, int color);
    }

    private void initViews() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example with a width of 400: stroke 40, border 40, half stroke 20, drag threshold 10,
        // inner radius 200-40-20 = 140 and outer radius 200-40+20 = 180. These are exactly the
        // edges of the 40 px stroke around the 160 px arc radius.
        super.onSizeChanged(w, h, oldw, oldh);
        // 环形外圈边框的宽度 单位px
        mStrokeWidth = getWidth() / 10;
        mBorder = mStrokeWidth;
        // 环形宽度的一半 单位px
        int halfStroke = mStrokeWidth / 2;
        // 触发滑动事件的阙值
        mDragThreshold = mStrokeWidth / 4;
        // 初始化画笔paint
        initPiant();
        //获取中心点的坐标
        mCenterPoint = new Point(getWidth() / 2, getHeight() / 2);
        //初始化半径
        mInnerRadius = getWidth() / 2 - mBorder - halfStroke;
        mOuterRadius = getWidth() / 2 - mBorder + halfStroke;
        //初始化色块
        pathArrayList = new ArrayList<>();
        //初始化选择状态色块
        pathSelArrayList = new ArrayList<>();
        //每块多少度
        int anglePerRegion = 360 / mColorArray.length;
        // With 24 colors anglePerRegion is 15 and selOverhang is 2, so a highlight arc starts 2°
        // early and sweeps 19°.
        int selOverhang = anglePerRegion / 6;
        for (int i = 0; i < mColorArray.length; i++) {
            Path path = new Path();
            Path selPath = new Path();
            // The bounds use the width on both axes, so the ring is a circle of radius width/2 -
            // mBorder anchored at the top. mCenterPoint uses height/2, so hit testing lines up
            // with the drawing when the view is square.
            RectF rect = new RectF(0 + mBorder, 0 + mBorder, getWidth() - mBorder, getWidth() - mBorder);
            // Angles start at the positive x axis and grow clockwise on screen. With 24 colors,
            // arc i covers i*15 to i*15+15 degrees, the same angle scale that getTouchNo computes
            // with atan2.
            path.addArc(rect, i * anglePerRegion, anglePerRegion);
            pathArrayList.add(path);

            selPath.addArc(new RectF(0 + mBorder, 0 + mBorder, getWidth() - mBorder, getWidth() - mBorder), i * anglePerRegion - selOverhang, selOverhang * 2 + anglePerRegion);
            pathSelArrayList.add(selPath);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.i(TAG, "dispatchTouchEvent");
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent");
        //触摸的x坐标
        float x = event.getX();
        //触摸的y坐标
        float y = event.getY();

        // Returning true for ACTION_DOWN is what makes the framework send the rest of the gesture
        // here. Moves and other actions fall through to the final return true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指按下时  根据当前触摸的点 计算触摸了第几个区域 -1为在内圆或外圆外
                mTouchDownNo = getTouchNo(x, y);
                if (mTouchDownNo >= 0) {
                    Log.i(TAG, "mTouchDownNo = " + mTouchDownNo);
                }
                break;
            case MotionEvent.ACTION_UP:
                //手指抬起时  根据当前触摸的点 计算触摸了第几个区域
                mTouchUpNo = getTouchNo(x, y);
                //当手指抬起时候的no与手指按下时的no相等以及no是有效的情况下 相应点击事件函数
                if (mTouchUpNo >= 0 && mTouchUpNo == mTouchDownNo) {
                    Log.i(TAG, "mTouchUpNo = " + mTouchUpNo);
                    // Lets accessibility services and any click listener see the tap before the
                    // region listener runs.
                    performClick();
                    if (callback != null) {
                        callback.onClickRegion(mTouchUpNo, mColorArray[mTouchUpNo]);
                    }
                    // Redraws so onDraw paints the highlight for the newly stored mTouchUpNo.
                    invalidate();
                    return true;
                } else {
                    // Clearing both indices removes any earlier highlight, so a tap that misses
                    // the ring or ends on a different arc deselects.
                    mTouchUpNo = -1;
                    mTouchDownNo = -1;
                }
                break;
        }
        return true;
    }

    /**
     * 获取当前点到第一个向量的夹角
     *
     * @param x
     * @param y
     * @return 返回当前点到第一个向量的夹角(0 ~ 360)
     */
    private double getTouchAngle(float x, float y) {
        // 计算旋转度数
        double angle = Math.toDegrees(Math.atan2(y - mCenterPoint.y, x - mCenterPoint.x));
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * 获取当前点是第几个区域 从0开始
     *
     * @param x
     * @param y
     * @return -1为触摸点为在内圆或外圆外 大于-1为触摸点所在的区域
     */
    private int getTouchNo(float x, float y) {
        //判断当前点 是否在内园或外圆里面
        int distance = getDistance(x, y, mCenterPoint.x, mCenterPoint.y);
        // The strict comparisons exclude points exactly on either radius. getDistance truncates,
        // so a point 179.9 px away counts as 179 and is inside when the outer radius is 180.
        if (distance > mInnerRadius && distance < mOuterRadius) {
            //获取角度 顺时针
            double angle = Math.toDegrees(Math.atan2(y - mCenterPoint.y, x - mCenterPoint.x));
            // atan2 returns -180 to 180 degrees, and adding 360 to negative values maps the result
            // onto 0 to 360. For example, a point straight above the center gives -90, which
            // becomes 270.
            if (angle < 0) {
                angle += 360;
            }
            //当前区域
            // mAnglePerRegion uses the same integer division as anglePerRegion in onSizeChanged, so
            // hit sectors line up with drawn ones. If the array length did not divide 360, angles
            // near 360 would give an index past the last color.
            return (int) Math.floor(angle / mAnglePerRegion);
        }

        return -1;
    }


    /**
     * Straight-line distance, truncated toward zero by the int cast.
     */
    private int getDistance(float x1, float y1, float x2, float y2) {
        return (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every arc is drawn at the same stroke width in index order, with only the color
        // changing.
        int size = pathArrayList.size();
        for (int i = 0; i < size; i++) {
            paint.setColor(mColorArray[i]);
            canvas.drawPath(pathArrayList.get(i), paint);
        }
        //绘制选择区域
        if (-1 != mTouchUpNo) {
            // The grey arc is 15 px wider than the ring and longer than the segment. Redrawing the
            // selected arc on top at normal width leaves the grey visible only as a border around
            // it.
            paint.setStrokeWidth(mStrokeWidth + 15);
            paint.setColor(mSelectionColor);
            canvas.drawPath(pathSelArrayList.get(mTouchUpNo), paint);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mColorArray[mTouchUpNo]);
            canvas.drawPath(pathArrayList.get(mTouchUpNo), paint);
        }
    }


}
