/*
 * Toolbar of drawing actions for a WkPaintView, inflated from view_pen_edit. Undo, redo and clear
 * act on the paint view and then refresh the undo and redo buttons from its can-undo and can-redo
 * state. Add note and full screen are passed on to listeners the host sets. An optional
 * SelectorView, bound with bindSelectorView, is switched in and out of select mode by the edit
 * toggle, and pressing any other button first leaves select mode. The finger toggle sets the pen
 * mode.
 */
package com.alvenia.edrawing.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.melretro.wkpaintview.view.SelectorView;
import com.melretro.wkpaintview.view.WkPaintView;
import com.alvenia.edrawing.R;

public class PenEditView extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = PenEditView.class.getSimpleName();
    public SelectorView mSelectorView;// 选择工具
    private Context mContext;
    private WkPaintView mPaintView;


    private Button mBtnClear;

    private Button mBtnRedoPath;
    private Button mBtnUndoPath;
    /**
     * Host-supplied callbacks; when unset, the matching buttons do nothing.
     */
    private EyeOnClickListener mEyeOnClickListener;
    private AddNoteOnClickListener mAddNoteOnClickListener;

    private Button mBtnFullScreen; // 全屏查看


    private Button mBtnAdd;
    private ToggleButton mBtnToolEdit; // 选择模式 编辑框

    // 选择笔 板擦
    private ToggleButton mBtnFinger;

    public PenEditView(Context context, WkPaintView pPaintView) {
        super(context);
        this.mContext = context;
        this.mPaintView= pPaintView;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_pen_edit, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // initViews must run after this, since the buttons are looked up by id in the inflated
        // layout and used without null checks.
        this.addView(layout, layoutParams);

        initViews();
        initDatas();
    }

    public void bindSelectorView(SelectorView pSelectView){
        mSelectorView = pSelectView;
    }

    private void initViews() {
        mBtnFinger = findViewById(R.id.btn_finger_toggle);
        mBtnFinger.setOnCheckedChangeListener(this);
        mBtnAdd = findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(this);

        mBtnUndoPath = findViewById(R.id.undo_path);
        mBtnUndoPath.setOnClickListener(this);

        mBtnRedoPath = findViewById(R.id.redo_path);
        mBtnRedoPath.setOnClickListener(this);

        mBtnToolEdit = findViewById(R.id.btn_edit_move);
        mBtnToolEdit.setOnClickListener(this);

        mBtnClear = findViewById(R.id.btn_clear);
        mBtnClear.setOnClickListener(this);

        mBtnFullScreen = findViewById(R.id.btn_full_screen);
        mBtnFullScreen.setOnClickListener(this);

    }

    private void initDatas() {
    }

    // removed last path process.
    private void undoPath() {
        if (mPaintView != null) {
            mPaintView.undoBitmap();
        }
    }

    private void redoPath() {
        if (mPaintView != null) {
            mPaintView.redoBitmap();
        }
    }

    /**
     * Button states are read from the paint view at call time; undo, redo and clear in this class
     * each call this afterward, and it does nothing when no paint view is set.
     */
    public void updateViewsRedoUndo() {
        if (mPaintView == null) {
            return;
        }
        mBtnRedoPath.setEnabled(mPaintView.canRedoBitmap());
        mBtnUndoPath.setEnabled(mPaintView.canUndoBitmap());
    }

    public void setAddNoteOnClickListener(AddNoteOnClickListener pAddNoteOnClickListener) {
        mAddNoteOnClickListener = pAddNoteOnClickListener;
    }

    public void setEyeOnClickListener(EyeOnClickListener pEyeOnClickListener) {
        mEyeOnClickListener = pEyeOnClickListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mPaintView != null) {
            // Runs on every checked change, including programmatic ones, and switches the paint
            // view between ALL and STYLUS.
            mPaintView.setPenMode(isChecked ? WkPaintView.PEN_MODE.ALL : WkPaintView.PEN_MODE.STYLUS);
        }
    }

    @Override
    public void onClick(View v) {

        int buttonID = v.getId();
        // Pressing any button other than the edit toggle while selecting first turns select mode
        // off and sets the edit toggle checked, so the action below runs outside select mode.
        if (mSelectorView!=null && mSelectorView.isSelectMode() && buttonID!=R.id.btn_edit_move){
            mBtnToolEdit.setChecked(true);
            mSelectorView.setSelectMode(false);
        }

        switch (buttonID) {
            case R.id.btn_add:
                if (mAddNoteOnClickListener != null) {
                    mAddNoteOnClickListener.onClick();
                }
                break;
            case R.id.undo_path:
                undoPath();
                updateViewsRedoUndo();
                break;
            case R.id.redo_path:
                redoPath();
                updateViewsRedoUndo();
                break;
            case R.id.btn_edit_move:
                if (mSelectorView!=null){
                    // Flips select mode, while the ToggleButton flips its own checked state on the
                    // same click.
                    mSelectorView.setSelectMode(mSelectorView.isSelectMode()?false:true);
                }
                break;
            case R.id.btn_clear: {
                // A null prompt keeps the layout's own text. Only the save button's onClickYes
                // clears the drawing; delete and cancel close the dialog and leave the drawing as
                // it is.
                CustomAddNoteDialog dialog = new CustomAddNoteDialog(mContext, R.style.mystyle,
                        R.layout.dialog_note_add_new2, null);
                dialog.setOnButtonClick(new CustomAddNoteDialog.onButtonClick() {
                    @Override
                    public void onClickYes() {
                        if (mPaintView != null) {
                            mPaintView.clearAll();
                        }
                        // Clearing changes the history, so the undo and redo buttons are refreshed
                        // after it.
                        updateViewsRedoUndo();
                    }

                    @Override
                    public void onClickNo() { }
                });
                dialog.show();
            }
            break;
            case R.id.btn_full_screen:
                if (mEyeOnClickListener != null) {
                    mEyeOnClickListener.onClick();
                }
                break;
        }
    }

    public interface AddNoteOnClickListener {
        void onClick();
    }

    public interface EyeOnClickListener {
        void onClick();

    }

}
