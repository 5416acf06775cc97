package com.alvenia.edrawing.store;

import android.graphics.Bitmap;

/**
 * One file for StoreFileService to write: the target path and the bitmap saved there.
 */
public class StoreFileInfo {
    private String path;
    private Bitmap bitmap;

    public StoreFileInfo(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
