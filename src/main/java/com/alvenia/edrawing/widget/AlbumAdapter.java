/*
 * BaseAdapter that shows one thumbnail per BgDrawble, using the drawable resource id from
 * getThumbDrawableId. Taps on a thumbnail are reported back through the OnClicks interface with
 * the row position. Row views are recycled through a ViewHolder kept in the view tag. A
 * BitmapCache and an ImageCallback are also held; the callback only sets a bitmap on an ImageView
 * whose tag matches the URL it was loaded for.
 */
package com.alvenia.edrawing.widget;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvenia.edrawing.R;
import com.alvenia.edrawing.entity.BgDrawble;
import com.alvenia.edrawing.tools.BitmapCache;

import java.util.List;

public class AlbumAdapter extends BaseAdapter{
    private List<BgDrawble> bgDrawableList;
    private OnClicks onItemClickListener;
    private BitmapCache cache;
    /**
     * The listener is called on every thumbnail tap with no null check, so callers pass a non-null
     * one.
     */
    public AlbumAdapter(List<BgDrawble> bgDrawableList, OnClicks onItemClickListener) {
        this.bgDrawableList = bgDrawableList;
        this.onItemClickListener = onItemClickListener;
        cache = new BitmapCache();
    }

    /**
     * Only swaps the list reference; the caller still has to call notifyDataSetChanged for the
     * grid to redraw.
     */
    public void setList(List<BgDrawble> bgDrawableList) {
        this.bgDrawableList = bgDrawableList;
    }

    @Override
    public int getCount() {
        return bgDrawableList.size();
    }

    @Override
    public Object getItem(int position) {
        return bgDrawableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder stored
        // in the view tag is reused, which avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item, viewGroup, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.imageView.setImageResource(bgDrawableList.get(position).getThumbDrawableId());
        // A new listener is set on every bind so the captured position matches the row the
        // recycled view now shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
            }
        });
        return view;
    }

    //通过自定义接口回调被点击条目的位置position ;
    public interface OnClicks {
        void onItemClick(int position);
    }
    //缓存条目中的控件;
    class ViewHolder {
        private ImageView imageView;

    }

    /**
     * params[0] is expected to be the URL string. Comparing it with the ImageView's tag drops
     * bitmaps that arrive after the view was recycled for another URL.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

}
