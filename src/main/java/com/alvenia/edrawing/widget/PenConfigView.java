/*
 * Builds a pen settings panel for a WkPaintView and keeps one PenProp per pen type in
 * mPenPropHashMap, keyed by the type the paint view currently reports. In onClick, button taps
 * change the paint view's pen type or shape, and restorePenPropAndUI then pushes the stored size
 * and alpha limits of the active type to the paint view and sets the six seek bars from them. Seek
 * bar listeners turn progress back into absolute values by adding the type's min range, write them
 * to the map entry and the paint view, and then call restorePenPropAndUI to resync everything. The
 * shape tools switch to the plain pen but borrow limits from mPrevPenType, which the cancel button
 * returns to. The constructor builds the map before the views and then sets the starting pen,
 * because setters and seek bar setup read the current type's entry.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import com.melretro.wkpaintview.painttools.PenProp;
import com.melretro.wkpaintview.view.WkPaintView;
import com.alvenia.edrawing.R;
import com.alvenia.edrawing.interfaces.MyOnClickListenner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements SetUpListener so a host can register a MyOnClickListenner, which onClick notifies of
 * each button tap before this view handles it.
 */
public class PenConfigView extends RelativeLayout implements View.OnClickListener, MyOnClickListenner.SetUpListener {

	private static final String TAG = PenConfigView.class.getSimpleName();

	private static final int DEFAULT_PENSIZE = 6;

	public static final int FACTOR_PEN_ALPHA = 1;
	public static final int FLAG_PEN_ALPHA = 0x29a;
	/**
	 * Upper alpha bound given to every pen type; 0xff is 255, so with a min range of 1 each alpha
	 * bar spans 254 steps.
	 */
	public static final int MAX_ALPHA = 0xff;

	/**
	 * Pen type that restoreToolPropAndUI borrows limits from and that the cancel button returns
	 * to; set by the constructor, by showPopupWindowSeekBar and by the draw tool button.
	 */
	public int mPrevPenType = 0;

	/**
	 * Stays null until setUpListener is called; onClick checks for null before forwarding.
	 */
	private MyOnClickListenner mMyOnclickListerner;

	private Context mContext;

	private WkPaintView mPaintView;

    private LinearLayout mLayoutPenSize;
    private LinearLayout mLayoutPenSizeProgressBar;
    private LinearLayout mLayoutPenConfigMaxMin;

    /**
     * Preview circle shown while the main size or alpha bar is dragged and hidden again on
     * release.
     */
    private PenSizeView mViewPenSize;
	/**
	 * Filled by the init*Prop methods; setters fetch the current type's entry, change it in place
	 * and put the same object back under the same key.
	 */
	private HashMap<Integer, PenProp> mPenPropHashMap = new HashMap<Integer, PenProp>();
	private HashMap<Integer, View> mPenTypeButtonMap = new HashMap<Integer, View>();

    /**
     * Child 0 holds the size and alpha bars, child 1 holds the shape tool buttons.
     */
    private ViewSwitcher mViewSwitcher;
	
	private SeekBar mSeekBarPenSize;
    private SeekBar mSeekBarPenSizeMax;
    private SeekBar mSeekBarPenSizeMin;
    private SeekBar mSeekBarPenAlpha;
    private SeekBar mSeekBarPenAlphaMax;
    private SeekBar mSeekBarPenAlphaMin;

    private ImageView mBtnPenSizeSetting;
    private ImageButton mBtnPen00;
    private ImageButton mBtnPen01;
    private ImageButton mBtnPen02;
    private ImageButton mBtnPen03;
    private ImageButton mBtnEraser;
    private ImageButton mBtnDrawTool;
    private ImageButton mBtnToolLine;
    private ImageButton mBtnToolCircle;
    private ImageButton mBtnToolRect;
    private Button mBtnToolCancel;

	/**
	 * Includes the draw tool, so selecting it through highLightSelectPenType clears every pen
	 * highlight.
	 */
	private ArrayList<ImageButton> mPenTypeButtons;
	private ArrayList<ImageButton> mPenToolButtons;
    
    /**
     * Order matters: init fills the map and finds the views, then the pressure pen becomes active,
     * and only then can its entry be read for the starting size and alpha.
     */
    public PenConfigView(Context context, WkPaintView paintView) {
        super(context);
		mContext = context;
		mPaintView = paintView;
		init();
		setPenType(WkPaintView.PEN_TYPE.PRESSURE_PEN);
        // For the pressure pen the max size is 7, so the entry's size and the paint view's pen
        // size both start at 7.
        setPenSize(mPenPropHashMap.get(getPenType()).getMaxSize());
        // Starts alpha at the pressure pen's max alpha of 229, which is sent to the paint view as
        // its max alpha.
        setPenAlpha(mPenPropHashMap.get(getPenType()).getMaxAlpha());
        mPrevPenType = mPaintView.getPenType();
    }
    
    /**
     * Inflates view_pen_config into this RelativeLayout, filling it. initData must run before
     * initViews because initViews reads the current type's entry to set the size bar.
     */
    private void init() {
    	
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root, so the layout params come only from the addView call below.
		View view = inflater.inflate(R.layout.view_pen_config, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	initData();
    	initViews();
    }
    
    private void initViews() {
        mLayoutPenSize = findViewById(R.id.layout_pen_size);
        // The size panel stays hidden until a pen, the eraser or the draw tool is tapped.
        mLayoutPenSize.setVisibility(View.INVISIBLE);

        mLayoutPenSizeProgressBar = findViewById(R.id.layout_pen_size_progressbar);

    	mBtnPen00 = findViewById(R.id.btn_pen_00);
    	// Pre-selected to match the pressure pen that the constructor makes active.
    	mBtnPen00.setSelected(true);
    	mBtnPen01 = findViewById(R.id.btn_pen_01);
    	mBtnPen02 = findViewById(R.id.btn_pen_02);
    	mBtnPen03 = findViewById(R.id.btn_pen_03);
    	
    	mBtnEraser = findViewById(R.id.btn_eraser);
    	mBtnDrawTool = findViewById(R.id.btn_draw_tool);
    	
    	mBtnPen00.setOnClickListener(this);    	
    	mBtnPen01.setOnClickListener(this);
    	mBtnPen02.setOnClickListener(this);
    	mBtnPen03.setOnClickListener(this);
    	mBtnEraser.setOnClickListener(this);
    	mBtnDrawTool.setOnClickListener(this);
    	
    	mPenTypeButtons = new ArrayList<ImageButton>();
    	mPenTypeButtons.add(mBtnPen00);
    	mPenTypeButtons.add(mBtnPen01);
    	mPenTypeButtons.add(mBtnPen02);
    	mPenTypeButtons.add(mBtnPen03);
    	mPenTypeButtons.add(mBtnEraser);
    	mPenTypeButtons.add(mBtnDrawTool);


        // These type keys must match those used in initPressurePenProp to initEraserProp, in
        // onClick and in onclick_reseat_pen. The draw tool has no entry, so cancel cannot
        // re-highlight it.
        mPenTypeButtonMap.put(WkPaintView.PEN_TYPE.PRESSURE_PEN, mBtnPen00);
        mPenTypeButtonMap.put(WkPaintView.PEN_TYPE.PRESSURE_PENCIL, mBtnPen01);
        mPenTypeButtonMap.put(WkPaintView.PEN_TYPE.PRESSURE_PEN_INK, mBtnPen02);
        mPenTypeButtonMap.put(WkPaintView.PEN_TYPE.PRESSURE_PEN_MARK, mBtnPen03);
        mPenTypeButtonMap.put(WkPaintView.PEN_TYPE.ERASER, mBtnEraser);


    	mBtnToolLine = findViewById(R.id.btn_tool_line);
    	mBtnToolLine.setOnClickListener(this);
    	
    	mBtnToolCircle = findViewById(R.id.btn_tool_circle);
    	mBtnToolCircle.setOnClickListener(this);
    	
    	mBtnToolRect = findViewById(R.id.btn_tool_square);
    	mBtnToolRect.setOnClickListener(this);
    	
    	mBtnToolCancel = findViewById(R.id.btn_tool_cancel);
    	mBtnToolCancel.setOnClickListener(this);
    	
    	mPenToolButtons = new ArrayList<ImageButton>();
    	mPenToolButtons.add(mBtnToolLine);
    	mPenToolButtons.add(mBtnToolCircle);
    	mPenToolButtons.add(mBtnToolRect);

    	mViewPenSize = findViewById(R.id.iv_pen_size);
        mViewSwitcher = findViewById(R.id.viewSwitcher);

    	mLayoutPenConfigMaxMin = this.findViewById(R.id.layout_pen_config_max_min);
        // Hidden at start; btn_pen_config_size_setting toggles it between visible and gone.
        mLayoutPenConfigMaxMin.setVisibility(View.GONE);

        mSeekBarPenSize = findViewById(R.id.seek_bar_pen_size);
        // Progress is stored as an offset from the type's min size range: for the pressure pen, 7
        // - 1 = 6.
        mSeekBarPenSize.setProgress((int)mPenPropHashMap.get(getPenType()).getMaxSize()-(int)mPenPropHashMap.get(getPenType()).getMinSizeRange());
        mSeekBarPenSize.setOnSeekBarChangeListener(mPenSizeSeekBarChangeListener);
        mSeekBarPenSizeMax = findViewById(R.id.seek_bar_pen_size_max);
        mSeekBarPenSizeMax.setOnSeekBarChangeListener(mPenSizeMaxSeekBarChangeListener);
        mSeekBarPenSizeMin = findViewById(R.id.seek_bar_pen_size_min);
        mSeekBarPenSizeMin.setOnSeekBarChangeListener(mPenSizeMinSeekBarChangeListener);

        mSeekBarPenAlpha = findViewById(R.id.seek_bar_alpha);
        mSeekBarPenAlpha.setOnSeekBarChangeListener(mPenAlphaSeekBarChangeListener);
        mSeekBarPenAlphaMax = findViewById(R.id.seek_bar_alpha_max);
        mSeekBarPenAlphaMax.setOnSeekBarChangeListener(mPenAlphaMaxSeekBarChangeListener);
        mSeekBarPenAlphaMin = findViewById(R.id.seek_bar_alpha_min);
        mSeekBarPenAlphaMin.setOnSeekBarChangeListener(mPenAlphaMinSeekBarChangeListener);

        mBtnPenSizeSetting = findViewById(R.id.btn_pen_config_size_setting);
        mBtnPenSizeSetting.setOnClickListener(this);
    }
    
    private void initData() {
    	initPressurePenProp();
    	initPressurePencilProp();
    	initInkPenProp();
    	initMarkPenProp();
    	initEraserProp();
	}
    
   /**
    * Pressure pen: a size range of 1 to 25 gives bars of 24 steps; the stroke starts at 3 to 7
    * with a gap of 4, and alpha at 127 to 229 with a gap of 102.
    */
   private void initPressurePenProp() {
    	PenProp penProp = new PenProp();
    	
    	penProp.setMaxSizeRange(25);
		penProp.setMinSizeRange(1);
    	
    	penProp.setMinSize(3);
    	penProp.setMaxSize(7);
    	// The gap between max and min is kept so the main size bar can move the minimum along with
    	// the size while preserving the spacing.
    	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
    	
    	penProp.setMaxAlphaRange(MAX_ALPHA);
    	penProp.setMinAlphaRange(1);
    	
    	penProp.setMinAlpha(127);
    	penProp.setMaxAlpha(229);
    	penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
    	
    	mPenPropHashMap.put(WkPaintView.PEN_TYPE.PRESSURE_PEN, penProp);
    }
    
   /**
    * Pencil: size range 1 to 20, stroke 5 to 6 with a gap of 1, alpha 77 to 204 with a gap of 127.
    */
   private void initPressurePencilProp() {
    	PenProp penProp = new PenProp();

		penProp.setMaxSizeRange(20);
		penProp.setMinSizeRange(1);
    	
    	penProp.setMinSize(5);
    	penProp.setMaxSize(6);
    	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
    	
    	penProp.setMaxAlphaRange(MAX_ALPHA);
    	penProp.setMinAlphaRange(1);
    	
    	penProp.setMinAlpha(77);
    	penProp.setMaxAlpha(204);
    	penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
    	
    	mPenPropHashMap.put(WkPaintView.PEN_TYPE.PRESSURE_PENCIL, penProp);
    }
 
   /**
    * Ink pen: size range 3 to 60, so bars span 57 steps; stroke 15 to 25 with a gap of 10, alpha
    * 178 to 230 with a gap of 52.
    */
   private void initInkPenProp() {
    	PenProp penProp = new PenProp();

		penProp.setMaxSizeRange(60);
		penProp.setMinSizeRange(3);
    	
    	penProp.setMinSize(15);
    	penProp.setMaxSize(25);
    	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
    	
    	penProp.setMaxAlphaRange(MAX_ALPHA);
    	penProp.setMinAlphaRange(1);
    	
    	penProp.setMinAlpha(178);
    	penProp.setMaxAlpha(230);
    	penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
    	
    	mPenPropHashMap.put(WkPaintView.PEN_TYPE.PRESSURE_PEN_INK, penProp);
    }

   /**
    * Marker: size range 3 to 50, stroke 8 to 30 with a gap of 22, alpha 51 to 127 with a gap of
    * 76.
    */
   private void initMarkPenProp() {
    	PenProp penProp = new PenProp();
    	
    	penProp.setMaxSizeRange(50);
    	penProp.setMinSizeRange(3);
    	
    	penProp.setMinSize(8);
    	penProp.setMaxSize(30);
    	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
    	
    	penProp.setMaxAlphaRange(MAX_ALPHA);
    	penProp.setMinAlphaRange(1);
    	
    	penProp.setMinAlpha(51);
    	penProp.setMaxAlpha(127);
        penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
    	
    	mPenPropHashMap.put(WkPaintView.PEN_TYPE.PRESSURE_PEN_MARK, penProp);
    }

   /**
    * Eraser: size range 1 to 100, stroke 30 to 60 with a gap of 30, and the same alpha span as the
    * marker.
    */
   private void initEraserProp() {
   	PenProp penProp = new PenProp();
   	
	   penProp.setMaxSizeRange(100);
	   penProp.setMinSizeRange(1);
   	
   	penProp.setMinSize(30);
   	penProp.setMaxSize(60);
   	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
   	
   	penProp.setMaxAlphaRange(MAX_ALPHA);
   	penProp.setMinAlphaRange(1);
   	
   	penProp.setMinAlpha(51);
   	penProp.setMaxAlpha(127);
       penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
   	
   	mPenPropHashMap.put(WkPaintView.PEN_TYPE.ERASER, penProp);
   }
    
    /**
     * Only changes the paint view's type; stored limits are not applied, so callers in onClick
     * follow this with restorePenPropAndUI.
     */
    public void setPenType(int type) {
        if (mPaintView != null) {
            mPaintView.setPenType(type);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }
    
    /**
     * The map key used everywhere comes from here, so it follows any type set on mPaintView,
     * including direct calls in onClick.
     */
    public int getPenType() {
        if( mPaintView != null ){
            return mPaintView.getPenType();
        }else{
            Log.e(TAG, "PaintView is null!");
            // Falls back to the pressure pen so map lookups still find an entry when no paint view is set.
            return WkPaintView.PEN_TYPE.PRESSURE_PEN;
        }
    }
    
    /**
     * Shows the size and alpha bars, puts the size bar at max size minus min range, and switches
     * the paint view back to freehand curves.
     */
    private void showPopupWindowSeekBar(int buttonId) {
        mViewSwitcher.setDisplayedChild(0);
        mLayoutPenSize.setVisibility(View.VISIBLE);
    	mSeekBarPenSize.setProgress((int)mPenPropHashMap.get(getPenType()).getMaxSize()-(int)mPenPropHashMap.get(getPenType()).getMinSizeRange());
    	// The preview circle takes the paint view's current pen colour.
    	mViewPenSize.setColor(mPaintView.getPenColor());
    	mPaintView.setPenShape(WkPaintView.PEN_SHAPE.CURV);
        // Recording the type here means a later cancel from the shape tool panel returns to this
        // pen.
        mPrevPenType = mPaintView.getPenType();
    }
    
    private void showPopupWindowPenTool() {
        mViewSwitcher.setDisplayedChild(1);
    	mLayoutPenSize.setVisibility(View.VISIBLE);
    }

    /**
     * Stores alpha in the entry's plain alpha field but sends it to the paint view as the max
     * alpha.
     */
    private void setPenAlpha(int alpha) {
    	Log.i(TAG, "setPenAlpha:"+alpha);
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setAlpha(alpha);
    	
    	mPenPropHashMap.put(getPenType(), penProp);
        if( mPaintView != null ){
        	mPaintView.setPenMaxAlpha(alpha);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }

	/**
	 * Updates both the stored min alpha and the paint view's min alpha.
	 */
	private void setPenAlphaMin(int alpha) {
		PenProp penProp = mPenPropHashMap.get(getPenType());
		penProp.setMinAlpha(alpha);

		mPenPropHashMap.put(getPenType(), penProp);
		if( mPaintView != null ){
			mPaintView.setPenMinAlpha(alpha);
		}else{
			Log.e(TAG, "PaintView is null!");
		}
	}

    /**
     * Unlike setPenAlpha, this changes the entry's maxAlpha, which restorePenPropAndUI reads back.
     */
    private void setPenAlphaMax(int alpha) {
    	Log.i(TAG, "setPenAlpha:"+alpha);
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setMaxAlpha(alpha);
    	
    	mPenPropHashMap.put(getPenType(), penProp);
        if( mPaintView != null ){
        	mPaintView.setPenMaxAlpha(alpha);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }
    
    /**
     * Stores the size in the entry's plain size field and forwards it to the paint view's pen
     * size.
     */
    private void setPenSize(float size) {
    	Log.i(TAG, "setPenSize:"+size);
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setSize(size);
    	
    	mPenPropHashMap.put(getPenType(), penProp);
        if (mPaintView != null) {
        	mPaintView.setPenSize(size);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }
    
    /**
     * Applies the active type's four limits to the paint view, then sets each bar's max and
     * progress as offsets from the type's min range. For the pressure pen, the size bars get a max
     * of 24 with progress 6 (max) and 2 (min), and the alpha bars get a max of 254 with progress
     * 228 and 126.
     */
    private void restorePenPropAndUI() {
    	PenProp penProp = mPenPropHashMap.get(getPenType());
        if (mPaintView != null) {
        	mPaintView.setPenMaxSize(penProp.getMaxSize());
        	mPaintView.setPenMinSize(penProp.getMinSize());
        	mPaintView.setPenMaxAlpha(penProp.getMaxAlpha());
        	mPaintView.setPenMinAlpha(penProp.getMinAlpha());

        }else{
            Log.e(TAG, "PaintView is null!");
        }
        
        // Max is set before progress because SeekBar clamps progress to its current max; otherwise
        // switching from a narrow pen to a wide one would cut the new value.
        mSeekBarPenSize.setMax((int)penProp.getMaxSizeRange()-(int)penProp.getMinSizeRange());
        mSeekBarPenSize.setProgress((int)penProp.getMaxSize()-(int)penProp.getMinSizeRange());

        mSeekBarPenSizeMax.setMax((int)penProp.getMaxSizeRange()-(int)penProp.getMinSizeRange());
        mSeekBarPenSizeMax.setProgress((int)penProp.getMaxSize()-(int)penProp.getMinSizeRange());

        mSeekBarPenSizeMin.setMax((int)penProp.getMaxSizeRange()-(int)penProp.getMinSizeRange());
        mSeekBarPenSizeMin.setProgress((int)penProp.getMinSize()-(int)penProp.getMinSizeRange());

		Log.i(TAG, "restorePenPropAndUI:"+penProp.getMaxAlpha());
        mSeekBarPenAlpha.setMax(penProp.getMaxAlphaRange()-penProp.getMinAlphaRange());
        mSeekBarPenAlpha.setProgress(penProp.getMaxAlpha()-penProp.getMinAlphaRange());

        mSeekBarPenAlphaMax.setMax(penProp.getMaxAlphaRange()-penProp.getMinAlphaRange());
        mSeekBarPenAlphaMax.setProgress(penProp.getMaxAlpha()-penProp.getMinAlphaRange());

        mSeekBarPenAlphaMin.setMax(penProp.getMaxAlphaRange()-penProp.getMinAlphaRange());
        mSeekBarPenAlphaMin.setProgress(penProp.getMinAlpha()-penProp.getMinAlphaRange());
    }
    
    /**
     * Reads mPrevPenType rather than the current type, because the current type is the plain pen
     * while a shape tool is active.
     */
    private void restoreToolPropAndUI() {
    	// Shape tools take their size and alpha from the pen that was active before the tool
    	// opened, not from the plain pen. Min and max alpha are set to the same value so the tool draws
    	// at one fixed alpha.
    	PenProp penProp = mPenPropHashMap.get(mPrevPenType);
        // The null check skips the push when mPrevPenType has no entry in the map.
        if (mPaintView != null && penProp!= null) {
        	mPaintView.setPenMaxSize(penProp.getMaxSize());
        	mPaintView.setPenMinSize(penProp.getMinSize());
        	int alpha = penProp.getMaxAlpha();
        	// keep shapes visible when the previous pen is almost transparent
        	if (alpha <= 10)
        		alpha = 100;
        	mPaintView.setPenMaxAlpha(alpha);
        	mPaintView.setPenMinAlpha(alpha);
        	Log.e(TAG, "PaintView alpha is:"+alpha);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }

    /**
     * Recomputes the gap after the max or min bar moves, so the main size bar keeps the new
     * spacing; for example, max 10 and min 4 store 6.
     */
    private void updatelastPenSizeRange() {
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
    }

    /**
     * Same as the size gap, for alpha: max 200 and min 120 store 80.
     */
    private void updatelastPenAlphaRange() {
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
    }

	/**
	 * Updates the stored max size and the paint view's max size together.
	 */
	private void setPenSizeMax(int size) {
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setMaxSize(size);
    	mPenPropHashMap.put(getPenType(), penProp);
        if (mPaintView != null) {
			Log.i(TAG, "setPenMaxSize pensize:"+size);
        	mPaintView.setPenMaxSize(size);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }

    /**
     * Updates the stored min size and the paint view's min size together.
     */
    private void setPenSizeMin(int size) {
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setMinSize(size);
    	mPenPropHashMap.put(getPenType(), penProp);
        if (mPaintView != null) {
        	mPaintView.setPenMinSize(size);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }

    /**
     * Under Android's touch dispatch this runs only for touches that no child button or bar
     * consumed; such a touch hides the size bar layout and collapses the max/min panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLayoutPenSizeProgressBar.setVisibility(View.INVISIBLE);
        mLayoutPenConfigMaxMin.setVisibility( View.GONE );
        return super.onTouchEvent(event);
    }
    
    /**
     * Selects only the button whose id equals resId. An id matching none of them leaves every
     * button deselected.
     */
    private void highLightSelectPenType(int resId) {
    	for(int i = 0; i < mPenTypeButtons.size(); ++i) {
    		View view = mPenTypeButtons.get(i);
    		if(view.getId() != resId) {
    			view.setSelected(false);
    		}else{
    			view.setSelected(true);
    		}
    	}
    }
    
    /**
     * Same radio-style highlight for the line, circle and rectangle buttons.
     */
    private void highLightSelectPenTool(int resId) {
    	for(int i = 0; i < mPenToolButtons.size(); ++i) {
    		View view = mPenToolButtons.get(i);
    		if(view.getId() != resId) {
    			view.setSelected(false);
    		}else{
    			view.setSelected(true);
    		}
    	}
    }

	@Override
	public void setUpListener(MyOnClickListenner onClickListener) {
		mMyOnclickListerner = onClickListener;
	}

	/**
	 * The registered listener is notified first, before any pen state changes.
	 */
	@Override
	public void onClick(View v) {
		if (mMyOnclickListerner != null) {
			mMyOnclickListerner.onMyClick(v);
		}
		int id = v.getId();
		// The eraser disables the draw tool; any other tap except the max/min toggle turns it back
		// on with its normal icon.
		if (id != R.id.btn_eraser && id != R.id.btn_pen_config_size_setting){
			if (!mBtnDrawTool.isClickable()){
				mBtnDrawTool.setClickable(true);
				mBtnDrawTool.setImageResource(R.drawable.tools_wrench);
			}
		}

		switch (id) {
		case R.id.btn_pen_00:
			setPenType(WkPaintView.PEN_TYPE.PRESSURE_PEN);
			// Must follow setPenType, because it reads the entry for the type the paint view now
			// reports.
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
		case R.id.btn_pen_01:
			setPenType(WkPaintView.PEN_TYPE.PRESSURE_PENCIL);
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
		case R.id.btn_pen_02:
			setPenType(WkPaintView.PEN_TYPE.PRESSURE_PEN_INK);
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
		case R.id.btn_pen_03:
			setPenType(WkPaintView.PEN_TYPE.PRESSURE_PEN_MARK);
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
           case R.id.btn_eraser:
                   setPenType(WkPaintView.PEN_TYPE.ERASER);
                   restorePenPropAndUI();
                   highLightSelectPenType(id);
                   showPopupWindowSeekBar(id);
                   // the draw tool is disabled while the eraser is active
                   mBtnDrawTool.setClickable(false);
				   mBtnDrawTool.setImageResource(R.drawable.tools_wrench_down);
				   break;
			case R.id.btn_draw_tool:
                // The draw tool's id is in mPenTypeButtons, so this highlights it and clears the
                // pen buttons.
                highLightSelectPenType(id);
		    	showPopupWindowPenTool();
                // The current pen type is captured before switching to the plain pen. Both
                // restoreToolPropAndUI and the cancel button read mPrevPenType, so this line must
                // stay above setPenType(PLAIN_PEN). A second tap keeps the pen captured by the first.
                if (mPaintView.getPenType() != WkPaintView.PEN_TYPE.PLAIN_PEN) {
                    mPrevPenType = mPaintView.getPenType();
                }
		    	// The type is set directly on the paint view, then line becomes the default shape
		    	// and the previous pen's limits are loaded.
		    	mPaintView.setPenType(WkPaintView.PEN_TYPE.PLAIN_PEN);
		    	mPaintView.setPenShape(WkPaintView.PEN_SHAPE.LINE);
		    	restoreToolPropAndUI();
				highLightSelectPenTool(R.id.btn_tool_line);
				break;
		  case R.id.btn_tool_line:
		    	// Each shape button sets the plain pen again and reloads limits from mPrevPenType,
		    	// so switching shapes keeps the same borrowed size and alpha.
		    	mPaintView.setPenType(WkPaintView.PEN_TYPE.PLAIN_PEN);
		    	mPaintView.setPenShape(WkPaintView.PEN_SHAPE.LINE);
		    	restoreToolPropAndUI();
		    	highLightSelectPenTool(id);
				break;
		  case R.id.btn_tool_circle:
		    	mPaintView.setPenType(WkPaintView.PEN_TYPE.PLAIN_PEN);
		    	mPaintView.setPenShape(WkPaintView.PEN_SHAPE.CIRCLE);
		    	restoreToolPropAndUI();
		    	highLightSelectPenTool(id);
				break;
		  case R.id.btn_tool_square:
		    	mPaintView.setPenType(WkPaintView.PEN_TYPE.PLAIN_PEN);
		    	mPaintView.setPenShape(WkPaintView.PEN_SHAPE.RECT);
		    	restoreToolPropAndUI();
		    	highLightSelectPenTool(id);
				break;
		  // Hides the panel, returns to the pen saved in mPrevPenType with freehand curves, and
		  // reapplies that pen's stored limits.
		  case R.id.btn_tool_cancel:
		  {
              mLayoutPenSize.setVisibility(View.INVISIBLE);
		      mPaintView.setPenType(mPrevPenType);
              mPaintView.setPenShape(WkPaintView.PEN_SHAPE.CURV);
              restorePenPropAndUI();

              // The highlight is restored only when the previous type has a button in
              // mPenTypeButtonMap. Otherwise the pen-type buttons keep their current selection.
              if ( mPenTypeButtonMap.get(mPrevPenType) != null ){
                  highLightSelectPenType( mPenTypeButtonMap.get(mPrevPenType).getId() );
              }
		  }
		    break;
		case R.id.btn_pen_config_size_setting:
	        // Each tap flips the max/min panel between visible and gone.
	        mLayoutPenConfigMaxMin.setVisibility( mLayoutPenConfigMaxMin.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	        break;
			default:
				break;
		}
	}



	/**
	 * Replaces the current pen's entry with its defaults and then refreshes the UI. Pen types
	 * without an init*Prop method keep their current values.
	 */
	public void onclick_reseat_pen(View v) {
        // Each init*Prop call builds a new PenProp and puts it under its key, which discards
        // changes made with the bars; a pressure pen returns to sizes 3 to 7 and alpha 127 to 229.
        int penType = mPaintView.getPenType();

        if (penType == WkPaintView.PEN_TYPE.PRESSURE_PEN) {
            initPressurePenProp();
        } else if (penType == WkPaintView.PEN_TYPE.PRESSURE_PENCIL) {
            initPressurePencilProp();
        } else if (penType == WkPaintView.PEN_TYPE.PRESSURE_PEN_INK) {
            initInkPenProp();
        } else if (penType == WkPaintView.PEN_TYPE.PRESSURE_PEN_MARK) {
            initMarkPenProp();

        }else if( penType == WkPaintView.PEN_TYPE.ERASER ){
            initEraserProp();
         }

        restorePenPropAndUI();
	}

	SeekBar.OnSeekBarChangeListener mPenSizeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The preview adds the min range back to progress and uses half the size as radius:
            // ink pen progress 22 gives size 25 and an integer radius of 12.
            int size = (int) (seekBar.getProgress()+ mPenPropHashMap.get( getPenType()).getMinSizeRange() );
            mViewPenSize.setRadius( ( size) / 2 );
            mViewPenSize.setColor( mPaintView.getPenColor() );
        }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mViewPenSize.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the same conversion gives the new size, which is stored and sent to the
            // paint view.
            int size = (int) (seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinSizeRange() );
            setPenSize(size);

            // keep the minimum size at the last range below the new size, within the pen's range
            float sizeMin = size-mPenPropHashMap.get(getPenType()).getLastSizeRange();
            if( sizeMin > mPenPropHashMap.get(getPenType()).getMinSizeRange() ){
                setPenSizeMin((int)sizeMin);
            }else{
                setPenSizeMin((int)mPenPropHashMap.get(getPenType()).getMinSizeRange());
            }

			mViewPenSize.setVisibility(View.INVISIBLE);
			// Resyncs the paint view and every bar with the entry after both writes.
			restorePenPropAndUI();

		}
	};

    SeekBar.OnSeekBarChangeListener mPenSizeMaxSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If the new max falls below the current min, the min is pulled down to match: with
            // min 3, a max released at 2 sets both to 2 and the gap to 0.
            int size = (int) (seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinSizeRange() );
            setPenSizeMax(size);
			if ( size < mPenPropHashMap.get(getPenType()).getMinSize()){
				setPenSizeMin(size);
			}
            // The gap is recomputed so the main size bar keeps the spacing chosen here.
            updatelastPenSizeRange();
			restorePenPropAndUI();
        }
    };

    SeekBar.OnSeekBarChangeListener mPenSizeMinSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Mirrors the max bar: a min above the current max pushes the max up to the same value
            // before the gap is recomputed.
            int size = (int) (seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinSizeRange() );
            setPenSizeMin(size);

			if ( size > mPenPropHashMap.get(getPenType()).getMaxSize()){
				setPenSizeMax(size);
			}
            updatelastPenSizeRange();
			mViewPenSize.setVisibility(View.INVISIBLE);
            restorePenPropAndUI();
        }
    };
    
    SeekBar.OnSeekBarChangeListener mPenAlphaSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Passes the absolute alpha, progress plus the min range of 1, to the preview while
            // dragging.
            int alpha = seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinAlphaRange();
            mViewPenSize.setAlpha(alpha);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mViewPenSize.setVisibility(View.VISIBLE);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the alpha is stored and sent to the paint view as its max alpha.
            int alpha = seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinAlphaRange();
            setPenAlpha(alpha);

            // keep the minimum alpha at the last range below the new alpha
            int alphaMin = alpha-mPenPropHashMap.get(getPenType()).getLastAlphaRange();
            if( alphaMin > 0 ){
                setPenAlphaMin(alphaMin);
            }else{
                setPenAlphaMin(mPenPropHashMap.get(getPenType()).getMinAlphaRange());
            }
            mViewPenSize.setVisibility(View.INVISIBLE);
            // Hides the preview and rereads the entry into the paint view and the bars.
            restorePenPropAndUI();
        }
    };

    SeekBar.OnSeekBarChangeListener mPenAlphaMaxSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If the new max alpha falls below the current min alpha, the min is pulled down to
            // match, and the alpha gap is recomputed from the result.
            int alpha = seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinAlphaRange();
			setPenAlphaMax(alpha);
			if ( alpha < mPenPropHashMap.get(getPenType()).getMinAlpha()){
				setPenAlphaMin(alpha);
			}
			updatelastPenAlphaRange();
            restorePenPropAndUI();
        }
    };

    SeekBar.OnSeekBarChangeListener mPenAlphaMinSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Mirrors the max alpha bar: a min above the current max pushes the max up to the same
            // value before the gap is recomputed.
            int alpha = seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinAlphaRange();
            setPenAlphaMin(alpha);
            if ( alpha > mPenPropHashMap.get(getPenType()).getMaxAlpha()){
                setPenAlphaMax(alpha);
            }
			updatelastPenAlphaRange();
            mViewPenSize.setVisibility(View.INVISIBLE);
            restorePenPropAndUI();
        }
    };

}
