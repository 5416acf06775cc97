package com.alvenia.edrawing.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvenia.edrawing.R;
import com.alvenia.edrawing.tools.BitmapCache;

import java.util.HashSet;
import java.util.Set;

/**
 * The gallery grid over the notes cursor: one thumbnail per saved note. In multiple mode the
 * selected positions are tinted.
 */
public class GalleryAdapter extends RecyclerView.Adapter<BackGroundAdapter.ViewHolder> {
    /** Laid over a selected thumbnail in multiple mode. */
    private static final int SELECTED_TINT = 0x803F51B5;

    private Context mContext;
    private Cursor mCursor;
    private BitmapCache mBitmapCache;
    private OnItemClickListener mOnItemClickListener;
    private boolean mMutipleMode = false;
    /** The selected grid positions. */
    public Set<Integer> positionSet = new HashSet<Integer>();

    /**
     * flags as for a CursorAdapter; none is used, the caller swaps the cursor itself.
     */
    public GalleryAdapter(Context context, Cursor cursor, int flags) {
        this.mContext = context;
        this.mCursor = cursor;
        this.mBitmapCache = new BitmapCache();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setMutipleMode(boolean mutipleMode) {
        this.mMutipleMode = mutipleMode;
    }

    /**
     * The database id of the note at this grid position.
     */
    public long getItemDbId(int position) {
        mCursor.moveToPosition(position);
        return mCursor.getLong(mCursor.getColumnIndexOrThrow(MyDataBaseAdapter.KEY_ID));
    }

    /**
     * Shows the new cursor's rows and closes the old cursor.
     */
    public void swapCursor(Cursor cursor) {
        if (mCursor != null && mCursor != cursor) {
            mCursor.close();
        }
        mCursor = cursor;
    }

    @Override
    public BackGroundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackGroundAdapter.ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.adapter_item, parent, false), mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(BackGroundAdapter.ViewHolder holder, int position) {
        mCursor.moveToPosition(position);
        NoteItemDB itemDB = new NoteItemDB(mCursor);
        // The callback checks the tag, so a recycled view never shows another note's thumbnail.
        holder.imageView.setTag(itemDB.getId());
        mBitmapCache.displayBmp(holder.imageView, itemDB, mImageCallback);
        if (mMutipleMode && positionSet.contains(position)) {
            holder.imageView.setColorFilter(SELECTED_TINT);
        } else {
            holder.imageView.clearColorFilter();
        }
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    private BitmapCache.ImageCallback mImageCallback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... obj) {
            if (imageView != null && bitmap != null && obj[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public interface OnItemClickListener extends BackGroundAdapter.OnItemClickListener {
    }
}
