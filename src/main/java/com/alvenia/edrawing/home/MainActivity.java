/*
 * Hosts a single drawing note on a full-screen paint surface and moves it between the screen and a
 * note database. A note is loaded when the paint surface is created, either from a gallery
 * position passed in the launch intent or as a fresh note, and a snapshot of its bitmap and
 * background index is kept so that leaving or starting a new note can first ask to save changes.
 * Saving rotates the drawing back to the rotation-0 orientation, stores a transparent PNG plus a
 * thumbnail of the version with the background, and updates the row or inserts a new one.
 * Orientation changes rotate the live canvas and re-apply the background, which is drawn rotated
 * in landscape. A settings popup leads to the gallery, background picker and info screens. A pen
 * side key switches to the eraser while held, and a drawing can be saved to external storage and
 * queued for FTP upload.
 */
package com.alvenia.edrawing.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melretro.wkpaintview.interfaces.PaintViewHolder;
import com.alvenia.edrawing.R;
import com.alvenia.edrawing.data.BackGroundAdapter;
import com.alvenia.edrawing.data.BgDrawableList;
import com.alvenia.edrawing.data.MyDataBaseAdapter;
import com.alvenia.edrawing.data.NoteItemDB;
import com.alvenia.edrawing.data.NoteProp;
import com.alvenia.edrawing.entity.BgDrawble;
import com.alvenia.edrawing.store.StoreFileService;
import com.alvenia.edrawing.tools.BitmapCache;
import com.alvenia.edrawing.utils.UiUtils;
import com.alvenia.edrawing.widget.BorderView;
import com.alvenia.edrawing.widget.CustomAddNoteDialog;
import com.alvenia.edrawing.widget.CustomYesNoDialog;
import com.alvenia.edrawing.widget.PenColorView;
import com.alvenia.edrawing.widget.PenEditView;
import com.mylhyl.circledialog.CircleDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.ftp.FTPUploadRequest;

/**
 * Acts as its own click listener for the eye, settings and popup buttons and as the paint surface
 * callback, so note loading waits until surfaceCreated.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, PaintViewHolder.Callback {
    private static final String TAG = "MainActivity";
    private BorderView mBorderView;
    private LinearLayout mMainContainer;
    private NoteProp mNotePropOnCreate;
    private MyDataBaseAdapter myDataBaseAdapter = null;
    private Button mBtnEyeShowAll;
    private Button mBtnSettings;
    private PopupWindow mPopupWindowSettings;
    private PopupWindow popupWindowChangeBg;
    private List<BgDrawble> mBgDrawableList;
    /**
     * Gallery row to load on the first surfaceCreated; -1 means start a new note, and it is reset
     * to -1 once that note is loaded.
     */
    private int mCurrentGalleryPosition = -1;
    /**
     * True once the current note came from the database, so saveNoteToDb updates the row instead
     * of inserting one.
     */
    private boolean mHasDataBaseFlag = false;
    private NoteItemDB mCurrentNoteItemDb;
    private LinearLayout main_tools;
    /**
     * Last Configuration orientation seen, compared in onConfigurationChanged so the canvas is
     * only rotated when portrait and landscape actually swap.
     */
    private int mPreOrientation;
    private DialogFragment dialogFragment;
    /**
     * Last value of getRotationDegree, so only 0 or 1; it is the baseline for computing how far
     * the canvas must turn.
     */
    private int mPreRotation = 0;
    private StoreFileService mStoreFileService;
    private Handler myHandlr;

    int mOldOriental=0;
    /**
     * Callbacks for the save prompt shown before starting a new note: yes saves and then clears,
     * no clears without saving.
     */
    CustomAddNoteDialog.onButtonClick mAddNoteCb= new CustomAddNoteDialog.onButtonClick() {
        @Override
        public void onClickYes() {
            // The progress dialog is shown first and the work is posted 100 ms later on this
            // thread's looper, which gives the dialog a chance to draw before the blocking save
            // runs.
            dialogFragment= new CircleDialog.Builder()
                    .setWidth(0.5f)
                    .setProgressText(getString(R.string.save_tips))
                    .setProgressStyle(1)
                    .show(getSupportFragmentManager());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The save must finish before createNewNote clears the canvas, or the new
                    // blank state would be what gets saved.
                    saveNote();
                    createNewNote();
                    dialogFragment.dismiss();
                }
            }, 100);
        }

        @Override
        public void onClickNo() {
            createNewNote();
        }
    };

    /**
     * Callbacks for the save prompt raised by the back key; both answers close the database,
     * recycle the paint bitmap and finish the activity.
     */
    CustomAddNoteDialog.onButtonClick mSaveNoteBackPressCb = new CustomAddNoteDialog.onButtonClick() {
        @Override
        public void onClickYes() {
            dialogFragment= new CircleDialog.Builder()
                    .setWidth(0.5f)
                    .setProgressText(getString(R.string.save_tips))
                    .setProgressStyle(1)
                    .show(getSupportFragmentManager());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    saveNote();
                    // The database is closed only after saveNote has written the row, and the
                    // paint view is recycled last because saving still reads its bitmaps.
                    myDataBaseAdapter.close();
                    mBorderView.mPaintView.recycle();
                    mCurrentNoteItemDb = new NoteItemDB();
                    dialogFragment.dismiss();
                    finish();
                }
            }, 100);

        }

        @Override
        public void onClickNo() {
            myDataBaseAdapter.close();
            mBorderView.mPaintView.recycle();
            finish();
        }
    };

    /**
     * Callbacks for the prompt raised by the gallery entry; yes saves first, and both answers end
     * in startGalleryActivity, which closes the database again and finishes this activity.
     */
    CustomAddNoteDialog.onButtonClick mSaveNoteStartGalleryCb = new CustomAddNoteDialog.onButtonClick() {
        @Override
        public void onClickYes() {
            dialogFragment= new CircleDialog.Builder()
                    .setWidth(0.5f)
                    .setProgressText(getString(R.string.save_tips))
                    .setProgressStyle(1)
                    .show(getSupportFragmentManager());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    saveNote();
                    // Closed and recycled here, before startGalleryActivity runs, so the saved
                    // note is fully written when the gallery opens.
                    myDataBaseAdapter.close();
                    mBorderView.mPaintView.recycle();
                    startGalleryActivity();
                    dialogFragment.dismiss();
                }
            }, 100);
        }

        @Override
        public void onClickNo() {
            startGalleryActivity();
        }
    };
    /**
     * Pen tool new-note button: prompts only when isNoteModified reports a change from the
     * snapshot.
     */
    private PenEditView.AddNoteOnClickListener mAddNoteOnClickListener = new PenEditView.AddNoteOnClickListener() {
        @Override
        public void onClick() {
            // ask whether to save the modified note before starting a new one
            if (isNoteModified()) {
                ShowAddNotePromptDialog(mAddNoteCb);
            } else {
                createNewNote();
            }
        }
    };
    /**
     * Pen tool eye button: hides the drawing tools; the separate eye button restores them through
     * onClick.
     */
    private PenEditView.EyeOnClickListener mEyeOnClickListener = new PenEditView.EyeOnClickListener() {
        @Override
        public void onClick() {
            setUpVisibility(false);
        }
    };
    /**
     * Background index in effect when the background picker opened, restored by
     * onClick_setting_cancel because picking an item applies it at once.
     */
    public int bakPosition = -1;

    /**
     * Picking a background applies it immediately to both the note and the canvas, so the picker
     * works as a live preview that cancel can undo.
     */
    BackGroundAdapter.OnItemClickListener mBgChangeOnItemClickListener = new BackGroundAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            mCurrentNoteItemDb.setBgIndex(position);
            updateBorderBg(mBgDrawableList.get(position).getBgDrawableId());
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };


    /**
     * Fallback FTP host and port used by uploadFTP when the default preferences lack ftp_server or
     * ftp_port; the port stays a string because the preference is parsed with Integer.parseInt.
     */
    String      serverUrl                   = "203.0.113.10";
    String      serverPort                  = "21";
    // The account comes from the settings ftp_username and ftp_password (see uploadFTP).
    String      ftpUsername                 = null;
    String      ftpPassword                 = null;
    /**
     * Remote directory built in initUpload from a fixed prefix and the device's ANDROID_ID, so
     * each device uploads to its own folder.
     */
    String      updatafilePath              =null;
    /**
     * Name of the last exported file, starting with a slash so it can be appended to both the
     * local storage path and the remote directory.
     */
    String      updatafileName              =null;

    /**
     * Request code passed to requestPermissions for the external storage write permission.
     */
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 124;

    /**
     * Order matters: window flags precede setContentView, the container must exist before
     * initCanvas adds the BorderView, and initViews wires that BorderView's paint surface to this
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        initWindows();
        setContentView(R.layout.activity_main);
        initLayout();
        initCanvas();
        initViews();
        initData();

        // Sets the upload folder and, on API level M and above, asks for the storage permission
        // when it is missing.
        initUpload();

        // Only stores the position; the note itself is read later in surfaceCreated, once the
        // paint surface exists to draw it on.
        int galleryPosition = getIntent().getIntExtra(GalleryActivity.NOTE_ITEM_DB, -1);

        if (-1 != galleryPosition) {
            mCurrentGalleryPosition = galleryPosition;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.i(TAG, "onSaveInstanceState 1");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
    }

    /**
     * Turn needed since the last recorded rotation, with the side effect of making the current
     * rotation the new baseline; call it once per change. Example: a baseline of 0 and a current
     * value of 1 give a diff of 1, which maps to 270 degrees.
     */
    private int getRotationDegreeDiff() {
        int rotationDegree = getRotationDegree();
        int ret = rotationDegree - mPreRotation;

        mPreRotation = rotationDegree;

        return rotationDiffToDegree(ret);
    }

    /**
     * Like the other overload but compares a given rotation value with the baseline and leaves
     * mPreRotation alone; saveNoteToDb passes 0 to get the turn back to rotation 0.
     */
    private int getRotationDegreeDiff(int rotationDegree) {
        return rotationDiffToDegree(rotationDegree - mPreRotation);
    }

    /**
     * Turn from rotation 0 to the current rotation, used when a stored note is drawn: a current
     * value of 1 gives 270 degrees, 0 gives none.
     */
    private int getRotationDegreeDiffCurrent() {
        return rotationDiffToDegree(getRotationDegree());
    }

    /**
     * Display rotation folded to 0 or 1 by taking it modulo 2, so rotations 0 and 180 both give 0
     * while 90 and 270 both give 1.
     */
    private int getRotationDegree() {
        return getWindowManager().getDefaultDisplay().getRotation() % 2;
    }

    /**
     * Dismisses any popups that were laid out for the old size, then rotates the canvas contents
     * to match the new display rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The settings popup is simply dismissed, while an open background picker is cancelled so
        // its previewed background is rolled back to bakPosition.
        if (mPopupWindowSettings != null) {
            mPopupWindowSettings.dismiss();
        }

        if ((popupWindowChangeBg != null) && popupWindowChangeBg.isShowing()) {
            onClick_setting_cancel(null);
        }

        int degree = getRotationDegree();
        Log.i(TAG, "onConfigurationChanged degree = " + degree);

        // Rotation work runs only when the orientation really changes; getRotationDegreeDiff also
        // moves the rotation baseline, so it is called once here.
        if (mPreOrientation != newConfig.orientation) {
            mPreOrientation = newConfig.orientation;
            // A diff of 0 means the folded rotation did not change, and the bitmap is kept as it
            // is.
            int degreeDiff = getRotationDegreeDiff();
            if (0 != degreeDiff) {
                Bitmap bmp = UiUtils.adjustPhotoRotation(mBorderView.mPaintView.getCanvasBitmap(), degreeDiff);
                mBorderView.mPaintView.loadBitmap(bmp);
                mBorderView.mPenEditView.updateViewsRedoUndo();
                mBorderView.mColorPickerView.setPaintViewBitmap(mBorderView.mPaintView.getCanvasBitmap());
            }

            // The background is re-applied on every orientation change because updateBorderBg
            // draws it differently in portrait and landscape.
            updateBorderBg(mBgDrawableList.get(mCurrentNoteItemDb.getBgIndex()).getBgDrawableId());
        }
    }

    /**
     * Compares the snapshot taken when the note was loaded or created with the current canvas
     * bitmap and background index, using NoteProp's equality.
     */
    private boolean isNoteModified() {
        return !(mNotePropOnCreate.equals(new NoteProp(mBorderView.mPaintView.getCanvasBitmap(), mCurrentNoteItemDb.getBgIndex())));
    }

    /**
     * Back asks to save only when the note changed; otherwise it releases the database and paint
     * bitmap and closes the activity at once.
     */
    @Override
    public void onBackPressed() {
        if (isNoteModified()) {
            ShowAddNotePromptDialog(mSaveNoteBackPressCb);
        } else {
            myDataBaseAdapter.close();
            mBorderView.mPaintView.recycle();
            finish();
        }
    }

    /**
     * Stores the drawing in the rotation-0 orientation: with a baseline of 1 the diff from 0 is
     * -1, so both bitmaps turn 90 degrees before being encoded, and loading turns them 270 to
     * match. Nothing is written when the paint view returns no bitmap with background.
     */
    private void saveNoteToDb() {
        long startTime = System.currentTimeMillis();
        long startTimeSaveNote = System.currentTimeMillis();
        Log.i(TAG, "time1 = " + startTime);

        // Two renderings are taken: one with the background, used only for the thumbnail, and one
        // transparent, which is what gets stored and later reloaded.
        Bitmap savedWithBg = mBorderView.mPaintView.saveBitmapWithBg();
        Log.i(TAG, "saveBitmapWithBg = " + (System.currentTimeMillis() - startTime));

        Bitmap savedTransparent = mBorderView.mPaintView.saveBitmap();
        if (null != savedWithBg) {
            // Passing 0 measures the turn from the current baseline back to rotation 0 without
            // changing the baseline.
            int rotationDegree = getRotationDegreeDiff(0);
            Bitmap rotatedBmp = null;
            Bitmap rotatedBmpTransparent = null;
            if (0 != rotationDegree) {
                rotatedBmp = UiUtils.adjustPhotoRotation(savedWithBg, rotationDegree);
                savedWithBg.recycle();
                rotatedBmpTransparent = UiUtils.adjustPhotoRotation(savedTransparent, rotationDegree);
                savedTransparent.recycle();
            }
            // Both pick lines test rotatedBmp because the two rotated bitmaps are always made
            // together, so the transparent one is rotated exactly when the other is.
            Bitmap bmpWithBg = (null != rotatedBmp) ? rotatedBmp : savedWithBg;
            Bitmap bmpTransparent = (null != rotatedBmp) ? rotatedBmpTransparent : savedTransparent;
            Log.i(TAG, "adjustPhotoRotation = " + (System.currentTimeMillis() - startTime));

            long startTimeCompress = System.currentTimeMillis();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            long timestamp = System.currentTimeMillis();
            // PNG keeps the transparency of the drawing layer, and the quality value has no effect
            // for this lossless format.
            bmpTransparent.compress(Bitmap.CompressFormat.PNG, 100, baos);

            // The note keeps its id and background index and gets the current time; the thumbnail
            // slot starts null and is filled below only if a thumbnail could be made.
            NoteItemDB noteItem = new NoteItemDB(mCurrentNoteItemDb.getId(),
                                                 mCurrentNoteItemDb.getBgIndex(),
                                                 timestamp,
                                                 baos.toByteArray(),
                                                 null);

            Log.i(TAG, "bmpTransparent compress = " + (System.currentTimeMillis() - startTimeCompress));

            long startTimeThumb = System.currentTimeMillis();
            ByteArrayOutputStream baosThumb = new ByteArrayOutputStream();
            // The thumbnail is scaled from the version with the background, so gallery previews
            // show the paper as well as the strokes.
            Bitmap bitmapThumb = BitmapCache.zoomImage(bmpWithBg);
            Log.i(TAG, "bitmapThumb revisionImageSize = " + (System.currentTimeMillis() - startTimeThumb));

            long startTimeThumbCompress = System.currentTimeMillis();
            // A null thumbnail leaves the thumbnail data null instead of stopping the save.
            if (null != bitmapThumb) {
                bitmapThumb.compress(Bitmap.CompressFormat.PNG, 100, baosThumb);
                noteItem.setImageDataThumb(baosThumb.toByteArray());
                Log.e(TAG, "generate thumb");
            }
            Log.i(TAG, "bitmapThumb compress = " + (System.currentTimeMillis() - startTimeThumbCompress));

            long startTimeUpdateDb = System.currentTimeMillis();
            // An existing row is updated in place; a note that was never loaded from the database
            // is inserted as a new row.
            if (mHasDataBaseFlag) {
                myDataBaseAdapter.updateData(noteItem);
            } else {
                myDataBaseAdapter.insertData(noteItem);
            }
            Log.i(TAG, "update database " + (System.currentTimeMillis() - startTimeUpdateDb));
        }

        Log.i(TAG, "saveNote = " + (System.currentTimeMillis() - startTimeSaveNote));
    }

    /**
     * Reads the note at a gallery position, returning null for a negative position or an empty
     * cursor; the cursor is closed on every path before returning.
     */
    private NoteItemDB getNoteItemDbByCursor(int position) {
        if (position < 0) {
            return null;
        }

        NoteItemDB noteItem = null;
        // fetchData may return null, which is checked before the count is read.
        Cursor cursor = myDataBaseAdapter.fetchData(position);
        if (null != cursor && cursor.getCount() > 0) {
            noteItem = new NoteItemDB(cursor);
        }
        // Closed after NoteItemDB has copied what it needs from the cursor, since the cursor is
        // not used after this.
        if (null != cursor) {
            cursor.close();
        }

        return noteItem;
    }

    /**
     * Decodes the stored image, turns it from rotation 0 to the current rotation, loads it into
     * the canvas and applies its background; the note must have image data.
     */
    private void applyNoteItemDbToPaintView(NoteItemDB noteItem) {
        Bitmap bmp = BitmapFactory.decodeByteArray(noteItem.getImageData(), 0, noteItem.getImageData().length);

        // Stored images are in rotation 0, so with the display at rotation value 1 they turn 270
        // degrees before loading.
        int rotationDegree = getRotationDegreeDiffCurrent();

        Bitmap bmpAdjusted = null;
        if (0 != rotationDegree) {
            bmpAdjusted = UiUtils.adjustPhotoRotation(bmp, rotationDegree);
            bmp.recycle();
        }

        Bitmap bmpToBeApplied = (null != bmpAdjusted) ? bmpAdjusted : bmp;
        mBorderView.mPaintView.loadBitmap(bmpToBeApplied);
        updateBorderBg(mBgDrawableList.get(noteItem.getBgIndex()).getBgDrawableId());
        // From now on saves update this note's row instead of inserting a new one.
        mHasDataBaseFlag = true;
    }

    @Override
    public void surfaceChanged(PaintViewHolder holder, int width, int height) {

    }

    /**
     * Runs each time the paint surface is created and chooses what it shows: the gallery note on
     * first start, the in-memory note when the surface is recreated, or a blank new note.
     */
    @Override
    public void surfaceCreated(PaintViewHolder holder) {
        try {
            // The database is opened on every surface creation; failures here are swallowed, so
            // later queries meet any problem instead.
            myDataBaseAdapter.open();
        } catch (Exception ignored) {

        }

        // A null current note means first start; otherwise the surface is being recreated and the
        // note already in memory is drawn again.
        if (null == mCurrentNoteItemDb) {
            if (-1 != mCurrentGalleryPosition) {
                mCurrentNoteItemDb = getNoteItemDbByCursor(mCurrentGalleryPosition);
                applyNoteItemDbToPaintView(mCurrentNoteItemDb);
                // Cleared so that a later surface recreation does not reload the note from the
                // database and drop unsaved edits.
                mCurrentGalleryPosition = -1;
            } else {
                mCurrentNoteItemDb = new NoteItemDB();
            }
        } else if (null != mCurrentNoteItemDb.getImageData()) {
            // A note never saved has no image to apply.
            applyNoteItemDbToPaintView(mCurrentNoteItemDb);
        }


        // Orientation and rotation baselines are recorded here so later onConfigurationChanged
        // calls measure turns from what the note was loaded in.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("info", "landscape");
            mPreOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("info", "portrait");
            mPreOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        mPreRotation = getRotationDegree();

        // Snapshot used by isNoteModified, taken after the note is loaded so an untouched note
        // counts as unmodified.
        mNotePropOnCreate = new NoteProp(mBorderView.mPaintView.saveBitmap(), mCurrentNoteItemDb.getBgIndex());

        // The color picker samples colors from the canvas bitmap.
        mBorderView.mColorPickerView.setPaintViewBitmap(mBorderView.mPaintView.getCanvasBitmap());
        Log.i(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(PaintViewHolder holder) {

    }

    /**
     * Full screen is requested before setContentView so the layout is made without the status bar.
     */
    private void initWindows() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initLayout() {
        mMainContainer = findViewById(R.id.ll_container);
    }

    /**
     * Builds the handler that receives UI messages from the drawing widgets, then creates the
     * BorderView with it and adds it to the container to fill it.
     */
    public void initCanvas() {
        myHandlr = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // Opening the color picker hands it a fresh snapshot of the whole BorderView, so
                // colors can be picked from what is visible, not just the canvas bitmap.
                switch (msg.what) {
                    case PenColorView.PENCOLORVIEW_COLOR_PICKER_OPEN:
                        mBorderView.mColorPickerView.setPaintViewBitmap(getBitmapFromView(mBorderView));
                        mBorderView.mColorPickerView.setVisibility(View.VISIBLE);

                        break;
                    case PenColorView.PENCOLORVIEW_COLOR_PICKER_CLOSE:
                        mBorderView.mColorPickerView.setVisibility(View.INVISIBLE);

                        break;
                    // When the pen tools close, the main tool bar comes back.
                    case BorderView.PENTOOLS_CLOSE:
                        main_tools.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };

        mBorderView = new BorderView(this, myHandlr);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.END_OF);
        mMainContainer.addView(mBorderView, params);

    }

    /**
     * Renders a view into a new RGB_565 bitmap of its current size, painting its background or
     * plain white first so areas without a background are not left black. The view needs a nonzero
     * width and height, since createBitmap rejects zero.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        // Re-applies the view's current bounds before drawing; the position itself does not
        // change.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        // The view's own content is drawn over the background painted just above.
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Looks up the full-screen and settings buttons and the main tool bar, wires the pen tool
     * listeners, and registers this activity as the paint surface callback.
     */
    private void initViews() {
        mBtnEyeShowAll = findViewById(R.id.btn_full_screen_disable);
        mBtnEyeShowAll.setOnClickListener(this);
        mBorderView.setAddNoteOnClickListener(mAddNoteOnClickListener);
        mBorderView.setEyeOnClickListener(mEyeOnClickListener);
        // This registration is what makes surfaceCreated run and load the note.
        mBorderView.mPaintView.getHolder().setCallback(this);
        mBtnSettings = findViewById(R.id.btn_settings);
        mBtnSettings.setOnClickListener(this);
        main_tools = findViewById(R.id.main_tools);

    }

    /**
     * Binds the shared background list, creates the database adapter (opened later in
     * surfaceCreated) and records the first rotation baseline.
     */
    private void initData() {
        // Indexes into this list are the background indexes stored in each note.
        mBgDrawableList = BgDrawableList.mBgDrawableList;
        myDataBaseAdapter = new MyDataBaseAdapter(this);

        mPreRotation = getRotationDegree();
    }

    /**
     * False hides the drawing tools and the settings button and shows the eye button; true does
     * the reverse.
     */
    private void setUpVisibility(boolean bEyeOpen) {
        if (!bEyeOpen) {
            mBorderView.setCustomVisibility(false);
            mBtnEyeShowAll.setVisibility(View.VISIBLE);
            mBtnSettings.setVisibility(View.GONE);
        } else {
            mBorderView.setCustomVisibility(true);
            mBtnEyeShowAll.setVisibility(View.INVISIBLE);
            mBtnSettings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets to a blank note with the default background index and takes a new snapshot so the
     * empty note counts as unmodified.
     */
    private void createNewNote() {
        mBorderView.mPaintView.clearAll();
        mCurrentNoteItemDb = new NoteItemDB();
        mNotePropOnCreate = new NoteProp(mBorderView.mPaintView.saveBitmap(), mCurrentNoteItemDb.getBgIndex());
        // A fresh note has no database row, so the next save inserts it.
        mHasDataBaseFlag = false;
        mBorderView.refreshDrawView();
        updateBorderBg(mBgDrawableList.get(mCurrentNoteItemDb.getBgIndex()).getBgDrawableId());
        mBorderView.mPenEditView.updateViewsRedoUndo();
    }

    /**
     * Shows a yes/no prompt with the save-note message and the given callbacks.
     */
    public void ShowSaveNotePromptDialog(CustomYesNoDialog.onButtonClick cb) {
        CustomYesNoDialog customDialog = new CustomYesNoDialog(MainActivity.this,
                R.style.mystyle, R.layout.dialog_note_clear, getString(R.string.main_activity_note_save));
        customDialog.setOnButtonClick(cb);
        customDialog.show();
    }

    /**
     * Shows the save prompt used before new note, back and gallery; the callback decides what
     * follows each answer.
     */
    public void ShowAddNotePromptDialog(CustomAddNoteDialog.onButtonClick cb) {
        CustomAddNoteDialog customDialog = new CustomAddNoteDialog(MainActivity.this,
                R.style.mystyle, R.layout.dialog_note_add_new, getString(R.string.main_activity_note_save));
        customDialog.setOnButtonClick(cb);
        customDialog.show();
    }

    /**
     * The database is closed before switching, and this activity finishes so only the gallery
     * remains.
     */
    private void startGalleryActivity() {
        myDataBaseAdapter.close();
        startActivity(new Intent(MainActivity.this, GalleryActivity.class));
        finish();
    }

    /**
     * Handles the eye button, the settings button and the four buttons inside the settings popup;
     * those popup ids exist only after showPopupWindowSettings has built the popup, so
     * mPopupWindowSettings is set whenever they arrive.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_full_screen_disable:
                setUpVisibility(true);
                // On phone screens the pen edit panel stays hidden and the compact main tool bar
                // is shown instead.
                if (mBorderView.isPhoneScreen()) {
                    mBorderView.mPenEditView.setVisibility(View.INVISIBLE);
                    main_tools.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.btn_settings:
                mBorderView.mColorPickerView.setVisibility(View.INVISIBLE);
                showPopupWindowSettings(mBtnSettings);
                break;
            // Prompts to save only if the note changed; the settings popup is dismissed in either
            // case.
            case R.id.tv_gallery:
                if (isNoteModified()) {
                    ShowAddNotePromptDialog(mSaveNoteStartGalleryCb);
                } else {
                    startGalleryActivity();
                }
                mPopupWindowSettings.dismiss();
                break;
            case R.id.tv_change_bg:
                showPopupWindowChangeBg(mBtnSettings);

                mPopupWindowSettings.dismiss();
                break;
            case R.id.tv_about:
                Intent intentAbout = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intentAbout);
                mPopupWindowSettings.dismiss();
                break;
            case R.id.tv_other:
                Intent intentOther = new Intent(MainActivity.this, OtherProudctActivity.class);
                startActivity(intentOther);
                mPopupWindowSettings.dismiss();

                break;
            default:
                break;
        }
    }

    /**
     * Builds the background picker once as a horizontal list and reuses it on later calls.
     */
    private void showPopupWindowChangeBg(View anchorView) {
        if (null == popupWindowChangeBg) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.photo_album2, null);

            RecyclerView recyclerView = view.findViewById(R.id.recyclerview_change_bg);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            BackGroundAdapter adapter = new BackGroundAdapter(this, mBgDrawableList);
            adapter.setOnItemClickListener(mBgChangeOnItemClickListener);
            recyclerView.setAdapter(adapter);

            popupWindowChangeBg = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowChangeBg.setAnimationStyle(R.style.popupLeftAnimation);
        }

        // Not focusable and not closed by outside touches, so the picker stays open until done or
        // cancel is pressed or the configuration changes.
        popupWindowChangeBg.setFocusable(false);
        popupWindowChangeBg.setOutsideTouchable(false);
        popupWindowChangeBg.setBackgroundDrawable(new BitmapDrawable());
        popupWindowChangeBg.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        // Remembered at each opening so cancel can undo previews made while the picker was open.
        bakPosition = mCurrentNoteItemDb.getBgIndex();
    }

    /**
     * Applies a background resource; in landscape the image is decoded and turned 270 degrees so
     * it lines up with the canvas content, which is stored and loaded relative to rotation 0.
     */
    private void updateBorderBg(int bgDrawableId) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBorderView.mPaintView.setBackgroundResource(bgDrawableId);
        } else {
            // The resource is read as a raw stream and decoded to a bitmap; a failure to close the
            // stream is ignored.
            InputStream in = getResources().openRawResource(bgDrawableId);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (IOException ignored) {
            }
            Bitmap bmpAdjusted = UiUtils.adjustPhotoRotation(bmp, 270);
            mBorderView.mPaintView.setBackground(new BitmapDrawable(bmpAdjusted));
        }
    }

    /**
     * Builds the settings menu once, with the width the settings button has at that moment, and
     * shows it just below that button.
     */
    private void showPopupWindowSettings(View anchorView) {
        if (null == mPopupWindowSettings) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pop_win_settings, null);
            Button btnGallery = view.findViewById(R.id.tv_gallery);
            btnGallery.setOnClickListener(this);

            Button btnBackground = view.findViewById(R.id.tv_change_bg);
            btnBackground.setOnClickListener(this);

            Button btnAbout = view.findViewById(R.id.tv_about);
            btnAbout.setOnClickListener(this);
            Button btnOther = view.findViewById(R.id.tv_other);
            btnOther.setOnClickListener(this);

            mPopupWindowSettings = new PopupWindow(view, mBtnSettings.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        mPopupWindowSettings.setFocusable(true);
        mPopupWindowSettings.setOutsideTouchable(true);
        mPopupWindowSettings.setBackgroundDrawable(new BitmapDrawable());
        // The content is measured with unspecified bounds to learn its natural height before it is
        // shown.
        mPopupWindowSettings.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = mPopupWindowSettings.getContentView().getMeasuredHeight();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // x matches the button's screen x; y is the button's height less 6 pixels, measured from
        // the top of the window.
        mPopupWindowSettings.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location[0], anchorView.getHeight() - 6);
    }

    /**
     * Swaps the main tool bar for the pen edit panel and hides the pen color panel.
     */
    public void onClick_btn_display_tools(View view) {
        main_tools.setVisibility(View.INVISIBLE);
        mBorderView.mPenEditView.setVisibility(View.VISIBLE);
        mBorderView.mPenColorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks for confirmation and, on yes, passes the same view on to the pen config panel's reset
     * handler; no does nothing.
     */
    public void onclick_reseat_pen(View view) {
        CustomAddNoteDialog customDialog = new CustomAddNoteDialog(MainActivity.this,
                R.style.mystyle, R.layout.dialog_note_reseat_pen, getResources().getString(R.string.activity_main_reseat_pen));
        customDialog.setOnButtonClick(new CustomAddNoteDialog.onButtonClick() {
            @Override
            public void onClickYes() {
                mBorderView.mPenConfigView.onclick_reseat_pen(view);
            }

            @Override
            public void onClickNo() {

            }
        });
        customDialog.show();

    }

    /**
     * Restores the background index saved when the picker opened, both on screen and in the note,
     * then closes the picker; onConfigurationChanged calls it with a null view.
     */
    public void onClick_setting_cancel(View view) {
        updateBorderBg(mBgDrawableList.get(bakPosition).getBgDrawableId());
        mCurrentNoteItemDb.setBgIndex(bakPosition);
        popupWindowChangeBg.dismiss();
    }

    /**
     * Closes the picker and keeps the background applied by the last item click.
     */
    public void onClick_settings_done(View view) {
        popupWindowChangeBg.dismiss();
    }

    /**
     * Synchronous save on the calling thread; the dialog callbacks post it after showing the
     * progress dialog.
     */
    public void saveNote() {
        saveNoteToDb();
    }

    /**
     * Writes the canvas as a timestamp-named PNG at the root of external storage and queues it for
     * upload; the name is kept in updatafileName for uploadFTP.
     */
    public void saveNoteToFTP(Context context) {
        // Milliseconds since the epoch make each export name distinct, for example a file such as
        // /1700000000000.png.
        updatafileName = "/" + System.currentTimeMillis() + ".png";
        mBorderView.mPaintView.saveBitmap(  Environment.getExternalStorageDirectory().getAbsolutePath() + updatafileName);
        uploadFTP(this);
    }

    /**
     * Queues an FTP upload of the last exported file to updatafilePath plus the same name. Up to 4
     * retries are made, and the local file is deleted after a successful upload. Any exception,
     * such as a port preference that is not a number, is logged and no upload is queued.
     */
    public void uploadFTP(Context context){
        // The default shared preferences ftp_server, ftp_port, ftp_username and ftp_password
        // override the fields above.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            new FTPUploadRequest(context, settings.getString("ftp_server", serverUrl), Integer.parseInt(settings.getString("ftp_port", serverPort)))
                    .setUsernameAndPassword(settings.getString("ftp_username", ftpUsername), settings.getString("ftp_password", ftpPassword))
                    .addFileToUpload(                     Environment.getExternalStorageDirectory().getAbsolutePath() + updatafileName,updatafilePath + updatafileName)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(4)
                    .setAutoDeleteFilesAfterSuccessfulUpload(true)
                    .startUpload();

        } catch (Exception exc) {
            Log.e("AndroidUploadService", exc.getMessage(), exc);
        }
    }

    /**
     * Sets the remote upload directory and, on API level M and above, requests the storage write
     * permission when it is not yet granted.
     */
    public void initUpload(){
        updatafilePath = "/StylusSketch/" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (!checkPermission()) {
                return;
            }
        }
    }

    /**
     * Returns whether the write permission is already granted; if not, it starts the asynchronous
     * request, so this call still returns false.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    private boolean checkPermission() {
        boolean hasPermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
        return hasPermission;
    }


    /**
     * Reports Wi-Fi as active only when it is enabled and the connection has a nonzero IP address;
     * a missing connection info counts as address 0.
     */
    public static boolean isWiFiActive(Context inContext) { WifiManager wifiMgr = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE); WifiInfo wifiInfo = wifiMgr.getConnectionInfo(); int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress(); if (wifiMgr.isWifiEnabled() && ipAddress != 0) { System.out.println("**** WIFI is on"); return true; } else { System.out.println("**** WIFI is off"); return false; } }



    /**
     * Builds a synthetic touch event at the paint view's last move point with the given action and
     * a pressure of 0 or 1, so a stroke in progress can be ended and restarted.
     */
    public MotionEvent getMotionEvent(int action, int pressure) { PointF prevPoint = mBorderView.mPaintView.getPrevMovePoint(); return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, (int) prevPoint.x, (int) prevPoint.y, pressure, 1.0f, 0, 1.0f, 1.0f, 0, 0); }


    /**
     * mPrevPenType holds the pen type in effect before the side key switched to the eraser, with
     * -1 meaning the key is not held; EINKPEN_KEY_CODE is the key code that triggers this.
     */
    public int mPrevPenType = -1; public int EINKPEN_KEY_CODE = 452;

    /**
     * Side key down: remembers the current pen type and switches to the eraser by passing a view
     * with the eraser button's id to the pen config panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        boolean handled = super.onKeyDown(keyCode,keyevent);

        // The -1 check means key repeats while the key is held do nothing, because the saved pen
        // type is no longer -1.
        if( keyCode == EINKPEN_KEY_CODE && mPrevPenType ==-1 ) {
            mPrevPenType = 1;
            mPrevPenType = mBorderView.mPenConfigView.getPenType(); View view = new View(this); view.setId(R.id.btn_eraser); mBorderView.mPenConfigView.onClick(view);
            // If a stroke is in progress, it is ended and a new one begun at the same point, so
            // the part drawn after the switch uses the eraser.
            if(!mBorderView.mPaintView.isTouchUp) {
                mBorderView.mPaintView.onBluetoothDeviceDataReceived(getMotionEvent(MotionEvent.ACTION_UP, 0));
                mBorderView.mPaintView.onBluetoothDeviceDataReceived(getMotionEvent(MotionEvent.ACTION_DOWN, 1));
            }
        }
        // The side key is always reported as consumed, even when the superclass did not handle it.
        return handled || keyCode == EINKPEN_KEY_CODE;
    }

    /**
     * Side key up: hands the saved pen type to the pen config panel and presses its tool-cancel
     * button to go back to it, then marks the key as released with -1. An open stroke is split as
     * on key down, and the key is always reported as consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyevent) { boolean handled = super.onKeyUp(keyCode,keyevent); if( keyCode == EINKPEN_KEY_CODE && mPrevPenType >= -1 ) { mBorderView.mPenConfigView.mPrevPenType = mPrevPenType; View view = new View(this); view.setId(R.id.btn_tool_cancel); mBorderView.mPenConfigView.onClick(view); mPrevPenType = -1; if(!mBorderView.mPaintView.isTouchUp) { mBorderView.mPaintView.onBluetoothDeviceDataReceived(getMotionEvent(MotionEvent.ACTION_UP, 0)); mBorderView.mPaintView.onBluetoothDeviceDataReceived(getMotionEvent(MotionEvent.ACTION_DOWN, 1)); } } return handled || keyCode == EINKPEN_KEY_CODE; }


    /**
     * Maps a difference of folded rotation values to the clockwise turn for adjustPhotoRotation:
     * +3 gives 90, -3 gives 270, ±2 gives 180, other positives 270, other negatives 90, and 0
     * gives 0. With values of 0 or 1 the difference is -1, 0 or 1; for example, 1 - 0 = 1 gives
     * 270.
     */
    private int rotationDiffToDegree(int rotationDiff) { int ret = 0;

        if ((-3) == rotationDiff) {
            ret = 270;
        } else if (3 == rotationDiff) {
            ret = 90;
        } else if ((2 == rotationDiff) || (-2 == rotationDiff)) {
            ret = 180;
        } else {
            if (rotationDiff > 0) {
                ret = 270;
            } else if (rotationDiff < 0) {
                ret = 90;
            } else {
                ret = 0;
            }
        }

        return ret;
    }
}
