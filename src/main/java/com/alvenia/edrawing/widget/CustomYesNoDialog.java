/*
 * Two-button confirmation dialog inflated from a caller-given layout: yes runs onClickYes, no runs
 * onClickNo, and either one then dismisses the dialog. onCreate looks up btn_no, btn_yes and
 * tv_prompt by id and uses the buttons without null checks, so the layout must define them.
 */
package com.alvenia.edrawing.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvenia.edrawing.R;

/**
 * 功能：是否的对话框 <br>
 */
public class CustomYesNoDialog extends Dialog implements View.OnClickListener {

    public static final int TOAST_TIME = 1000;
    private Context mContext;
    private int mLayoutRes;
    private Button mBtnNo;
    private Button mBtnYes;
    private TextView mTvPrompt;

    private String mPromptStr;
    /**
     * Optional callback; when it is null, both buttons only close the dialog.
     */
    private onButtonClick mOnButtonClick;
    public void setOnButtonClick(onButtonClick listener){
        this.mOnButtonClick = listener;
    }
    public CustomYesNoDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomYesNoDialog(Context context, int layoutRes) {
        super(context);
        this.mContext = context;
        this.mLayoutRes = layoutRes;
    }

    /**
     * Only this constructor applies a theme and a prompt string.
     */
    public CustomYesNoDialog(Context context, int themeResId, int pLayoutRes, String pPromptStr) {
        super(context, themeResId);
        this.mContext = context;
        this.mLayoutRes = pLayoutRes;
        this.mPromptStr = pPromptStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mLayoutRes);
        mBtnNo = findViewById(R.id.btn_no);
        mBtnYes = findViewById(R.id.btn_yes);
        mTvPrompt = findViewById(R.id.tv_prompt);

        mBtnNo.setOnClickListener(this);
        mBtnYes.setOnClickListener(this);

        // With no prompt given, the layout's own text is left in place.
        if (mPromptStr != null) {
            mTvPrompt.setText(mPromptStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                if (mOnButtonClick != null) {
                    mOnButtonClick.onClickNo();
                }
                dismiss();
                break;
            case R.id.btn_yes:
                if (mOnButtonClick != null){
                    mOnButtonClick.onClickYes();
                }
                dismiss();
                break;
        }
    }

    public interface onButtonClick{
        void onClickYes();
        void onClickNo();
    }

}
