/*
 * Lists saved notes from the database in a two-column grid. Tapping a note opens it in
 * MainActivity, and a long press starts an action mode for picking several notes. The selection
 * lives in the adapter's positionSet and drives the export and delete buttons. Export draws each
 * selected note over its background and queues it on StoreFileService. The service's callbacks
 * come back as Handler messages, which update a progress dialog and finally share the files.
 * Delete removes the chosen rows by database id and then re-queries the cursor. The database opens
 * in onCreate and closes, along with the cursor, in onDestroy.
 */
package com.alvenia.edrawing.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvenia.edrawing.R;
import com.alvenia.edrawing.data.BgDrawableList;
import com.alvenia.edrawing.data.GalleryAdapter;
import com.alvenia.edrawing.data.MyDataBaseAdapter;
import com.alvenia.edrawing.data.NoteItemDB;
import com.alvenia.edrawing.store.StoreFileInfo;
import com.alvenia.edrawing.store.StoreFileService;
import com.alvenia.edrawing.widget.CustomAddNoteDialog;
import com.alvenia.edrawing.widget.HintDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the action mode callback for multi-select and as the click listener for the bottom
 * export and delete buttons.
 */
public class GalleryActivity extends AppCompatActivity implements ActionMode.Callback, View.OnClickListener {

    private static final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Passed to requestPermissions. onRequestPermissionsResult only defers to super, so a grant
     * does not resume the export; the user has to tap export again.
     */
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 123;
    private HintDialog mHintDialog;
    private RecyclerView mRecycleViewGallery;
    private GalleryAdapter mAdapter;
    private ActionMode actionMode;
    private Button mBtnExport;
    private Button mBtnDelete;
    /**
     * Cursor over every stored note. Adapter positions are row positions in this cursor, and it is
     * replaced after each delete.
     */
    private Cursor mAllCursor;
    /**
     * Intent extra key. Its value is the grid position of the tapped note, not a database id.
     */
    public static String NOTE_ITEM_DB = "note_item_db";
    private MyDataBaseAdapter myDataBaseAdapter = null;
    private RelativeLayout mLayBottomMenu;
    private StoreFileService mStoreFileService;

    /**
     * Number of files queued by the current export. Both counters are reset at the start of each
     * export.
     */
    private int mSelectedCount = 0;
    /**
     * Number of completed save tasks, counted on the handler's thread as each
     * EVENT_FINISH_ONE_TASK arrives.
     */
    private int mFinishCount = 0;
    private static final int EVENT_FINISH_ONE_TASK = 0;
    private static final int EVENT_FINISH_ALL_TASK = 1;

    private long mFirstTaskFinishTime;
    /**
     * A Handler built without an explicit Looper binds to the thread that creates the activity, so
     * its messages run on the main thread.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * File names from the latest export. The EVENT_FINISH_ALL_TASK message reads them and hands
     * them to the share intent.
     */
    private ArrayList<String> exortFileNames = null;
    /**
     * Export folder under the external storage root, computed once when the class loads.
     */
    private static String GALLERY_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StylusSketch/";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The order matters: the database must be open before initData fetches rows, and the views
        // must exist before initData sets the adapter on the RecyclerView.
        init();
        initViews();
        initData();
    }

    private void init() {
        myDataBaseAdapter = new MyDataBaseAdapter(this);
        myDataBaseAdapter.open();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // show back button
        TextView btnToolBack = findViewById(R.id.btn_back_text);
        btnToolBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GalleryActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mRecycleViewGallery = findViewById(R.id.recyclerview_gallery);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecycleViewGallery.setLayoutManager(layoutManager);
        mLayBottomMenu = findViewById(R.id.menu_gallery_bottom);
        mBtnExport = findViewById(R.id.btn_export);
        mBtnDelete = findViewById(R.id.btn_delete);
        mBtnExport.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        // Both buttons stay disabled until updateViews sees at least one selected item.
        mBtnExport.setEnabled(false);
        mBtnDelete.setEnabled(false);
    }

    private void initData() {
        mAllCursor = myDataBaseAdapter.fetchAllData();
        mAdapter = new GalleryAdapter(this, mAllCursor, 0);
        mAdapter.setOnItemClickListener(mGalleryOnItemClickListener);
        mRecycleViewGallery.setAdapter(mAdapter);
        mStoreFileService = new StoreFileService(this);
        // Both callbacks are turned into Handler messages, so the dialog updates and the sharing
        // run on the main thread whichever thread the service calls from.
        mStoreFileService.setCallback(new StoreFileService.Callback() {
            @Override
            public void onTaskFinish(int code) {
                Message message = mHandler.obtainMessage();
                message.what = EVENT_FINISH_ONE_TASK;
                mHandler.sendMessage(message);
            }
            @Override
            public void onAllTaskFinish() {
                Message message = mHandler.obtainMessage();
                message.what = EVENT_FINISH_ALL_TASK;
                // The all-done message is delayed by 1000 ms, so the dialog closes and sharing
                // starts one second after the service reports completion.
                mHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete: {
                // Shows a confirmation dialog first; only the Yes button leads to deletion.
                CustomAddNoteDialog deleteDialog = new CustomAddNoteDialog(this, R.style.mystyle, R.layout.dialog_note_add_new2, null);
                deleteDialog.setOnButtonClick(new CustomAddNoteDialog.onButtonClick() {
                    @Override
                    public void onClickYes() {
                        deleteSelected();
                    }

                    @Override
                    public void onClickNo() {

                    }
                });
                deleteDialog.show();
                break;
            }
            case R.id.btn_export: {
                // Keeps the queued names for the later share step. The list is empty if the
                // storage permission still has to be granted.
                exortFileNames = exportSelected();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the dialog once and reuses it, replacing only the text. It cannot be cancelled, so it
     * stays up until the handler cancels it.
     */
    public void ShowHintDialog(String message) {
        if (mHintDialog == null) {
            mHintDialog = new HintDialog(this, R.style.mystyle, R.layout.dialog_hint, message);
        }
        mHintDialog.setHintText(message);
        mHintDialog.setCancelable(false);
        mHintDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        boolean result = true;
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private ArrayList<String> exportSelected() {
        ArrayList<String> fileNames = new ArrayList<String>();
        // Runtime permission checks apply only from Android M onward; older versions get the
        // permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                return fileNames;
            }
        }
        File dir = new File(GALLERY_DIR);
        if (!dir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            dir.mkdir();
        }
        mSelectedCount = 0;
        mFinishCount = 0;
        // Walks the adapter's selected positions, moving the shared cursor to each one to read
        // that note's row.
        for (Integer position : mAdapter.positionSet) {
            mAllCursor.moveToPosition(position);
            NoteItemDB noteItemDB = new NoteItemDB(mAllCursor);
            byte[] imageData = noteItemDB.getImageData();
            Bitmap noteBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // Empty ARGB_4444 canvas the same size as the decoded note; the background and then
            // the note are drawn onto it.
            Bitmap bitmap = Bitmap.createBitmap(noteBitmap.getWidth(), noteBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            int bgIndex = noteItemDB.getBgIndex();
            //add backgroud image
            int bgDrawableId = BgDrawableList.mBgDrawableList.get(bgIndex).getBgDrawableId();
            Drawable drawable = getResources().getDrawable(bgDrawableId);
            Bitmap bmpBackgd = ((BitmapDrawable) drawable).getBitmap();
            // Stretches the whole background onto the note's size; for example, a 1080x1920
            // background drawn onto an 800x600 note fills exactly 800x600.
            canvas.drawBitmap(bmpBackgd, new Rect(0, 0, bmpBackgd.getWidth(), bmpBackgd.getHeight()),
                    new Rect(0, 0, noteBitmap.getWidth(), noteBitmap.getHeight()), null);
            // The note is drawn after the background, so its transparent pixels show the
            // background through.
            canvas.drawBitmap(noteBitmap, 0, 0, null);
            // The decoded note is no longer needed once drawn. The composite bitmap goes on to the
            // save task.
            noteBitmap.recycle();

            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String timeStr = dataFormat.format(new Date(System.currentTimeMillis()));
            Log.i(TAG, "time str = " + timeStr);
            // The name is a timestamp to the second plus a running index, which keeps names
            // distinct when several notes are exported within the same second.
            String fileName = GALLERY_DIR + timeStr + "-" + mSelectedCount + ".jpg";
            StoreFileInfo fileInfo = new StoreFileInfo(fileName, bitmap);
            mStoreFileService.addTask(fileInfo);
            fileNames.add(fileName);
            mSelectedCount++;
        }
        // The dialog starts at "1 of N" before any task has finished; the handler then rewrites it
        // as each task completes.
        ShowHintDialog(String.format(getResources().getString(R.string.activity_gallery_export), 1, mSelectedCount));
        if (actionMode != null) {
            // Closing the action mode clears the selection through onDestroyActionMode, which is
            // why every position has already been read by this point.
            actionMode.finish();
        }
        return fileNames;
    }

    private void deleteSelected() {
        // Maps every selected position to its database id before deleting anything, so all the ids
        // come from the same cursor state. The Set drops any repeated ids.
        Set<Long> ids = new HashSet<>();
        for (Integer position : mAdapter.positionSet) {
            ids.add(mAdapter.getItemDbId(position));
        }
        for (Long id : ids) {
            myDataBaseAdapter.deleteData(id);
        }
        // Re-queries after the deletes and gives the new cursor to the adapter, so the grid shows
        // only the remaining rows.
        mAllCursor = myDataBaseAdapter.fetchAllData();
        mAdapter.swapCursor(mAllCursor);
        mAdapter.notifyDataSetChanged();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Passing remove as true deselects the position and false selects it. The item is redrawn and
     * the buttons and title are refreshed either way.
     */
    private void addOrRemove(int position, boolean remove) {
        if(remove) {
            mAdapter.positionSet.remove(position);
        } else {
            mAdapter.positionSet.add(position);
        }
        mAdapter.notifyItemChanged(position);
        updateViews();
    }

    /**
     * Uses actionMode without a null check. It is reached only from addOrRemove, whose callers run
     * while an action mode is active.
     */
    private void updateViews() {
        boolean isEnable = mAdapter.positionSet.size() > 0;
        mBtnExport.setEnabled(isEnable);
        mBtnDelete.setEnabled(isEnable);
        String txtStrs = mAdapter.positionSet.size() + getResources().getText(R.string.seled_num).toString();
        actionMode.setTitle(txtStrs);
        // The first menu item reads "all" while anything is still unselected and "cancel" once
        // every item is selected.
        boolean hasUnselectedItem = mAdapter.positionSet.size() < mAdapter.getItemCount();
        actionMode.getMenu().getItem(0).setTitle(hasUnselectedItem ? R.string.activity_gallery_all : R.string.activity_gallery_cancel);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Accepts only the first mode; if one is already set, returning false stops a second one
        // from starting.
        if (actionMode == null) {
            actionMode = mode;
            actionMode.getMenuInflater().inflate(R.menu.activity_gallery_action_mode_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Switches the grid into selection mode and shows the bottom bar with its buttons
        // disabled. Returning false means the menu was not changed.
        mAdapter.setMutipleMode(true);
        mAdapter.notifyDataSetChanged();
        mLayBottomMenu.setVisibility(View.VISIBLE);
        mBtnExport.setEnabled(false);
        mBtnDelete.setEnabled(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select_all: {
                // Toggles all items: if every item is selected, the loop below deselects them all,
                // and otherwise it selects them all. For example, with 3 of 5 selected the result
                // is false, so all 5 positions get added.
                boolean isAllItemAdded = isAllItemAdded();
                if (isAllItemAdded) {
                    item.setTitle(R.string.activity_gallery_all);
                } else {
                    item.setTitle(R.string.activity_gallery_cancel);
                }
                // Each addOrRemove call also runs updateViews, which sets the menu title again.
                // When the grid is empty the loop does nothing and the title set above stays.
                int count = mAdapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    addOrRemove(i, isAllItemAdded);
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
            default:
                break;
        }
        return false;
    }


    /**
     * Checks positions 0 to count-1 against the selection. It returns true for an empty grid
     * because there is nothing to check.
     */
    public boolean isAllItemAdded() {
        int count = mAdapter.getItemCount();
        boolean result = true;
        for (int i = 0; i < count; i++) {
            if (!mAdapter.positionSet.contains(i)) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets a later long press start a new mode. The selection is emptied
        // and the grid leaves selection mode.
        actionMode = null;
        mAdapter.positionSet.clear();
        mAdapter.setMutipleMode(false);
        mAdapter.notifyDataSetChanged();
        mLayBottomMenu.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper and the current cursor when the activity is torn down.
        if (myDataBaseAdapter != null) {
            myDataBaseAdapter.close();
        }
        if (mAllCursor != null) {
            mAllCursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    GalleryAdapter.OnItemClickListener mGalleryOnItemClickListener = new GalleryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (actionMode != null) {
                // While selecting, a tap flips the item's state: a selected item is removed, an
                // unselected one is added.
                addOrRemove(position, mAdapter.positionSet.contains(position));
            } else {
                Log.i(TAG, "onItemClick: " + position);
                Intent mainIntent = new Intent(GalleryActivity.this, MainActivity.class);
                Log.i(TAG, "position = " + position);
                mAllCursor.moveToPosition(position);
                // MainActivity receives only the grid position under NOTE_ITEM_DB, and this
                // activity finishes afterwards.
                mainIntent.putExtra(NOTE_ITEM_DB, position);
                startActivity(mainIntent);
                finish();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            if (actionMode == null) {
                // startSupportActionMode calls onCreateActionMode, which already stores the mode.
                // The value returned here is that same mode, or null if creation was refused.
                actionMode = startSupportActionMode(GalleryActivity.this);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button reopens MainActivity and finishes this screen, the same
                // as the back button and back key.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * share the all image
     */
    public static void originalShareImage(Context context, ArrayList<String> fileNames) {

        Intent shareIntent = new Intent();
        ArrayList<Uri> uries = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String fileName : fileNames) {
                uries.add(getImageContentUri(context, new File(fileName)));
            }
        } else {
            for (String fileName : fileNames) {
                uries.add(Uri.fromFile(new File(fileName)));
            }
        }
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/png");
        // The grant flags let the app the user picks open the shared URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uries);

        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }
    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path. If no row
     * exists and the file does, it inserts a new row and returns that row's URI; if the file is
     * missing it returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            // Builds the URI by adding the row id to the external images base; for example, id 42
            // ends in .../media/42.
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                // Registers the file with MediaStore using only its path, and returns the URI of
                // the new row.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key also reopens MainActivity instead of just popping this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Inner, non-static handler, so it reads and updates the activity's counters, dialog and file
     * list directly.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_FINISH_ONE_TASK: {
                    // mFirstTaskFinishTime marks the first completion, so the logged total does not
                    // include the time before the first task finished.
                    if (mFinishCount == 0) {
                        mFirstTaskFinishTime = System.currentTimeMillis();
                    }
                    mFinishCount++;
                    // Progress text showing completed versus queued tasks, for example 2 of 5.
                    String message = String.format(getResources().getString(R.string.activity_gallery_export), mFinishCount, mSelectedCount);
                    if (mHintDialog != null) {
                        mHintDialog.setHintText(message);
                    }
                    // Once every queued task has reported, the service's onAllTaskFinish schedules
                    // sharing 1000 ms later.
                    if (mFinishCount == mSelectedCount) {
                        Log.i(TAG, "all task finish, consume total time = " + (System.currentTimeMillis() - mFirstTaskFinishTime));
                    }
                    break;
                }
                case EVENT_FINISH_ALL_TASK: {
                    if (mHintDialog != null) {
                        // Dismisses the progress dialog before handing the files to the share
                        // chooser.
                        mHintDialog.cancel();
                    }
                    // Asks the runtime for a collection after the export's large bitmaps; this is
                    // only a request.
                    Runtime.getRuntime().gc();
                    // Shares the file names from the most recent export, as kept in
                    // exortFileNames.
                    originalShareImage(GalleryActivity.this, exortFileNames);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
