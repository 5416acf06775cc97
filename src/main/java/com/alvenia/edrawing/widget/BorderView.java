/*
 * Builds the drawing screen as one RelativeLayout and handles two-finger pan, zoom and rotate of
 * the canvas. A dark-grey root holds, bottom to top, mDrawView (the WkPaintView with a
 * SelectorView over it), the pen edit toolbar, a hidden color picker, the pen color panel and the
 * pen config panel. Touch events pass through handleEvent from both the intercept and touch
 * callbacks. A second finger locks the paint canvas, and mDrawView is transformed from baselines
 * saved in the mPre fields. The canvas is unlocked 100 ms after the last finger lifts. Drawing,
 * selection and stroke-end callbacks refresh the toolbar's undo/redo state and can post
 * PENTOOLS_CLOSE to the supplied Handler.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melretro.wkpaintview.interfaces.PaintViewHolder;
import com.melretro.wkpaintview.view.SelectorView;
import com.melretro.wkpaintview.view.WkPaintView;
import com.alvenia.edrawing.R;
import com.alvenia.edrawing.interfaces.MyOnClickListenner;
import com.alvenia.edrawing.utils.TouchEventUtil;

public class BorderView extends RelativeLayout implements MyOnClickListenner {
	private static final String TAG = "BorderView";

	/**
	 * Message what codes for the constructor's Handler; PENTOOLS_CLOSE is posted when a stroke
	 * starts on a phone-sized screen.
	 */
	public static final int PENTOOLS_OPNE = 11;
	public static final int PENTOOLS_CLOSE = 12;
	public WkPaintView mPaintView;
	public SelectorView mSelectorView;
	public RelativeLayout mDrawView;
	public PenColorView mPenColorView;
	public PenEditView mPenEditView;
	public PenConfigView mPenConfigView;
	public ColorPickerView mColorPickerView;

	private RelativeLayout mShowView;
	private Context mContext;
	/**
	 * May be null; every send is guarded.
	 */
	private Handler mhandler = null;

	public BorderView(Context context,Handler mhandler) {
		super(context);
		this.mhandler = mhandler;
		mContext = context;
		init();
	}

	/**
	 * initViews must run first because it creates mPenEditView, which is then asked to set its
	 * undo/redo buttons.
	 */
	private void init() {
		initViews();
		mPenEditView.updateViewsRedoUndo();
	}

	// 初始化视图
	private void initViews() {
		// Children added later draw above earlier ones, so the addView order below sets the
		// layering of canvas, toolbar, picker and panels.
		mShowView = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams showParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mShowView.setBackgroundColor(Color.DKGRAY);

		// 设置画图层
		mPaintView = new WkPaintView(getContext());
		RelativeLayout.LayoutParams paintViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// 设置一个背景，用来做画图区域的显示
		mPaintView.setBackgroundResource(R.drawable.book_in_page_0);

		// 添加SelectorView，用来做区域选择
		mSelectorView = new SelectorView(getContext(), SelectorView.STYLE_CUSTOMIZE);

		// 将SelectorView绑定到画图层
		mSelectorView.bindPaintView(mPaintView);

		// 添加自定义按钮
		mSelectorView.addCustomizeButton(null, null, SelectorView.BT_MOVE);

		RelativeLayout.LayoutParams selectViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// 将mPaintView和mSelectorView放在mDrawView上，以便通过mDrawView来做放大、平移、旋转
		mDrawView = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams drawViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The selector is added after the paint view so it sits on top, and both move together
		// when mDrawView is scaled, translated or rotated.
		mDrawView.addView(mPaintView, paintViewParams);
		mDrawView.addView(mSelectorView, selectViewParams);
		mShowView.addView(mDrawView, drawViewParams);

		mSelectorView
				.setOnSelectorListener(new SelectorView.OnSelectorListener() {
					@Override
					public void onSelected(SelectorView v, Rect area, int funcId) {
						// BT_DELETE erases strokes inside the selected rectangle and BT_MOVE lifts
						// them as a bitmap for moving. Either way the undo/redo buttons are
						// refreshed afterwards.
						switch (funcId) {
						case SelectorView.BT_DELETE: {
							Log.d("MainActivity", "func Id:" + funcId);
							// 第一个参数和第二个参数表示的应该是坐标系的左上角坐标；第三个和第四个参数表示坐标系的右下角坐标
							mPaintView.rectSelect(area.left, area.top,area.right, area.bottom,WkPaintView.RECT_SELECT_ACTION_DELETE);
						}
							break;
						case SelectorView.BT_MOVE: {
							mPaintView.rectSelectBitmap(area.left, area.top,area.right, area.bottom, WkPaintView.RECT_SELECT_ACTION_MOVE);
						}
							break;
						default:
							Log.d("MainActivity", "Invalid area");
							break;
						}
						updateViews();
					}
				});

		// 添加一个画笔功能的菜单工具条
		mPenEditView = new PenEditView(mContext, mPaintView);
		mPenEditView.bindSelectorView(mSelectorView);
		RelativeLayout.LayoutParams penEditViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mShowView.addView(mPenEditView, penEditViewParams);

		LinearLayout.LayoutParams colorViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// 颜色调节面板
		mColorPickerView = new ColorPickerView(getContext());
		// Starts hidden. Each color it reports is forwarded to the pen color panel's button
		// through mOnColorChangerListener.
		mColorPickerView.setVisibility(View.INVISIBLE);
		mColorPickerView.setOnColorChangerListener(mOnColorChangerListener);
		mShowView.addView(mColorPickerView,colorViewParams);

		mPenColorView = new PenColorView(mContext, mPaintView,mhandler);
		mPenColorView.setUpListener(this);

		// Phone layout uses a larger pen color panel with a larger negative offset and hides the
		// edit toolbar from the start; other screens keep the toolbar visible.
		if(isPhoneScreen()) {
			LinearLayout.LayoutParams penColorViewParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.x1000),
					(int) getResources().getDimension(R.dimen.x1000));
			mShowView.addView(mPenColorView, penColorViewParams);
			mPenColorView.setTranslationX(-(int) getResources().getDimension(R.dimen.x350));
			mPenColorView.setTranslationY(-(int) getResources().getDimension(R.dimen.x350));
			mPenEditView.setVisibility(INVISIBLE);
		}else{
			LinearLayout.LayoutParams penColorViewParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.x600),
					(int) getResources().getDimension(R.dimen.x600));
			mShowView.addView(mPenColorView, penColorViewParams);
			mPenColorView.setTranslationX(-(int) getResources().getDimension(R.dimen.x200));
			mPenColorView.setTranslationY(-(int) getResources().getDimension(R.dimen.x200));
		}

		// 画笔设置视图
		mPenConfigView = new PenConfigView(getContext(), mPaintView);
		mPenConfigView.setUpListener(this);
		RelativeLayout.LayoutParams penConfigViewParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mShowView.addView(mPenConfigView, penConfigViewParams);

		addView(mShowView, showParams);

		// 设置画笔触摸事件回调
		mPaintView.getHolder().setOnTouchCallback(mPaintViewOnTouchCb);
		mPaintView.getHolder().setOnSelectCallback(mPaintViewOnSelectCb);
	}

	/**
	 * Both conditions must hold: 440 dpi at 1080 px wide is a phone, while 480 dpi at 720 px wide
	 * is not.
	 */
	public boolean isPhoneScreen(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.densityDpi >= 420 && dm.widthPixels >= 1080;
	}

	private ColorPickerView.OnColorChangerListener mOnColorChangerListener = new ColorPickerView.OnColorChangerListener(){
		@Override
		public void onColorChange(int color) {
			mPenColorView.setColorBtnBg(color);
		}
	};

	/*
	 * 画笔触摸事件回调
	 */
	PaintViewHolder.OnTouchCallback mPaintViewOnTouchCb = new PaintViewHolder.OnTouchCallback() {
		@Override
		public void onTouchDown(int pointId, float x, float y, float pressure) {
			mPenColorView.setVisibility(VISIBLE);
			mPenColorView.displayTools(false);
			if(isPhoneScreen()) {
				mPenEditView.setVisibility(INVISIBLE);
				if (mhandler != null) {
					mhandler.sendMessage(Message.obtain(mhandler, PENTOOLS_CLOSE));
				}
			}
		}

		@Override
		public void onTouchUp(int pointId, float x, float y, float pressure) {
			// A finished stroke changes the undo stack, so the undo/redo buttons are refreshed.
			updateViews();
		}

		@Override
		public void onTouchMove(int pointId, float x, float y, float pressure) {
		}
	};

	/*
	 * 选择回调
	 */
	PaintViewHolder.OnSelectCallback mPaintViewOnSelectCb = new PaintViewHolder.OnSelectCallback() {
		@Override
		public void onTouchUp(float x, float y) {
			updateViews();
		}
	};

	/*
	 * 更新视图
	 */
	public void updateViews() {
		mPenEditView.updateViewsRedoUndo();
	}

	/*
	 * 设置画笔编辑视图的可见性
	 */
	public void setCustomVisibility(boolean isVisible) {
		if (isVisible) {
			mPenEditView.setVisibility(VISIBLE);
			mPenColorView.setVisibility(VISIBLE);
			mPenConfigView.setVisibility(VISIBLE);
		} else {
			mPenEditView.setVisibility(GONE);
			mPenColorView.setVisibility(GONE);
			mPenConfigView.setVisibility(GONE);
		}
	}

	/*
	 * 设置添加笔记的点击监听
	 */
	public void setAddNoteOnClickListener(
			PenEditView.AddNoteOnClickListener onClickListener) {
		mPenEditView.setAddNoteOnClickListener(onClickListener);
	}

	/*
	 * 设置Eye按钮的点击监听
	 */
	public void setEyeOnClickListener(
			PenEditView.EyeOnClickListener onClickListener) {
		mPenEditView.setEyeOnClickListener(onClickListener);
	}

	@Override
	public void onMyClick(View v) {
	}

	/* 限定旋转角度：接近90度整数倍时吸附到该角度 */
	private double amendAngle(double angle){
		double remainder = Math.abs(angle % 90);
		int quarterTurns = (int) (angle / 90);
		if(Math.abs(remainder)<=5){
			angle = quarterTurns * 90;
		}else if(90-Math.abs(remainder)<=5){
			if(angle>=0){
				angle = (int) ((angle+5)/90) * 90;
			}else{
				angle = (int) ((angle-5)/90) * 90;
			}
		}
		return angle;
	}

	/**
	 * Distance and midpoint at the start of the current two-finger drag; scale and pan are
	 * measured against them.
	 */
	private float mOldDistance = 0;
	private PointF mOldMidPointer = null;
	/**
	 * Spacing and angle when the second finger landed, used for the start-of-drag threshold and
	 * the rotation delta.
	 */
	private float mFirstDistance = 0;
	private double mFirstTouchAngle;
	/**
	 * 0 means no two-finger gesture, 1 means two fingers are down but still under the threshold,
	 * and 2 means the canvas is being transformed.
	 */
	private int mDragState = 0;

	/**
	 * Transform committed at the last pointer-up; each move applies the current gesture on top of
	 * these values.
	 */
	private double mPreAngle = 0;
	private float mPreTranslateX = 0;
	private float mPreTranslateY = 0;
	private float mPreScaleFactor = 1;

	private void handleEvent(MotionEvent event){
		// Masking strips the pointer index so the ACTION_POINTER_DOWN and ACTION_POINTER_UP cases
		// match.
		switch(event.getAction()&MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN: {
				// Cancels a pending unlock, so a new touch within 100 ms of lifting keeps the
				// canvas locked.
				getHandler().removeCallbacks(switchModeRunable);
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Resetting the state here, with the unlock delayed, keeps the last finger of a
				// pinch from drawing while it lifts.
				mOldDistance = 0;
				mDragState = 0;
				postDelayed(switchModeRunable, 100);
				break;
			}
			// Commits the current transform as the new baseline and clamps it. Translation is
			// limited to half the screen, so at 1080 px wide -700 becomes -540. Scale has a floor
			// of 0.3 and no ceiling.
			case MotionEvent.ACTION_POINTER_UP: {
				mPreAngle = mDrawView.getRotation();
				mPreTranslateX = mDrawView.getTranslationX();
				if(Math.abs(mPreTranslateX)>getResources().getDisplayMetrics().widthPixels/2) {
					mPreTranslateX = mPreTranslateX<0?-(getResources().getDisplayMetrics().widthPixels/2)
							:getResources().getDisplayMetrics().widthPixels/2;
					mDrawView.setTranslationX(mPreTranslateX);
				}
				mPreTranslateY = mDrawView.getTranslationY();
				if(Math.abs(mPreTranslateY)>getResources().getDisplayMetrics().heightPixels/2) {
					mPreTranslateY = mPreTranslateY<0?-(getResources().getDisplayMetrics().heightPixels/2)
							:getResources().getDisplayMetrics().heightPixels/2;
					mDrawView.setTranslationY(mPreTranslateY);
				}
				mPreScaleFactor = mDrawView.getScaleX();
				if(mPreScaleFactor<0.3) {
					mPreScaleFactor = 0.3f;
					mDrawView.setScaleX(mPreScaleFactor);
					mDrawView.setScaleY(mPreScaleFactor);
				}
				break;
			}
			// Records the two-finger baselines and locks the canvas so the gesture does not leave
			// strokes.
			case MotionEvent.ACTION_POINTER_DOWN: {
				mDragState = 1;
				mOldMidPointer = TouchEventUtil.middleOfTwoFinger(event);
				mFirstDistance = TouchEventUtil.spacingOfTwoFinger(event);
				mOldDistance = TouchEventUtil.spacingOfTwoFinger(event);
				mFirstTouchAngle = TouchEventUtil.getTouchAngle(event.getX(), event.getY(), mOldMidPointer.x, mOldMidPointer.y);
				mPaintView.lockCanvas(true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Only exactly two pointers move the canvas; a third finger pauses the transform.
				if (mDragState != 0 && event.getPointerCount() == 2) {
					PointF midPointer = TouchEventUtil.middleOfTwoFinger(event);
					double touchAngle = TouchEventUtil.getTouchAngle(
							event.getX(), event.getY(), midPointer.x, midPointer.y);

					// The threshold scales with view width, so 1080 pixels gives 36 px. Until
					// spacing, midpoint or angle (by more than 2) passes it, mDragState stays 1 and
					// nothing moves.
					int slop = getWidth() / 30;
					// 两指间距、角度或中点的变化超过阈值后进入拖动状态
					if( 2 != mDragState ){
						float spacing = TouchEventUtil.spacingOfTwoFinger(event);
						if( Math.abs(spacing-mFirstDistance)>slop
								||Math.abs((touchAngle-mFirstTouchAngle))>2
								||Math.abs(midPointer.x-mOldMidPointer.x)>slop
								||Math.abs(midPointer.y-mOldMidPointer.y)>slop){
							mDragState = 2;
						}
					}
					if( 2 == mDragState ){
						// A zero baseline is re-taken from this event and the frame is skipped,
						// which keeps newDistance / mOldDistance from dividing by zero.
						if( mOldDistance == 0 ){
							mOldDistance = TouchEventUtil.spacingOfTwoFinger(event);
							mOldMidPointer = TouchEventUtil.middleOfTwoFinger(event);
							break;
						}
						float newDistance = TouchEventUtil.spacingOfTwoFinger(event);
						// Scale is relative to the drag start and multiplied by the committed
						// scale. Fingers going from 200 to 300 px apart with a committed 0.5 give
						// 0.75.
						float scaleFactor = newDistance / mOldDistance;
						// Rotation is the angle swept since the second finger landed plus the
						// committed angle, snapped by amendAngle before use.
						double angle = touchAngle - mFirstTouchAngle;
						angle += mPreAngle;
						// Position is the midpoint's shift since the drag started plus the
						// committed translation.
						mDrawView.setX(midPointer.x-mOldMidPointer.x+mPreTranslateX);
						mDrawView.setY(midPointer.y-mOldMidPointer.y+mPreTranslateY);
						mDrawView.setScaleX(mPreScaleFactor*scaleFactor);
						mDrawView.setScaleY(scaleFactor*mPreScaleFactor);
						angle = amendAngle(angle);
						mDrawView.setRotation((float)angle);
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every event is tracked here, but super's result is returned so child views such as the
		// paint view still receive touches.
		handleEvent(event);
		return super.onInterceptTouchEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleEvent(event);
		// Returning true keeps the rest of the gesture coming to this view when no child took the
		// down event.
		return true;
	}

	/**
	 * Posted 100 ms after the last finger lifts; it ends the gesture state and lets the paint view
	 * draw again.
	 */
	Runnable switchModeRunable = new Runnable(){
		@Override
		public void run() {
			mDragState = 0;
			mPaintView.lockCanvas(false);
		}
	};

	/**
	 * Resets both the view's transform and the committed baselines so the next gesture starts from
	 * the untransformed canvas.
	 */
	public void refreshDrawView(){
		mDrawView.setTranslationX(0);
		mDrawView.setTranslationY(0);
		mDrawView.setScaleX(1);
		mDrawView.setScaleY(1);
		mDrawView.setRotation(0);
		mPreAngle = 0;
		mPreTranslateX = 0;
		mPreTranslateY = 0;
		mPreScaleFactor = 1;
	}
}
