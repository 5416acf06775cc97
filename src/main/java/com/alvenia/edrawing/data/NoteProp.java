package com.alvenia.edrawing.data;

import android.graphics.Bitmap;

/**
 * A note's state as the user sees it: the drawing and the background. Two are equal when the
 * backgrounds match and the drawings have the same size, config and pixels.
 */
public class NoteProp {
    private Bitmap bitmap;
    private int bgIndex;

    public NoteProp(Bitmap bitmap, int bgIndex) {
        this.bitmap = bitmap;
        this.bgIndex = bgIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteProp)) {
            return false;
        }
        NoteProp other = (NoteProp) o;
        if (bgIndex != other.bgIndex) {
            return false;
        }
        if (bitmap == null || other.bitmap == null) {
            return bitmap == other.bitmap;
        }
        return bitmap.sameAs(other.bitmap);
    }

    @Override
    public int hashCode() {
        return 31 * bgIndex + (bitmap == null ? 0 : bitmap.getWidth() * 17 + bitmap.getHeight());
    }
}
