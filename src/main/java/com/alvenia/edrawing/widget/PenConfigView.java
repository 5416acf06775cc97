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
 * Panel that picks the pen type or shape tool for a WkPaintView and edits each pen's size and
 * alpha limits. Per-type settings live in mPenPropHashMap and are pushed to the paint view
 * whenever they change.
 */
public class PenConfigView extends RelativeLayout implements View.OnClickListener, MyOnClickListenner.SetUpListener {

	private static final String TAG = PenConfigView.class.getSimpleName();

	private static final int DEFAULT_PENSIZE = 6;

	public static final int FACTOR_PEN_ALPHA = 1;
	public static final int FLAG_PEN_ALPHA = 0x29a;
	public static final int MAX_ALPHA = 0xff;

	public int mPrevPenType = 0;

	private MyOnClickListenner mMyOnclickListerner;

	private Context mContext;

	private WkPaintView mPaintView;

    private LinearLayout mLayoutPenSize;
    private LinearLayout mLayoutPenSizeProgressBar;
    private LinearLayout mLayoutPenConfigMaxMin;

    private PenSizeView mViewPenSize;
	private HashMap<Integer, PenProp> mPenPropHashMap = new HashMap<Integer, PenProp>();
	private HashMap<Integer, View> mPenViewPenHashMap = new HashMap<Integer, View>();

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

	private ArrayList<ImageButton> mPenTypeIdArrayList;
	private ArrayList<ImageButton> mPenToolIdArrayList;
    
    public PenConfigView(Context context, WkPaintView paintView) {
        super(context);
		mContext = context;
		mPaintView = paintView;
		// init() must run before setPenType and setPenSize, because those read the maps and views
		// it builds.
		init();
		// The pen type is set first because setPenSize and setPenAlpha store their values under
		// whatever type is current.
		setPenType(8);
        setPenSize(mPenPropHashMap.get(getPenType()).getMaxSize());
        setPenAlpha(mPenPropHashMap.get(getPenType()).getMaxAlpha());
        mPrevPenType = mPaintView.getPenType();
    }
    
    private void init() {
    	
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_pen_config, null);
		// The inflated layout is attached before any findViewById call, which would otherwise find
		// nothing.
		addView(view, new LayoutParams(-1, -1));
    	// Pen data is loaded before the views because initViews reads mPenPropHashMap to place the
    	// size seek bar.
    	initData();
    	initViews();
    }
    
    private void initViews() {
        mLayoutPenSize = (LinearLayout) findViewById(R.id.layout_pen_size);
        // The size panel stays hidden until a pen, eraser or draw-tool button is clicked.
        mLayoutPenSize.setVisibility(View.INVISIBLE);

        mLayoutPenSizeProgressBar = (LinearLayout) findViewById(R.id.layout_pen_size_progressbar);

    	mBtnPen00 = (ImageButton) findViewById(R.id.btn_pen_00);
    	mBtnPen00.setSelected(true);
    	mBtnPen01 = (ImageButton) findViewById(R.id.btn_pen_01);
    	mBtnPen02 = (ImageButton) findViewById(R.id.btn_pen_02);
    	mBtnPen03 = (ImageButton) findViewById(R.id.btn_pen_03);
    	
    	mBtnEraser = (ImageButton) findViewById(R.id.btn_eraser);
    	mBtnDrawTool = (ImageButton) findViewById(R.id.btn_draw_tool);
    	
    	mBtnPen00.setOnClickListener(this);    	
    	mBtnPen01.setOnClickListener(this);
    	mBtnPen02.setOnClickListener(this);
    	mBtnPen03.setOnClickListener(this);
    	mBtnEraser.setOnClickListener(this);
    	mBtnDrawTool.setOnClickListener(this);
    	
    	mPenTypeIdArrayList = new ArrayList<ImageButton>();
    	mPenTypeIdArrayList.add(mBtnPen00);
    	mPenTypeIdArrayList.add(mBtnPen01);
    	mPenTypeIdArrayList.add(mBtnPen02);
    	mPenTypeIdArrayList.add(mBtnPen03);
    	mPenTypeIdArrayList.add(mBtnEraser);
    	mPenTypeIdArrayList.add(mBtnDrawTool);


        // These type keys must match those used in initPen1 to initPen5, in onClick and in
        // onclick_reseat_pen. The draw tool has no entry, so cancel cannot re-highlight it.
        mPenViewPenHashMap.put(8, mBtnPen00);
        mPenViewPenHashMap.put(9, mBtnPen01);
        mPenViewPenHashMap.put(12, mBtnPen02);
        mPenViewPenHashMap.put(11, mBtnPen03);
        mPenViewPenHashMap.put(2, mBtnEraser);


    	mBtnToolLine = (ImageButton)findViewById(R.id.btn_tool_line);
    	mBtnToolLine.setOnClickListener(this);
    	
    	mBtnToolCircle = (ImageButton)findViewById(R.id.btn_tool_circle);
    	mBtnToolCircle.setOnClickListener(this);
    	
    	mBtnToolRect = (ImageButton)findViewById(R.id.btn_tool_square);
    	mBtnToolRect.setOnClickListener(this);
    	
    	mBtnToolCancel = (Button)findViewById(R.id.btn_tool_cancel);
    	mBtnToolCancel.setOnClickListener(this);
    	
    	mPenToolIdArrayList = new ArrayList<ImageButton>();
    	mPenToolIdArrayList.add(mBtnToolLine);
    	mPenToolIdArrayList.add(mBtnToolCircle);
    	mPenToolIdArrayList.add(mBtnToolRect);

    	mViewPenSize = (PenSizeView) findViewById(R.id.iv_pen_size);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

    	mLayoutPenConfigMaxMin = (LinearLayout) this.findViewById(R.id.layout_pen_config_max_min);
        // The max/min panel is hidden until the size-setting button toggles it.
        mLayoutPenConfigMaxMin.setVisibility(View.GONE);

        mSeekBarPenSize = (SeekBar) findViewById(R.id.seek_bar_pen_size);
        // The seek bar's max still comes from the layout here; restorePenPropAndUI sets it from
        // the pen's range later.
        mSeekBarPenSize.setProgress((int)mPenPropHashMap.get(getPenType()).getMaxSize()-(int)mPenPropHashMap.get(getPenType()).getMinSizeRange());
        mSeekBarPenSize.setOnSeekBarChangeListener(mPenSizeSeekBarChangeListener);
        mSeekBarPenSizeMax = (SeekBar) findViewById(R.id.seek_bar_pen_size_max);
        mSeekBarPenSizeMax.setOnSeekBarChangeListener(mPenSizeMaxSeekBarChangeListener);
        mSeekBarPenSizeMin = (SeekBar) findViewById(R.id.seek_bar_pen_size_min);
        mSeekBarPenSizeMin.setOnSeekBarChangeListener(mPenSizeMinSeekBarChangeListener);

        mSeekBarPenAlpha = (SeekBar) findViewById(R.id.seek_bar_alpha);
        mSeekBarPenAlpha.setOnSeekBarChangeListener(mPenAlphaSeekBarChangeListener);
        mSeekBarPenAlphaMax = (SeekBar) findViewById(R.id.seek_bar_alpha_max);
        mSeekBarPenAlphaMax.setOnSeekBarChangeListener(mPenAlphaMaxSeekBarChangeListener);
        mSeekBarPenAlphaMin = (SeekBar) findViewById(R.id.seek_bar_alpha_min);
        mSeekBarPenAlphaMin.setOnSeekBarChangeListener(mPenAlphaMinSeekBarChangeListener);

        mBtnPenSizeSetting = (ImageView) findViewById(R.id.btn_pen_config_size_setting);
        mBtnPenSizeSetting.setOnClickListener(this);
    }
    
    private void initData() {
    	initPen1();
    	initPen2();
    	initPen3();
    	initPen4();
    	initPen5();
	}
    
   private void initPen1() {
    	PenProp penProp1 = new PenProp();
    	
    	penProp1.setMaxSizeRange(25);
		penProp1.setMinSizeRange(1);
    	
    	penProp1.setMinSize(3);
    	penProp1.setMaxSize(7);
    	// The stored gap is what the main size bar keeps between min and max: 7 - 3 = 4 here, and
    	// 229 - 127 = 102 for alpha below. The values must satisfy minRange <= min <= max <=
    	// maxRange for the seek bar arithmetic to stay non-negative.
    	penProp1.setLastSizeRange(penProp1.getMaxSize()-penProp1.getMinSize());
    	
    	penProp1.setMaxAlphaRange(255);
    	penProp1.setMinAlphaRange(1);
    	
    	penProp1.setMinAlpha(127);
    	penProp1.setMaxAlpha(229);
    	penProp1.setLastAlphaRange(penProp1.getMaxAlpha()-penProp1.getMinAlpha());
    	
    	mPenPropHashMap.put(8, penProp1);
    }
    
   private void initPen2() {
    	PenProp penProp2 = new PenProp();

		penProp2.setMaxSizeRange(20);
		penProp2.setMinSizeRange(1);
    	
    	penProp2.setMinSize(5);
    	penProp2.setMaxSize(6);
    	penProp2.setLastSizeRange(penProp2.getMaxSize()-penProp2.getMinSize());
    	
    	penProp2.setMaxAlphaRange(0xff);
    	penProp2.setMinAlphaRange(1);
    	
    	penProp2.setMinAlpha(77);
    	penProp2.setMaxAlpha(204);
    	penProp2.setLastAlphaRange(penProp2.getMaxAlpha()-penProp2.getMinAlpha());
    	
    	mPenPropHashMap.put(9, penProp2);
    }
 
   private void initPen3() {
    	PenProp penProp3 = new PenProp();

		penProp3.setMaxSizeRange(60);
		penProp3.setMinSizeRange(3);
    	
    	penProp3.setMinSize(15);
    	penProp3.setMaxSize(25);
    	penProp3.setLastSizeRange(penProp3.getMaxSize()-penProp3.getMinSize());
    	
    	penProp3.setMaxAlphaRange(0xff);
    	penProp3.setMinAlphaRange(1);
    	
    	penProp3.setMinAlpha(178);
    	penProp3.setMaxAlpha(230);
    	penProp3.setLastAlphaRange(penProp3.getMaxAlpha()-penProp3.getMinAlpha());
    	
    	mPenPropHashMap.put(12, penProp3);
    }

   private void initPen4() {
    	PenProp penProp = new PenProp();
    	
    	penProp.setMaxSizeRange(50);
    	penProp.setMinSizeRange(3);
    	
    	penProp.setMinSize(8);
    	penProp.setMaxSize(30);
    	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
    	
    	penProp.setMaxAlphaRange(0xff);
    	penProp.setMinAlphaRange(1);
    	
    	penProp.setMinAlpha(51);
    	penProp.setMaxAlpha(127);
        penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
    	
    	mPenPropHashMap.put(11, penProp);
    }

   private void initPen5() {
   	PenProp penProp = new PenProp();
   	
	   penProp.setMaxSizeRange(100);
	   penProp.setMinSizeRange(1);
   	
   	penProp.setMinSize(30);
   	penProp.setMaxSize(60);
   	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
   	
   	penProp.setMaxAlphaRange(0xff);
   	penProp.setMinAlphaRange(1);
   	
   	penProp.setMinAlpha(51);
   	penProp.setMaxAlpha(127);
       penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
   	
   	mPenPropHashMap.put(2, penProp);
   }
    
    public void setPenType(int type) {
        if (mPaintView != null) {
            mPaintView.setPenType(type);
        }else{
            Log.e(TAG, "PaintView is null!");
        }
    }
    
    public int getPenType() {
        if( mPaintView != null ){
            return mPaintView.getPenType();
        }else{
            Log.e(TAG, "PaintView is null!");
            // Falls back to 8 so map lookups still find an entry when no paint view is set.
            return 8;
        }
    }
    
    private void showPopupWindowSeekBar(int penType) {
        mViewSwitcher.setDisplayedChild(0);
        mLayoutPenSize.setVisibility(View.VISIBLE);
    	mSeekBarPenSize.setProgress((int)mPenPropHashMap.get(getPenType()).getMaxSize()-(int)mPenPropHashMap.get(getPenType()).getMinSizeRange());
    	mViewPenSize.setColor(mPaintView.getPenColor());
    	mPaintView.setPenShape(1);
        // Opening the size panel for a pen records it as the type that cancel returns to.
        mPrevPenType = mPaintView.getPenType();
    }
    
    private void showPopupWindowPenTool() {
        mViewSwitcher.setDisplayedChild(1);
    	mLayoutPenSize.setVisibility(View.VISIBLE);
    }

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
     * Pushes the current pen's stored size and alpha limits to the paint view, then resyncs all
     * six seek bars. The current pen type must have an entry in mPenPropHashMap.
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
        
        // setMax comes before setProgress on each bar because a SeekBar clamps progress to its
        // current max. Each bar spans maxRange - minRange. For pen 8 that is 25 - 1 = 24, and a
        // max size of 7 sits at progress 6.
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
    
    private void restoreToolPropAndUI() {
    	// Shape tools take their size and alpha from the pen that was active before the tool
    	// opened, not from type 1. Min and max alpha are set to the same value so the tool draws
    	// at one fixed alpha.
    	PenProp penProp = mPenPropHashMap.get(mPrevPenType);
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
     * Call this only after both min and max are settled, since the main size bar reuses this gap
     * on its next change.
     */
    private void updatelastPenSizeRange() {
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setLastSizeRange(penProp.getMaxSize()-penProp.getMinSize());
    }

    private void updatelastPenAlphaRange() {
    	PenProp penProp = mPenPropHashMap.get(getPenType());
    	penProp.setLastAlphaRange(penProp.getMaxAlpha()-penProp.getMinAlpha());
    }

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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on this view collapses the progress bar row and the max/min panel. The event
        // is still passed on.
        mLayoutPenSizeProgressBar.setVisibility(View.INVISIBLE);
        mLayoutPenConfigMaxMin.setVisibility( View.GONE );
        return super.onTouchEvent(event);
    }
    
    /**
     * Exactly the button whose id matches is selected. An id matching none of the buttons clears
     * them all.
     */
    private void highLightSelectPenType(int resId) {
    	for(int i = 0; i < mPenTypeIdArrayList.size(); ++i) {
    		View view = mPenTypeIdArrayList.get(i);
    		if(view.getId() != resId) {
    			view.setSelected(false);
    		}else{
    			view.setSelected(true);
    		}
    	}
    }
    
    private void highLightSelectPenTool(int resId) {
    	for(int i = 0; i < mPenToolIdArrayList.size(); ++i) {
    		View view = mPenToolIdArrayList.get(i);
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

	@Override
	public void onClick(View v) {
		// The external listener is told of every click before any state changes here.
		if (mMyOnclickListerner != null) {
			mMyOnclickListerner.onMyClick(v);
		}
		int id = v.getId();
		// Any click other than the eraser or the size-settings toggle re-enables the draw tool
		// that the eraser disabled.
		if (id != R.id.btn_eraser && id != R.id.btn_pen_config_size_setting){
			if (!mBtnDrawTool.isClickable()){
				mBtnDrawTool.setClickable(true);
				mBtnDrawTool.setImageResource(R.drawable.tools_wrench);
			}
		}

		switch (id) {
		case R.id.btn_pen_00:
			setPenType(8);
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
		case R.id.btn_pen_01:
			setPenType(9);
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
		case R.id.btn_pen_02:
			setPenType(12);
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
		case R.id.btn_pen_03:
			setPenType(11);
			restorePenPropAndUI();
			highLightSelectPenType(id);
			showPopupWindowSeekBar(id);
			break;
           case R.id.btn_eraser:
                   setPenType(2);
                   restorePenPropAndUI();
                   highLightSelectPenType(id);
                   showPopupWindowSeekBar(id);
                   // the draw tool is disabled while the eraser is active
                   mBtnDrawTool.setClickable(false);
				   mBtnDrawTool.setImageResource(R.drawable.tools_wrench_down);
				   break;
			case R.id.btn_draw_tool:
                highLightSelectPenType(id);
		    	showPopupWindowPenTool();
                // The current pen type is captured before switching to type 1. Both
                // restoreToolPropAndUI and the cancel button read mPrevPenType, so this line must
                // stay above setPenType(1). A second tap keeps the pen captured by the first.
                if (mPaintView.getPenType() != 1) {
                    mPrevPenType = mPaintView.getPenType();
                }
		    	mPaintView.setPenType(1);
		    	mPaintView.setPenShape(2);
		    	restoreToolPropAndUI();
				highLightSelectPenTool(R.id.btn_tool_line);
				break;
		  case R.id.btn_tool_line:
		    	// The shape buttons leave mPrevPenType alone, so cancel still returns to the pen
		    	// that was active before the draw tool opened.
		    	mPaintView.setPenType(1);
		    	mPaintView.setPenShape(2);
		    	restoreToolPropAndUI();
		    	highLightSelectPenTool(id);
				break;
		  case R.id.btn_tool_circle:
		    	mPaintView.setPenType(1);
		    	mPaintView.setPenShape(4);
		    	restoreToolPropAndUI();
		    	highLightSelectPenTool(id);
				break;
		  case R.id.btn_tool_square:
		    	mPaintView.setPenType(1);
		    	mPaintView.setPenShape(3);
		    	restoreToolPropAndUI();
		    	highLightSelectPenTool(id);
				break;
		  case R.id.btn_tool_cancel:
		  {
              mLayoutPenSize.setVisibility(View.INVISIBLE);
		      mPaintView.setPenType(mPrevPenType);
              mPaintView.setPenShape(1);
              restorePenPropAndUI();

              // The highlight is restored only when the previous type has a button in
              // mPenViewPenHashMap. Otherwise the pen-type buttons keep their current selection.
              if ( mPenViewPenHashMap.get(mPrevPenType) != null ){
                  highLightSelectPenType( mPenViewPenHashMap.get(mPrevPenType).getId() );
              }
		  }
		    break;
		case R.id.btn_pen_config_size_setting:
	        mLayoutPenConfigMaxMin.setVisibility( mLayoutPenConfigMaxMin.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	        break;
			default:
				break;
		}
	}



	/**
	 * Replaces the current pen's entry with its defaults and then refreshes the UI. Pen types
	 * without an initPen method keep their current values.
	 */
	public void onclick_reseat_pen(View v) {
        int penType = mPaintView.getPenType();

        if (penType == 8) {
            initPen1();
        } else if (penType == 9) {
            initPen2();
        } else if (penType == 12) {
            initPen3();
        } else if (penType == 11) {
            initPen4();

        }else if( penType == 2 ){
            initPen5();
         }

        restorePenPropAndUI();
	}

	SeekBar.OnSeekBarChangeListener mPenSizeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int size = (int) (seekBar.getProgress()+ mPenPropHashMap.get( getPenType()).getMinSizeRange() );
            // Integer division halves the size for the preview radius, so size 7 gives radius 3.
            mViewPenSize.setRadius( ( size) / 2 );
            mViewPenSize.setColor( mPaintView.getPenColor() );
        }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mViewPenSize.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek bar counts from zero, so the minimum of the size range is added back to get
            // the real size. For example, pen 8 has a range of 1 to 25: progress 9 gives size 10.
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
			// This runs last because it rewrites every seek bar from the stored values, which
			// snaps the bars back to the clamped result.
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
            int size = (int) (seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinSizeRange() );
            setPenSizeMax(size);
			// Dragging the maximum below the minimum pulls the minimum down with it, so min <= max
			// still holds. The gap is then re-measured from the new pair.
			if ( size < mPenPropHashMap.get(getPenType()).getMinSize()){
				setPenSizeMin(size);
			}
            // The gap must be recomputed only after both max and min are final.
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
            int size = (int) (seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinSizeRange() );
            setPenSizeMin(size);

			// This mirrors the max bar: a minimum above the maximum pushes the maximum up to match
			// before the gap is re-measured.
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
            // The preview uses the same zero-based offset as the size bar, e.g. progress 99 with a
            // range minimum of 1 gives alpha 100.
            int alpha = seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinAlphaRange();
            mViewPenSize.setAlpha(alpha);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mViewPenSize.setVisibility(View.VISIBLE);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int alpha = seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinAlphaRange();
            setPenAlpha(alpha);

            // keep the minimum alpha at the last range below the new alpha
            float alphaMin = alpha-mPenPropHashMap.get(getPenType()).getLastAlphaRange();
            if( alphaMin > 0 ){
                setPenAlphaMin((int)alphaMin);
            }else{
                setPenAlphaMin(mPenPropHashMap.get(getPenType()).getMinAlphaRange());
            }
            mViewPenSize.setVisibility(View.INVISIBLE);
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
            int alpha = seekBar.getProgress()+ mPenPropHashMap.get(getPenType()).getMinAlphaRange();
			setPenAlphaMax(alpha);
			// Same rule as for size: a lowered maximum drags the minimum down with it, then the
			// stored gap is recomputed.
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
