/*
 * Draws a dashed selection rectangle over other views while a stylus side button is held or select
 * mode is on, and offers action buttons in a popup once the drag ends. Touches are clamped to the
 * view, and the rectangle is painted into an offscreen bitmap that onDraw copies out, while the
 * touch callbacks mirror each down, move and up. A release after a drag of more than 20 pixels on
 * both axes opens the popup. Tapping a button, or tapping inside the shown selection, reports the
 * ordered rectangle and a button code through OnSelectorListener. The constructor's style decides
 * which buttons fill the popup.
 */
package com.melretro.wkpaintview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 框选效果视图
 */
public class SelectorView extends View {
    private static final String TAG = "SelectorView";

    /**
     * 选框显示样式
     */
    public static final int STYLE_DM = 0x00000001;
    /**
     * Each style is a separate single bit, but SelectorFuncBar picks its case by plain switch
     * equality, so a combination of bits falls to the default branch and gets no automatic popup.
     */
    public static final int STYLE_SJS = 0x00000002;
    public static final int STYLE_RSDM = 0x00000004;
    public static final int STYLE_SJDM = 0x00000008;
    public static final int STYLE_SJNW = 0x00000010;
    public static final int STYLE_DMNW = 0x00000020;
    public static final int STYLE_NONE = 0x00000040;
    public static final int STYLE_RSDMS = 0x00000080;
    /**
     * 选框显示样式：自定义
     */
    public static final int STYLE_CUSTOMIZE = 0x00000100;

    /**
     * 按钮标识：删除
     */
    public static final int BT_DELETE = 0;
    /**
     * 按钮标识：移动
     */
    public static final int BT_MOVE = 1;
    /**
     * 按钮标识：朗读
     */
    public static final int BT_SOUND = 2;
    /**
     * 按钮标识：跳转搜题
     */
    public static final int BT_JUMPSEARCH = 3;
    /**
     * 按钮标识：加入错题本
     */
    public static final int BT_WRONGBOOK = 4;
    /**
     * 按钮标识：加入笔记
     */
    public static final int BT_NOTEBOOK = 5;
    /**
     * 按钮标识：语音搜题
     */
    public static final int BT_SPEECH = 6;
    /**
     * 按钮标识：旋转
     */
    public static final int BT_ROTATE = 7;
    /**
     * 按钮标识：缩放
     */
    public static final int BT_STRETCH = 8;
    /**
     * 按钮标识：保存内容
     */
    public static final int BT_SAVE_RECT = 9;

    /**
     * 按钮标识：自定义按钮
     */
    public static final int BT_CUSTOMIZE_00 = 100;
    /**
     * The code each button carries is handed back unchanged as the code argument of onSelected, so
     * custom buttons are told apart by these values.
     */
    public static final int BT_CUSTOMIZE_01 = 101;
    public static final int BT_CUSTOMIZE_02 = 102;
    public static final int BT_CUSTOMIZE_03 = 103;
    public static final int BT_CUSTOMIZE_04 = 104;

    /**
     * 文件图片路径：移动键
     */
    private static final String PNG_MOVE = "/assets/move_tail.png";
    /**
     * Each icon pair is read with Class.getResourceAsStream, so these paths start at the classpath
     * root and are not looked up through the Android asset manager; the _down image shows while
     * the button is pressed.
     */
    private static final String PNG_MOVE_DOWN = "/assets/move_tail_down.png";
    /**
     * 文件图片路径：删除键
     */
    private static final String PNG_DELETE = "/assets/delete.png";
    private static final String PNG_DELETE_DOWN = "/assets/delete_down.png";
    /**
     * 文件图片路径：旋转
     */
    private static final String PNG_ROTATE = "/assets/rotate.png";
    private static final String PNG_ROTATE_DOWN = "/assets/rotate_down.png";
    /**
     * 文件图片路径：缩放
     */
    private static final String PNG_STRETCH = "/assets/stretch.png";
    private static final String PNG_STRETCH_DOWN = "/assets/stretch_down.png";
    /**
     * 文件图片路径：保存内容
     */
    private static final String PNG_SAVE_RECT = "/assets/save_rect.png";
    private static final String PNG_SAVE_RECT_DOWN = "/assets/save_rect_down.png";

    /**
     * 选择状态：
     * 1---选择框
     * 2---选择完对象
     */
    private int mSelectStatus = 0;
    /**
     * 多选模式标志
     */
    private boolean bSelectMode = false;

    private int mStyle;
    private Context mContext;
    /**
     * Offscreen ARGB bitmap the size of the view, recreated on each size change; mCanvas draws
     * into it and onDraw copies it to the screen.
     */
    private Bitmap mBitmap;
    private SelectorFuncBar mSelectorFuncBar;
    /**
     * 回调事件：选择对象事件
     */
    private OnSelectorListener mOnSelectorListener;
    private OnOzSelectorTouchCallBack mOnOzSelectorTouchCallBack;
    /**
     * 临时hold弹出框
     */
    private PopupWindow popupWindow;
    /**
     * Horizontal row holding every button's ImageView; it and popupWindow are created only by
     * buildPopup.
     */
    private LinearLayout linearLayout;
    private Boolean active = false;
    /**
     * Set by a press that starts a selection and cleared on release, so an ACTION_UP with no such
     * press before it is ignored.
     */
    private boolean downFlag = false;
    // 是否清空屏幕
    private boolean cleanScreen = true;
    /**
     * The view's own bounds, filled by getSelectorViewActivePosition on every touch and read again
     * by showPopupWindow.
     */
    private Rect rootRect = new Rect();
    /**
     * Lets the anonymous listeners below refer to this view, where this would mean the listener
     * itself.
     */
    private SelectorView thisSV;
    private ImageView[] mImageView;
    /**
     * Buttons in popup order: style buttons are added first by SelectorFuncBar, and custom ones
     * are appended after them. While the list is empty, onTouchEvent ignores every event.
     */
    private ArrayList<SelectorButton> mArrayListSelectorButtons;
    /**
     * Selection kept as two corners: left/top is the press point and right/bottom the latest move
     * point, so right may be less than left; convert2StandardRect orders it before it is reported.
     */
    private Rect mRect = new Rect(0, 0, 0, 0);
    /**
     * Copy of the press point, used on release to measure how far the drag went.
     */
    private Rect downRect = new Rect(0, 0, 0, 0);

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //虚线
    private PathEffect effects = new DashPathEffect(new float[]{5, 5}, 1);
    private LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private WkPaintView mPaintview = null;

    /**
     * 绑定书写View，用于界面互动状态控制
     *
     * @param view 笔记書写View
     */
    public void bindPaintView(WkPaintView view) {
        this.mPaintview = view;
    }

    /**
     * 获取是否处于框选模式
     *
     * @return 是否处于框选模式
     */
    public boolean isSelectMode() {
        return bSelectMode;
    }

    /**
     * 设置框选模式，退出时复位选择状态
     *
     * @param mode 是否框选模式
     */
    public void setSelectMode(boolean mode) {
        bSelectMode = mode;

        // Leaving select mode resets the status to 0, so a later press inside the old rectangle no
        // longer reports BT_MOVE.
        if (!bSelectMode) {
            mSelectStatus = 0;
        }
    }

    /**
     * 弹出按钮栏的屏幕起始坐标
     */
    Position mPositionSelectorButtonStart = new Position();
    /**
     * Starts with no bitmap; createCanvasBitmap replaces it with one bound to mBitmap once the
     * view has a nonzero size.
     */
    protected Canvas mCanvas = null;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);

    /**
     * 构造函数
     *
     * @param context Activity上下文
     * @param style   显示风格
     */
    public SelectorView(Context context, int style) {
        super(context);
        initial(context, style);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     * @param style   显示风格
     */
    public SelectorView(Context context, AttributeSet attrs, int style) {
        super(context, attrs);
        initial(context, style);
    }

    public SelectorView(Context context, AttributeSet attrs, int defStyle,
                        int style) {
        super(context, attrs, defStyle);
        initial(context, style);
    }

    /**
     * 初始化
     *
     * @param context Activity上下文
     * @param style   显示风格
     */
    private void initial(Context context, int style) {
        mStyle = style;
        mContext = context;
        thisSV = this;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);// 颜色
        mPaint.setStrokeWidth(1);// 线宽
        mPaint.setPathEffect(effects);

        // The list has to exist before SelectorFuncBar is constructed, because that constructor
        // adds the style's buttons to it and builds the popup from it.
        mArrayListSelectorButtons = new ArrayList<SelectorButton>();
        mSelectorFuncBar = new SelectorFuncBar(context, style);
        mCanvas = new Canvas();
    }

    /**
     * 将输入点限制在本视图的范围内
     *
     * @param x 输入点
     * @param y 输入点
     * @return 当前区域界内范围
     */
    private Position getSelectorViewActivePosition(int x, int y) {
        // Clamps the view-local point to the view's size, with right and bottom inclusive. For
        // example, with width 500, x = -30 becomes 0 and x = 650 becomes 500.
        Position position = new Position();
        rootRect.left = 0;
        rootRect.top = 0;
        rootRect.right = (rootRect.left + thisSV.getWidth());
        rootRect.bottom = (rootRect.top + thisSV.getHeight());

        position.x = x;
        if (x < rootRect.left) {
            position.x = rootRect.left;
        }
        if (x > rootRect.right) {
            position.x = rootRect.right;
        }

        position.y = y;
        if (y < rootRect.top) {
            position.y = rootRect.top;
        }
        if (y > rootRect.bottom) {
            position.y = rootRect.bottom;
        }

        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A clear request wipes the offscreen bitmap and skips copying it for this pass, so the
        // view shows nothing; the flag is reset so the next pass copies the bitmap again.
        if (cleanScreen) {
            cleanScreen = false;
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
    }

    private void recycleCanvasBitmap() {
        // Frees the old pixels before a new bitmap is made; mBitmap stays null until
        // createCanvasBitmap assigns the next one.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w , h 对应的是控件的实际大小
        createCanvasBitmap(w, h);
    }

    protected void createCanvasBitmap(int w, int h) {
        // A zero width or height is skipped because Bitmap.createBitmap rejects it, so the
        // previous bitmap and canvas stay in place; otherwise a fresh Canvas is bound to a bitmap
        // of the new size.
        if (w == 0)
            return;
        if (h == 0)
            return;

        // new BitMap
        recycleCanvasBitmap();
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas();
        // record relation between mBitmap and mCanvas
        mCanvas.setBitmap(mBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only for a press that starts a selection, a move while selecting, and the
        // release that ends it. When a press returns false, Android sends this view no more events
        // from that gesture.
        boolean handled = false;
        Position position = new Position();

        //笔侧键按下，或多选模式下的笔、鼠标、手指事件，视为选择工具操作
        int buttonstate = event.getButtonState();
        int pointerCount = event.getPointerCount();
        int i;
        // Accepts the event when some pointer is a stylus whose button state is exactly
        // BUTTON_SECONDARY, which also turns select mode on and leaves it on. It also accepts when
        // select mode is already on and some pointer is a stylus, mouse or finger; an eraser
        // pointer, for example, never qualifies.
        for (i = 0; i < pointerCount; i++) {
            int tooltype = event.getToolType(i);
            if (MotionEvent.TOOL_TYPE_STYLUS == tooltype && buttonstate == MotionEvent.BUTTON_SECONDARY) {
                setSelectMode(true);    //笔侧键按下时进入多选模式
                break;
            } else if (isSelectMode() && (MotionEvent.TOOL_TYPE_STYLUS == tooltype || MotionEvent.TOOL_TYPE_MOUSE == tooltype || MotionEvent.TOOL_TYPE_FINGER == tooltype))
            {
                break;
            }
        }
        // The loop reaches the end without a break only when no pointer qualified.
        if (i >= pointerCount) {
            return false;
        }

        // With no buttons configured the view ignores touches, whatever the mode.
        if (mArrayListSelectorButtons.size() <= 0)
            return false;

        // This clamped view-local point shapes the rectangle, while the unclamped event
        // coordinates are used for the press-inside test and the raw screen coordinates for
        // placing the popup.
        position = getSelectorViewActivePosition((int) event.getX(),
                (int) event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                {
                    // A press inside the shown selection while its popup is up (status 1) reports
                    // BT_MOVE with the ordered rectangle, and the status returns to 0 only if a
                    // listener is set. Rect.contains leaves out the right and bottom edges, so
                    // with corners (100,50) and (300,200) the point (300,120) is outside.
                    Rect rect = convert2StandardRect(mRect);
                    if (rect.contains((int) event.getX(), (int) event.getY()) && (1 == mSelectStatus)) {
                        if (mOnSelectorListener != null) {
                            mOnSelectorListener.onSelected(thisSV, rect, SelectorView.BT_MOVE);
                            mSelectStatus = 0;
                        }

                        return handled;
                    }
                }

                // Without the side button and outside select mode, the press is left to other
                // views.
                if ((buttonstate == MotionEvent.BUTTON_SECONDARY) || isSelectMode()) {
                } else {
                    return handled;
                }
                // Wipes the previous rectangle from the bitmap before the new selection starts.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                cleanScreen = true;
                invalidate();
                if (mOnOzSelectorTouchCallBack != null) {
                    mOnOzSelectorTouchCallBack.onTouchDown(position.x,
                            position.y);
                }

                // cleanScreen is set back before onDraw can run, so the redraw copies the bitmap
                // that was just cleared.
                cleanScreen = false;
                downFlag = true;
                this.setVisibility(View.VISIBLE);
                // The rectangle collapses to the press point, and moves then stretch only its
                // right/bottom corner.
                mRect.left = mRect.right = position.x;
                mRect.top = mRect.bottom = position.y;
                downRect.set(mRect);
                invalidate();

                // Screen coordinates of the press, which serve as the popup's anchor.
                mPositionSelectorButtonStart = new Position();
                mPositionSelectorButtonStart.x = (int) event.getRawX();
                mPositionSelectorButtonStart.y = (int) event.getRawY();

                handled = true;
            }
            break;

            case MotionEvent.ACTION_UP: {
                if (downFlag) {
                    if (mOnOzSelectorTouchCallBack != null) {
                        // Reports the last move point, or the press point if there was no move,
                        // rather than the release coordinates.
                        mOnOzSelectorTouchCallBack.onTouchUp(mRect.right,
                                mRect.bottom);
                    }

                    // Both sides have to exceed 20 px. A drag from (100,100) to (130,115) is 30
                    // wide but only 15 tall, so it is cleared instead of opening the popup.
                    if (Math.abs(mRect.right - downRect.left) > 20
                            && Math.abs(mRect.bottom - downRect.top) > 20) {
                        // Styles that built no popup keep the rectangle drawn and leave the status
                        // unchanged.
                        if (mSelectorFuncBar.autoPopulate && mPositionSelectorButtonStart != null) {
                            // 弹出栏取按下和抬起位置中靠左的横坐标
                            if (event.getRawX() < mPositionSelectorButtonStart.x) {
                                mPositionSelectorButtonStart.x = (int) event.getRawX();
                            }

                            // If a button was already chosen from an earlier popup (status 2) and
                            // the bound paint view is not in STATE_DRAW, that view's current
                            // selection is cancelled before the new popup opens.
                            if ((2 == mSelectStatus) && (mPaintview != null) && (mPaintview.mStateMachine != WkPaintView.STATE_DRAW)) {
                                mPaintview.rectCancelSelectAndRemoveInvalidStatus();
                            }

                            showPopupWindow(mRect, mPositionSelectorButtonStart);
                            // Status 1 marks that the popup for mRect is showing, which enables
                            // the press-inside test on ACTION_DOWN.
                            mSelectStatus = 1;
                        }
                    } else { // 选择框过小时清除
                        cleanScreen = true;
                        invalidate();
                    }
                    downFlag = false;
                    handled = true;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // Moves count only while the side button is held or select mode is on; otherwise
                // the rectangle stays as it was.
                if ((buttonstate == MotionEvent.BUTTON_SECONDARY) || isSelectMode()) {
                    if (mOnOzSelectorTouchCallBack != null) {
                        mOnOzSelectorTouchCallBack.onTouchMove(position.x,
                                position.y);
                    }

                    mRect.right = position.x;
                    mRect.bottom = position.y;
                    // The bitmap is cleared and only the current rectangle redrawn, so earlier
                    // sizes of the rectangle do not remain on screen.
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    mCanvas.drawRect(mRect, mPaint);
                    invalidate();
                    handled = true;
                }
            }
            break;

            default:
                break;
        }
        return handled;
    }

    /**
     * 将两点标识的矩形规范化到Android Rect的标准Rect
     *
     * @param rect 用两点标识的矩形
     * @return 矩形
     */
    private Rect convert2StandardRect(Rect rect) {
        // Orders each axis: corners (300,200) and (100,50) give left 100, top 50, right 300,
        // bottom 200.
        Rect standardRect = new Rect();

        standardRect.left = (rect.left < rect.right) ? rect.left : rect.right;
        standardRect.top = (rect.top < rect.bottom) ? rect.top : rect.bottom;
        standardRect.right = (rect.right > rect.left) ? rect.right : rect.left;
        standardRect.bottom = (rect.bottom > rect.top) ? rect.bottom : rect.top;

        return standardRect;
    }

    private void showPopupWindow(Rect rect, Position position) {
        //	视图在屏幕上的纵向偏移
        int displayRectTop = 0;
        int coordinateOnTheScreen[] = new int[2];

        Rect standardRect = convert2StandardRect(rect);

        thisSV.getLocationOnScreen(coordinateOnTheScreen);
        // This is the view's vertical offset between screen and view coordinates, as rootRect.top
        // is 0. For example, screen y 150 gives 150.
        displayRectTop = coordinateOnTheScreen[1] - rootRect.top;

        // x is the screen x from the caller, the leftmost of the press and the release. y is in
        // screen coordinates: with the view at screen y 150, a selection from top 40 to bottom 200
        // has less than 70 px above it, so the bar goes 10 px below it at 200 + 150 + 10 = 360. A
        // top of 300 puts the bar at 300 - 70 + 150 - 10 = 370, leaving 70 px for the bar plus a
        // 10 px gap.
        int x = position.x;
        // 选框上方空间不足时显示在选框下方
        int y = (standardRect.top - rootRect.top < 70) ? (standardRect.bottom
                + displayRectTop + 10)
                : (standardRect.top - 70 + displayRectTop - 10);

        // The popup object built by buildPopup is reused, so its content and size are set again on
        // each show.
        popupWindow.setContentView(linearLayout);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的宽/高
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景
        // The popup is not focusable, so key focus stays with the window below. With a background
        // set and outside touches enabled, a touch outside the bar dismisses it, and the dismiss
        // listener then clears the rectangle.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 回调接口：选择区域发生改变
     */
    public interface OnSelectorListener {
        /**
         * 选择某个区域实现回调
         *
         * @param selector 显示视图对象
         * @param rect     选择区域
         * @param code     功能标识
         */
        void onSelected(SelectorView selector, Rect rect, int code);
    }

    /**
     * 设置有效框选框的回调
     *
     * @param listener SelectorView的选择框事件回调
     */
    public void setOnSelectorListener(OnSelectorListener listener) {
        mOnSelectorListener = listener;
    }

    /**
     * 回调接口：框选过程的按下、移动、抬起
     */
    public interface OnOzSelectorTouchCallBack {
        /**
         * Press and move receive the clamped view-local point, and onTouchUp receives the
         * rectangle's right/bottom corner.
         */
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp(float x, float y);
    }

    /**
     * 设置框选过程的触摸回调
     *
     * @param onOzSelectorTouchCallBack 框选过程的触屏回调
     */
    public void setOnOzSelectorTouchCallBack(OnOzSelectorTouchCallBack onOzSelectorTouchCallBack) {
        mOnOzSelectorTouchCallBack = onOzSelectorTouchCallBack;
    }

    /**
     * 判断某个点是否在一个矩形范围之内
     *
     * @param x     屏幕横坐标
     * @param y     屏幕纵坐标
     * @param theRect 用于框定的矩形
     * @return 考察的点是否在矩形内
     */
    private Boolean isPointInRect(int x, int y, Rect theRect) {
        // All four edges count as inside, whereas Rect.contains leaves out the right and bottom
        // edges.
        if (x < theRect.left || x > theRect.right || y < theRect.top
                || y > theRect.bottom) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 按键回调接口
     */
    public interface OnClickSelectorButtonListener {
        /**
         * 鼠标点击事件响应
         *
         * @param whichButton 被点击按钮的标识
         */
        void onClick(int whichButton);
    }

    /**
     * 获取asset里面的文件图片
     */
    private Bitmap getBitmapFromAsset(String strName) {
        // Returns null for a null path, for a resource not found on the classpath, or for data
        // BitmapFactory cannot decode; the stream is closed once decoding has been tried.
        if (strName == null) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream is = null;
        is = getClass().getResourceAsStream(strName);

        if (is == null) {
            Log.e(TAG, "assetPath = " + strName);
            Log.e(TAG, "is == null, can not get file asset");
            return bitmap;
        }

        bitmap = BitmapFactory.decodeStream(is);
        try { is.close(); } catch (IOException e) { e.printStackTrace(); }

        return bitmap;
    }

    /**
     * Fills the shared button list for a style and builds the popup from it; autoPopulate records
     * whether a release may show that popup.
     */
    private class SelectorFuncBar {
        boolean autoPopulate = true;

        /**
         * 按显示风格添加功能键
         *
         * @param context 上下文
         * @param style   显示风格
         */
        public SelectorFuncBar(Context context, int style) {
            // Each construction appends to the list and never clears it. The two button styles
            // differ only by the save button placed before move.
            switch (style) {
                case SelectorView.STYLE_CUSTOMIZE: // 使用已经添加了的功能键
                // STYLE_CUSTOMIZE and STYLE_NONE add nothing but keep autoPopulate true, so
                // buildPopup still runs over whatever buttons the list already holds.
                case SelectorView.STYLE_NONE:
                    break;

                case SelectorView.STYLE_RSDM:
                {
                    mArrayListSelectorButtons.add(new SelectorButton(context,
                            PNG_ROTATE, PNG_ROTATE_DOWN, SelectorView.BT_ROTATE));
                    mArrayListSelectorButtons.add(new SelectorButton(context,
                            PNG_STRETCH, PNG_STRETCH_DOWN,
                            SelectorView.BT_STRETCH));
                    mArrayListSelectorButtons.add(new SelectorButton(context,
                            PNG_DELETE, PNG_DELETE_DOWN, SelectorView.BT_DELETE));
                    mArrayListSelectorButtons.add(new SelectorButton(context,
                            PNG_MOVE, PNG_MOVE_DOWN, SelectorView.BT_MOVE));
                }
                break;

				case SelectorView.STYLE_RSDMS: {
					mArrayListSelectorButtons.add(new SelectorButton(context,
							PNG_ROTATE, PNG_ROTATE_DOWN, SelectorView.BT_ROTATE));
					mArrayListSelectorButtons.add(new SelectorButton(context,
							PNG_STRETCH, PNG_STRETCH_DOWN,
							SelectorView.BT_STRETCH));
					mArrayListSelectorButtons.add(new SelectorButton(context,
							PNG_DELETE, PNG_DELETE_DOWN, SelectorView.BT_DELETE));
					mArrayListSelectorButtons.add(new SelectorButton(context,
							PNG_SAVE_RECT, PNG_SAVE_RECT_DOWN, SelectorView.BT_SAVE_RECT));
					mArrayListSelectorButtons.add(new SelectorButton(context,
							PNG_MOVE, PNG_MOVE_DOWN, SelectorView.BT_MOVE));
				}
				break;
				default:
					// Every other style, including each remaining STYLE_ constant, gets no popup.
					autoPopulate = false;
					break;
            }

            if (autoPopulate) {
                buildPopup(mArrayListSelectorButtons);
            }
        }

        /**
         * 创建hold 框
         * @param buttonArray 弹出的功能键
         *
         */
        public void buildPopup(ArrayList<SelectorButton> buttonArray) {
            // An empty list leaves popupWindow and linearLayout as they were, which means null if
            // no earlier build ran.
            if (buttonArray.size() <= 0)
                return;

            // The buttons' ImageViews are reused across rebuilds, so they are first detached from
            // the previous layout; a view that still has a parent cannot be added to another.
            if (linearLayout != null) {
                linearLayout.removeAllViews();
            }

            popupWindow = new PopupWindow(mContext);
            linearLayout = new LinearLayout(mContext);

            linearLayout.removeAllViews();
            for (int i = 0; i < buttonArray.size(); i++) {
                linearLayout.addView(buttonArray.get(i).mImageView);
            }

            linearLayout.setLayoutParams(llParams);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Every button gets the same listener. It reports the ordered current selection with
            // the button's code, sets status 2 only when a listener exists, closes the popup and
            // clears the rectangle.
            for (int i = 0; i < buttonArray.size(); i++) {
                buttonArray.get(i).setOnClickSelectorButtonListener(
                        new OnClickSelectorButtonListener() {
                            @Override
                            public void onClick(int whichButton) {
                                if (mOnSelectorListener != null) {
                                    Rect rect = convert2StandardRect(mRect);
                                    mOnSelectorListener.onSelected(thisSV, rect, whichButton);
                                    mSelectStatus = 2;
                                }

                                popupWindow.dismiss();
                                cleanScreen = true;
                                invalidate();
                            }
                        });
            }

            // Dismissal by any path, including an outside touch, also clears the rectangle.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cleanScreen = true;
                    invalidate();
                }
            });
        }
    }

    /**
     * 功能键对象
     */
    public class SelectorButton {
        private Context mContext;
        private int resId;
        private int resDownId;
        private int buttonId;

        private String resPath;
        private String resPathDown;

        private OnClickSelectorButtonListener mCallback;
        private ImageView mImageView;

        /**
         * Resource-id variant: icons come from setImageResource. The touch listener consumes every
         * event so that it also receives the release. It shows the pressed icon on ACTION_DOWN,
         * and on ACTION_UP it restores the normal icon and passes buttonId to the callback.
         */
        public SelectorButton(Context context, int id, int idDown, int buttonId) {
            resId = id;
            resDownId = idDown;
            this.buttonId = buttonId;
            mContext = context;
            mImageView = new ImageView(mContext);

            setNormalIcon();
            mImageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            setDownIcon();
                            break;
                        case MotionEvent.ACTION_UP: {
                            setNormalIcon();
                            if (mCallback != null) {
                                mCallback.onClick(buttonId);
                            }
                        }
                        break;
                    }
                    return true;
                }
            });
        }

        /**
         * Path variant with the same touch behaviour, except that each icon change decodes the
         * image again through getBitmapFromAsset; a resource that cannot be loaded leaves the
         * ImageView without an image.
         */
        public SelectorButton(Context context, String path, String pathDown,
                              int buttonId) {
            resPath = path;
            resPathDown = pathDown;
            this.buttonId = buttonId;
            mContext = context;
            mImageView = new ImageView(mContext);

            setNormalIconPath();
            mImageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            setDownIconPath();
                            break;
                        case MotionEvent.ACTION_UP: {
                            setNormalIconPath();
                            if (mCallback != null) {
                                mCallback.onClick(buttonId);
                            }
                        }
                        break;
                    }
                    return true;
                }
            });
        }

        public void setNormalIcon() {
            mImageView.setImageResource(resId);
        }

        public void setDownIcon() {
            mImageView.setImageResource(resDownId);
        }

        public void setNormalIconPath() {
            mImageView.setImageBitmap(getBitmapFromAsset(resPath));
        }

        public void setDownIconPath() {
            mImageView.setImageBitmap(getBitmapFromAsset(resPathDown));
        }

        public void setOnClickSelectorButtonListener(
                OnClickSelectorButtonListener listener) {
            mCallback = listener;
        }
    }

    /**
     * Integer point, used both for view-local coordinates and for raw screen coordinates.
     */
    public class Position {
        public int x;
        public int y;
    }

    public interface setSelectorButtonCallback {
        void onClick(int whichButton);
    }

    /**
     * 通过直接添加的方式加入自定义的动作
     *
     * @param bitmapPath      资源图片路径
     * @param bitmapDownPath  按钮按下时的图片路径
     * @param customizeButton 自定义按钮所带的ID
     */
    public void addCustomizeButton(String bitmapPath, String bitmapDownPath,
                                   int customizeButton) {
        // Appends after any style buttons, then builds a new SelectorFuncBar in customize mode.
        // That rebuilds the popup with the whole list and sets autoPopulate to true, even for a
        // style that had left it off.
        mArrayListSelectorButtons.add(new SelectorButton(mContext, bitmapPath, bitmapDownPath,
                customizeButton));

        mSelectorFuncBar = new SelectorFuncBar(mContext, SelectorView.STYLE_CUSTOMIZE);
    }

    /**
     * 复位清除自定义的图标
     */
    public void clearCustomizeButton() {
        // Removes every button, including those the style added. Until buttons are added again,
        // onTouchEvent ignores all events, and the popup already built keeps its old contents.
        mArrayListSelectorButtons.clear();
    }
}
