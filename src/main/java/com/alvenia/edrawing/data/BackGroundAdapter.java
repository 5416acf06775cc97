/*
 * Feeds a RecyclerView from a list of background entries: each row inflates adapter_item and shows
 * the entry's thumbnail resource, and its holder forwards taps and long presses with the row's
 * position to the listener. The listener is handed to each holder when the holder is created, so
 * set it before the list first lays out; holders made earlier keep the old one. The gallery
 * adapter reuses this same ViewHolder.
 */
package com.alvenia.edrawing.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvenia.edrawing.R;
import com.alvenia.edrawing.entity.BgDrawble;

import java.util.List;

/**
 * The background chooser: one thumbnail per page background; a tap reports its index.
 */
public class BackGroundAdapter extends RecyclerView.Adapter<BackGroundAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so changes to the caller's list show only after the adapter is notified
     * of them.
     */
    private List<BgDrawble> mBgDrawableList;
    private OnItemClickListener mOnItemClickListener;

    public BackGroundAdapter(Context context, List<BgDrawble> bgDrawableList) {
        this.mContext = context;
        this.mBgDrawableList = bgDrawableList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The current listener is handed to the new holder here; attachToRoot false leaves adding
        // the view to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_item, parent, false),
                mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position must be below the list size, or get throws.
        holder.imageView.setImageResource(mBgDrawableList.get(position).getThumbDrawableId());
    }

    @Override
    public int getItemCount() {
        return mBgDrawableList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * An item of adapter_item whose tap and long press report its position; the gallery uses it too.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        ImageView imageView;
        private OnItemClickListener mListener;

        ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            mListener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getLayoutPosition is the position as currently laid out, which can differ from
                // the adapter position while changes are pending.
                mListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
