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
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, holder.getLayoutPosition());
                }
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
