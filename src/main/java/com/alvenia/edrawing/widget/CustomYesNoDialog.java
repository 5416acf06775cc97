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

    /**
     * Yes/no dialog. The layout must contain btn_no, btn_yes and tv_prompt, or onCreate throws on
     * the null views.
     */
    public static final int TOAST_TIME = 1000;
    private Context mContext;
    private int mLayoutRes;
    private Button mBtnNo;
    private Button mBtnYes;
    private TextView mTvPrompt;

    private String mPromptStr;
    private onButtonClick onClick;
    public void setOnButtonClick(onButtonClick onclick){
        this.onClick = onclick;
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

    public CustomYesNoDialog(Context context, int themeResId, int pLayoutRes, String pPromptStr) {
        super(context, themeResId);
        this.mContext = context;
        this.mLayoutRes = pLayoutRes;
        this.mPromptStr = pPromptStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mLayoutRes is 0 unless one of the layout-taking constructors was used.
        setContentView(mLayoutRes);
        mBtnNo = (Button) findViewById(R.id.btn_no);
        mBtnYes = (Button) findViewById(R.id.btn_yes);
        mTvPrompt = (TextView) findViewById(R.id.tv_prompt);

        mBtnNo.setOnClickListener(this);
        mBtnYes.setOnClickListener(this);

        // A null prompt leaves the layout's own text in place.
        if (mPromptStr != null) {
            mTvPrompt.setText(mPromptStr);
        }
    }

    @Override
    public void onClick(View v) {
        int buttonID = v.getId();
        switch (buttonID) {
            // Each answer runs its callback, if set, before dismiss(). Dismissing any other way
            // calls neither.
            case R.id.btn_no:
                if (onClick != null) {
                    onClick.onClickNo();
                }
                dismiss();
                break;
            case R.id.btn_yes:
                if (onClick != null){
                    onClick.onClickYes();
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
