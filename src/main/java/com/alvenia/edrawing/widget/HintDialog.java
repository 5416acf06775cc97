/*
 * Shows a text-only hint with no buttons, by default from the dialog_hint layout. The prompt may
 * be set before or after the dialog is created: onCreate applies any stored text, and setHintText
 * applies it immediately once the text view exists.
 */
package com.alvenia.edrawing.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.alvenia.edrawing.R;

public class HintDialog extends Dialog {

    private Context mContext;
    private int mLayoutRes;
    private TextView mTvPrompt;
    private String mPromptStr;

    public HintDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mLayoutRes = R.layout.dialog_hint;
    }

    public HintDialog(Context context, int layoutRes) {
        super(context);
        this.mContext = context;
        this.mLayoutRes = layoutRes;
    }

    public HintDialog(Context context, int themeResId, int pLayoutRes, String pPromptStr) {
        super(context, themeResId);
        this.mContext = context;
        this.mLayoutRes = pLayoutRes;
        this.mPromptStr = pPromptStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mLayoutRes);
        mTvPrompt = findViewById(R.id.tv_prompt);

        if (mPromptStr != null) {
            mTvPrompt.setText(mPromptStr);
        }
    }

    /**
     * Before onCreate, mTvPrompt is null, so the text is only stored and shown later by onCreate;
     * a null text leaves the current text unchanged.
     */
    public void setHintText(String pText) {
        this.mPromptStr = pText;
        if (mPromptStr != null && mTvPrompt!=null) {
            mTvPrompt.setText(mPromptStr);
        }
    }

}
