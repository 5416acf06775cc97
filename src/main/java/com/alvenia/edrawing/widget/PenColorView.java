/*
 * Pen color panel layered over a color wheel, with the wheel view added first and the inflated
 * view_pen_color layout on top of it. Picking a region on the wheel tints the round color button
 * and sets that color on the WkPaintView passed to the constructor. Each of the two buttons
 * toggles the wheel, the ring image and the select button together, and posts an open or close
 * message to the caller's handler. The pen starts black because initViews calls setColorBtnBg.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melretro.wkpaintview.view.WkPaintView;
import com.alvenia.edrawing.R;
import com.alvenia.edrawing.interfaces.MyOnClickListenner;

public class PenColorView extends RelativeLayout implements View.OnClickListener, MyOnClickListenner.SetUpListener {

    /**
     * Message codes sent to mhandler; which one is sent depends only on the button pressed, not on
     * whether the tools ended up shown or hidden.
     */
    public static final int PENCOLORVIEW_COLOR_PICKER_OPEN = 21;
    public static final int PENCOLORVIEW_COLOR_PICKER_CLOSE = 22;
    private static final String TAG = PenColorView.class.getSimpleName();
    private Context mContext;
    private Button mBtnColorSelect;
    public Handler mhandler;
    private ImageView mIvRing;
    private MyOnClickListenner mMyOnclickListerner;
    private WkPaintView mPaintView;

    private WheelPaletteView mPaletteView;
    private Button mBtnColor;

    private final int[] mColorBtnDrawableId = new int[] {
            R.drawable.cir_button_0, R.drawable.cir_button_1, R.drawable.cir_button_2,
            R.drawable.cir_button_3, R.drawable.cir_button_4, R.drawable.cir_button_5,
            R.drawable.cir_button_6, R.drawable.cir_button_7, R.drawable.cir_button_8,
            R.drawable.cir_button_9, R.drawable.cir_button_10, R.drawable.cir_button_11,
            R.drawable.cir_button_12, R.drawable.cir_button_13, R.drawable.cir_button_14,
            R.drawable.cir_button_15, R.drawable.cir_button_16, R.drawable.cir_button_17,
            R.drawable.cir_button_18, R.drawable.cir_button_19, R.drawable.cir_button_20,
            R.drawable.cir_button_21, R.drawable.cir_button_22, R.drawable.cir_button_23
    };



    /**
     * Same steps as setColorBtnBg: tint the button background with the chosen color and pass that
     * color to the paint view.
     */
    private final WheelColorPaletteView.OnClickRegionCallback mOnClickRegionCb = new WheelColorPaletteView
            .OnClickRegionCallback() {

        @Override
        public void onClickRegion(int pWhich, int pColor) {
            GradientDrawable colorBg = (GradientDrawable) getResources().getDrawable(R.drawable
                    .cir_button_7);
            colorBg.setColor(pColor);
            mBtnColor.setBackgroundDrawable(colorBg);
            setPenColor(pColor);
        }
    };

    public PenColorView(Context context, WkPaintView pPaintView, Handler pHandler) {
        super(context);
        mContext = context;
        mPaintView = pPaintView;
        mhandler = pHandler;

        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // 色盘 View
        LinearLayout.LayoutParams paletteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Starts hidden until displayTools shows it.
        mPaletteView = new WheelPaletteView(getContext());
        mPaletteView.setVisibility(View.INVISIBLE);
        mPaletteView.setOnClickRegionCallback(mOnClickRegionCb);
        addView(mPaletteView, paletteParams);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Added after the palette, so it is drawn above the palette.
        View layout = inflater.inflate(R.layout.view_pen_color, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        addView(layout, layoutParams);

        // initViews must run after the layout is added, since it finds the buttons by id inside
        // it.
        initViews();
        initDatas();
    }

    private void initViews() {
        mBtnColor = findViewById(R.id.color_id);
        mBtnColor.setOnClickListener(this);

        mIvRing = findViewById(R.id.iv_ring);

        mBtnColorSelect = findViewById(R.id.btn_color_select);
        mBtnColorSelect.setOnClickListener(this);

        setColorBtnBg(Color.BLACK);
    }

    private void initDatas() { }


    /**
     * Applies one visibility to the ring, the select button and the palette, so they change as a
     * group.
     */
    public void displayTools(boolean pVisiable) {
        int visiable = View.INVISIBLE;
        if (pVisiable) {
            visiable = View.VISIBLE;
        }
        mIvRing.setVisibility(visiable);
        mBtnColorSelect.setVisibility(visiable);

        mPaletteView.setVisibility(visiable);
    }

    /**
     * Loads the cir_button_7 shape, recolors it, uses it as the color button background and sends
     * the same color to the paint view.
     */
    public void setColorBtnBg(int pColor) {
        GradientDrawable colorBg = (GradientDrawable) getResources().getDrawable(R.drawable.cir_button_7);
        colorBg.setColor(pColor);
        mBtnColor.setBackgroundDrawable(colorBg);
        setPenColor(pColor);
    }

    @Override
    public void setUpListener(MyOnClickListenner pMyOnclickListerner) {
        mMyOnclickListerner = pMyOnclickListerner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_id:
                // Toggles against the palette's current visibility: visible becomes hidden, and
                // anything else becomes visible.
                displayTools(!(mPaletteView.getVisibility()==VISIBLE));
                if (mhandler != null) {
                    mhandler.sendMessage(Message.obtain(mhandler,
                            PENCOLORVIEW_COLOR_PICKER_CLOSE));
                }
                break;
            case R.id.btn_color_select:
                displayTools(!(mPaletteView.getVisibility()== VISIBLE));
                if (mhandler != null) {
                    mhandler.sendMessage(Message.obtain(mhandler,
                            PENCOLORVIEW_COLOR_PICKER_OPEN));
                }
                break;
        }
    }

    /**
     * Without a paint view the color is only logged as an error, so the button tint can change
     * while the pen stays as it was.
     */
    private void setPenColor(int pColor) {
        if (mPaintView != null) {
            mPaintView.setPenColor(pColor);
        } else {
            Log.e(TAG, "PaintView is null!");
        }
    }
}
