package com.alvenia.edrawing.data;

import com.alvenia.edrawing.R;
import com.alvenia.edrawing.entity.BgDrawble;

import java.util.ArrayList;
import java.util.List;

/**
 * The page backgrounds a note can have; a note stores its index here, 0 is the default page.
 */
public class BgDrawableList {
    public static List<BgDrawble> mBgDrawableList = new ArrayList<BgDrawble>();

    static {
        mBgDrawableList.add(new BgDrawble(R.drawable.book_in_page_0, R.drawable.book_in_page_0));
        mBgDrawableList.add(new BgDrawble(R.drawable.book_in_page_1, R.drawable.book_in_page_1));
        mBgDrawableList.add(new BgDrawble(R.drawable.book_in_page_2, R.drawable.book_in_page_2));
        mBgDrawableList.add(new BgDrawble(R.drawable.book_in_page_3, R.drawable.book_in_page_3));
    }
}
