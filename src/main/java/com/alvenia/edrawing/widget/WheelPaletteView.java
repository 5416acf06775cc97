/*
 * Hosts a WheelColorPaletteView inside an inner RelativeLayout and lets the user spin it by
 * dragging around the center, with an inertial fling after a fast release. dispatchTouchEvent
 * handles every event before the children see it. A down records the start point and angle and
 * stops a running fling. A move past mDragThreshold switches to drag mode and rotates the inner
 * layout. A release commits the rotation in mPreAngle and may post an AutoFlingRunnable. Gestures
 * that never become drags are passed on to the palette, whose taps reach the listener set through
 * setOnClickRegionCallback. onSizeChanged must set mCenterPoint before the first touch.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvenia.edrawing.utils.TouchEventUtil;

public class WheelPaletteView extends RelativeLayout {
    private static final String TAG = WheelPaletteView.class.getSimpleName();
    /**
     * 环形外圈边框的宽度 单位px
     */
    private int mBorder = 20;
    /**
     * 环形的宽度 单位px
     */
    private int mStrokeWidth = 100;
    /**
     * 操作的模式(拖动 or 点击)
     */
    private int mOperateMode = 0;
    /**
     * 模式:点击
     */
    private final static int OPERATE_MODE_CLICK = 0;
    /**
     * 模式:拖动
     */
    private final static int OPERATE_MODE_DRAG = 1;

    /**
     * 触发滑动事件的阙值
     */
    private int mDragThreshold = 10;
    /**
     * 上一次绘制时候的角度
     */
    private double mPreAngle = 0;

    /**
     * 当前一直旋转的任务
     */
    private AutoFlingRunnable mFlingRunnable;
    /**
     * 是否在滑翔
     */
    private boolean isFling = false;
    /**
     * 开始滑动的阙值
     */
    private final static int FLINGABLE_VALUE = 300;
    /**
     * 当前控件要达到阙值
     */
    private int mFlingableValue = FLINGABLE_VALUE;

    /**
     * 用于显示的view
     */
    private RelativeLayout mShowView;
    /**
     * 颜色圆盘的view
     */
    private WheelColorPaletteView mColorPaletteView;

    /**
     * 控件中心 坐标
     */
    private Point mCenterPoint;
    /**
     * 初始点坐标
     */
    private Point mFirstPoint;
    /**
     * 前一次旋转的点的坐标
     */
    private Point mPrePoint;

    /**
     * 第一次触碰的时候的角度
     */
    private double mFirstTouchAngle;

    public WheelPaletteView(Context context) {
        super(context);
        init();
    }

    public WheelPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelPaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Forwards to the inner palette. The palette is created in init, so this can be called
     * straight after construction.
     */
    public void setOnClickRegionCallback(WheelColorPaletteView.OnClickRegionCallback callback) {
        mColorPaletteView.setOnClickRegionCallback(callback);
    }

    /**
     * The palette fills mShowView, and mShowView fills this layout. Rotating mShowView therefore
     * spins the palette, and the framework maps touch points into its rotated coordinates, so a
     * tap after spinning still hits the arc under the finger.
     */
    private void init() {
        //初始化
        mShowView = new RelativeLayout(getContext());
        mColorPaletteView = new WheelColorPaletteView(getContext());
        RelativeLayout.LayoutParams paletteParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mShowView.addView(mColorPaletteView, paletteParams);
        RelativeLayout.LayoutParams showViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mShowView, showViewParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.i(TAG, "dispatchTouchEvent");
        //触摸的x坐标
        float x = event.getX();
        //触摸的y坐标
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 模式为点击
                mOperateMode = OPERATE_MODE_CLICK;
                //手指按下时  该点为当前按下点
                //之前触摸的点即为触摸的点
                mPrePoint = new Point((int) x, (int) y);
                //最初始触摸的点即为触摸的点
                mFirstPoint = new Point((int) x, (int) y);
                //第一次触碰的角度
                mFirstTouchAngle = TouchEventUtil.getTouchAngle(x, y, mCenterPoint.x, mCenterPoint.y);
                // A down that stops a running fling is consumed and never reaches the palette.
                // Stopping the spin therefore does not also select a color.
                if (isFling) {
                    //如果已经开始滑动了，则移除当前的runnable 取消滑翔
                    removeCallbacks(mFlingRunnable);
                    //并设置当前不是滑动状态
                    isFling = false;
                    //直接返回true 即表示消耗本次事件
                    return true;
                }
                break;
            // A gesture is treated as a click until the finger moves more than mDragThreshold from
            // where it went down.
            case MotionEvent.ACTION_MOVE:
                // 当前触摸点只要和起始点一定范围内,就认为未挪动
                if (OPERATE_MODE_DRAG != mOperateMode) {
                    //当前移动的坐标 与 初始时候的坐标 的距离
                    double moveDistance = TouchEventUtil.spacingOfTwoFinger(new PointF(x, y), new PointF(mFirstPoint.x, mFirstPoint.y));
                    //如果移动的距离大于 拖拽的阙值的话 则认为是拖动模式
                    if (moveDistance > mDragThreshold) {
                        // Once a gesture is in drag mode it stays there until the next down, even
                        // if the finger returns near the start point.
                        mOperateMode = OPERATE_MODE_DRAG;
                    }
                }
                //如果当前是拖动模式的话
                if (OPERATE_MODE_DRAG == mOperateMode) {
                    //获取当前角度
                    double currentTouchAngle = TouchEventUtil.getTouchAngle(x, y, mCenterPoint.x, mCenterPoint.y);
                    //获取图片旋转的角度
                    double angle = currentTouchAngle - mFirstTouchAngle + mPreAngle;

                    //设置中心点
                    mShowView.setPivotX(mCenterPoint.x);
                    // Rotation is the angle swept since the down plus the rotation left by earlier
                    // drags and flings. For example, mPreAngle 30, first touch 90 and current 120
                    // give 60 degrees. Crossing 0 degrees changes the swept angle by 360, which
                    // looks the same on screen. mShowView fills this layout, so the pivot in its
                    // own coordinates is also this view's center.
                    mShowView.setPivotY(mCenterPoint.y);
                    //设置图像旋转的角度
                    mShowView.setRotation((float) angle);



                    //将当前点作为之前点
                    mPrePoint = new Point((int) x, (int) y);
                    //返回true 消耗本次事件
                    return true;
                }
                // A move still in click mode reaches the bottom of the method and is passed on to
                // the palette.
                break;
            case MotionEvent.ACTION_UP:
                // The speed uses the short-way angle over the whole gesture time. For example, a
                // 20 degree swing over 50 ms gives 20*1000/50 = 400 degrees per second, which is
                // above the 300 threshold, so a fling starts. The same swing over 100 ms gives
                // 200, and the wheel just stops.
                if (OPERATE_MODE_DRAG == mOperateMode) {
                    //获取抬起手指时候的角度
                    double currentTouchAngle = TouchEventUtil.getTouchAngle(x, y, mCenterPoint.x, mCenterPoint.y);
                    //计算当前控件的旋转角度
                    double angle = currentTouchAngle - mFirstTouchAngle + mPreAngle;
                    //设置当前控件旋转的中心点
                    mShowView.setPivotX(mCenterPoint.x);
                    // mPreAngle changes only on release and during a fling, so each new drag adds
                    // to the angle where the wheel last came to rest.
                    mShowView.setPivotY(mCenterPoint.y);
                    //设置当前控件旋转的角度
                    mShowView.setRotation((float) angle);
                    //设置为上一次旋转的角度
                    mPreAngle = angle;

                    //Math.abs 取绝对值
                    //getEventTime 获取的是该事件发生时 到设备开机 的毫秒数
                    //getDownTime 获取的是该事件的触摸屏 的第一个按下的时间 到设备开机 的毫秒数
                    //比较简单的来说 就是move时候的时间差
                    //计算抬起时候的角度 与 触碰时候的角度 的差
                    float deltaAngle = (float) (currentTouchAngle - mFirstTouchAngle);
                    // Picks the short way across 0°. Example: first 350, up at 10 gives -340, then
                    // +360 = 20. First 10, up at 350 gives 340, then -360 = -20. First 230, up at
                    // 200 stays -30.
                    if (deltaAngle < -180) {
                        deltaAngle += 360;
                    } else if (deltaAngle > 180) {
                        deltaAngle -= 360;
                    }
                    //计算得到每秒旋转的角度 角度差 * 1000毫秒 / 时间差
                    float angelPerSecond = deltaAngle * 1000 / (event.getEventTime() - event.getDownTime());
                    //旋转的速度的绝对值 > mFlingableValue
                    //可以认为是滑动 即可 开始滑动 旋转
                    if (Math.abs(angelPerSecond) > mFlingableValue && !isFling) {
                        //post 将Runnable添加到消息队列 实现滑动效果
                        post(mFlingRunnable = new AutoFlingRunnable(angelPerSecond));
                        //返回true 表示消耗本次事件
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the last move's rotation on screen but leaves
                // mPreAngle unchanged. The next drag therefore starts from the previously stored
                // angle.
                break;
        }
        //若是移动状态的话消耗该事件
        if (OPERATE_MODE_DRAG == mOperateMode) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Both center coordinates use the width, matching the palette ring, which is laid out from the
     * width. The drag threshold is a quarter of a tenth of the width, for example 10 px on a 400
     * px wide view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 环形外圈边框的宽度 单位px
        mStrokeWidth = getWidth() / 10;
        mBorder = mStrokeWidth;
        // 触发滑动事件的阙值
        mDragThreshold = mStrokeWidth / 4;
        //获取中心点的坐标
        mCenterPoint = new Point(getWidth() / 2, getWidth() / 2);
    }

    /**
     * Each run turns the wheel by one step at the current speed, slows the speed, and reposts
     * itself until the speed falls below 20 degrees per second.
     */
    private class AutoFlingRunnable implements Runnable {
        /**
         * 每秒旋转的角度
         */
        private float angelPerSecond;

        public AutoFlingRunnable(float angelPerSecond) {
            this.angelPerSecond = angelPerSecond;
        }

        @Override
        public void run() {
            // Example: starting at 400 degrees per second, the first step turns 400/30 ≈ 13.3
            // degrees and the speed drops to about 375. Dividing by 1.0666 each frame takes about
            // 47 frames, roughly 1.4 s at 30 ms each, to fall below 20.
            if ((int) Math.abs(angelPerSecond) >= 20) {
                //开始滑翔
                isFling = true;
                //计算本次刷新需要旋转的角度
                double angle = mPreAngle + angelPerSecond / 30.0f;

                //旋轉角度的变化是逐漸減少的
                angelPerSecond = angelPerSecond / 1.0666f;

                //每30毫秒刷新一次
                postDelayed(this, 30);
                //设置中心点
                mShowView.setPivotX(mCenterPoint.x);
                mShowView.setPivotY(mCenterPoint.y);
                //设置图像旋转的角度
                mShowView.setRotation((float) angle);
                // Saving the angle lets the next step, and any later drag, continue from this
                // position.
                mPreAngle = angle;
            } else {
                //停止滑翔
                isFling = false;
            }
        }
    }

}
