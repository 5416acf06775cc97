/*
 * Shows a grid of product images and opens the matching product web page in a browser when one is
 * tapped. A locale check picks either the Chinese image and URL arrays or the English ones. For
 * every cell, ImageAdapter and the click listener use the same position into the paired arrays.
 * The nested RecyclerView adapter binds strings to image cells, each showing the same single
 * image.
 */
package com.alvenia.edrawing.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenia.edrawing.R;

import java.util.Locale;

public class OtherProudctActivity extends AppCompatActivity {
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private String[] myDataset = {"11","22","333"};
    private GridView mGridView;

    /**
     * Image i is paired with URL i. All four image and URL arrays must have the same length,
     * because getCount uses this array's length while the other arrays are read at the same
     * positions.
     */
    private Integer[] mThumbIds = {
            R.drawable.prduct_1,
            R.drawable.prduct_2,
            R.drawable.prduct_3,
            R.drawable.prduct_4,
            R.drawable.prduct_5
    };
    private Integer[] mThumbIds_en = {
            R.drawable.prduct_1_en,
            R.drawable.prduct_2_en,
            R.drawable.prduct_3_en,
            R.drawable.prduct_4_en,
            R.drawable.prduct_5_en
    };
    private String[] mThumbURL = {
            "http://www.vendor.example/Microsoft-Stylus.html",
            "http://www.vendor.example/obsidian.html",
            "http://www.vendor.example/galaxy.html",
            "http://www.vendor.example/smartpad.html",
            "http://www.vendor.example/index.html"
    };

    private String[] mThumbURL_en = {
            "http://www.vendor.example/Microsoft-Stylus-en.html",
            "http://www.vendor.example/obsidian-en.html",
            "http://www.vendor.example/galaxy-en.html",
            "http://www.vendor.example/smartpad-en.html",
            "http://www.vendor.example/index-en.html"
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_product);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // show back button
        final TextView btnToolBack = findViewById(R.id.btn_back_text);
        btnToolBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGridView = findViewById(R.id.product_view);
        // Each grid cell comes from ImageAdapter, and a tap passes that cell's position to the
        // listener below.
        mGridView.setAdapter(new ImageAdapter(this));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The tapped position indexes the URL array for the current language, which
                // matches the image shown in that cell.
                String url = isZh() ? mThumbURL[position] : mThumbURL_en[position];
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                // ACTION_VIEW on an http URI hands the page to whichever app handles web links,
                // usually a browser.
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent); //启动浏览器
            }
        });

    }

    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * The Chinese array's length sets the cell count for both languages.
         */
        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * The grid relies only on positions, so getItem returns null and getItemId returns 0.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Only new views get the layout, scaling and padding setup, with a fixed height of 600
            // pixels; recycled views already have it.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 600));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            // The image is set on every call because a recycled view may still show another cell's
            // image.
            imageView.setImageResource(isZh() ? mThumbIds[position] : mThumbIds_en[position]);
            return imageView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isZh() {
        // The check uses the configuration locale's language code, such as zh or en. Any language
        // code ending in zh counts as Chinese; all others use the English arrays.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.endsWith("zh");
    }

    /**
     * RecyclerView adapter over a string array: it tags each cell with its string and always shows
     * the first product image.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private String[] mDataset;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImgView;
            public MyViewHolder(ImageView v) {
                super(v);
                mImgView = v;
            }
        }

        public MyAdapter(String[] myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ImageView v = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.one_product_layout, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The cell's tag holds its string from the dataset at the same position.
            holder.itemView.setTag(mDataset[position]);
            holder.mImgView.setImageResource(R.drawable.prduct_1);
        }

        @Override
        public int getItemCount() {
            return mDataset.length;
        }


    }
}
