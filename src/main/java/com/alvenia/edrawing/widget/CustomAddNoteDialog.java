/*
 * Dialog with three buttons, built from a caller-given layout: save runs the callback's
 * onClickYes, delete runs onClickNo, and cancel runs neither, after which each button dismisses
 * the dialog. The layout must contain btn_cancel, btn_save, btn_delete and tv_prompt, because
 * onCreate looks them up by id and attaches listeners without null checks.
 */
package com.alvenia.edrawing.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvenia.edrawing.R;

public class CustomAddNoteDialog extends Dialog implements View.OnClickListener {

    public static final int TOAST_TIME = 1000;

    private Context mContext;
    private int mLayoutRes;
    private Button mBtnSave;
    private Button mBtnDelete;
    private Button mBtnCancel;
    private TextView mTvPrompt;

    private String mPromptStr;
    /**
     * Optional; with no callback set, save and delete just close the dialog.
     */
    private onButtonClick mOnButtonClick;

    public void setOnButtonClick(onButtonClick listener){
        this.mOnButtonClick = listener;
    }

    public CustomAddNoteDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomAddNoteDialog(Context context, int layoutRes) {
        super(context);
        this.mContext = context;
        this.mLayoutRes = layoutRes;
    }

    /**
     * Only this constructor sets a theme and a prompt; the others leave the prompt null.
     */
    public CustomAddNoteDialog(Context context, int themeResId, int pLayoutRes, String pPromptStr) {
        super(context, themeResId);
        this.mContext = context;
        this.mLayoutRes = pLayoutRes;
        this.mPromptStr = pPromptStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mLayoutRes);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnDelete = findViewById(R.id.btn_delete);
        mTvPrompt = findViewById(R.id.tv_prompt);

        mBtnCancel.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        // A null prompt keeps whatever text the layout itself defines.
        if (mPromptStr != null) {
            mTvPrompt.setText(mPromptStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_save:
                if (mOnButtonClick != null){
                    mOnButtonClick.onClickYes();
                }
                dismiss();
                break;
            case R.id.btn_delete:

                if (mOnButtonClick != null) {
                    mOnButtonClick.onClickNo();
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
