/*
 * Holds a pen's settings: type, shape, color, style, min and max size and alpha, and range values
 * for size and alpha. The alpha setters reject values outside 0 to 255 and keep the old value,
 * while the size setters accept any value. equals and hashCode cover type, shape, color, both
 * sizes, both alphas and style. clone gives a field-by-field copy.
 */
package com.melretro.wkpaintview.painttools;

import android.graphics.Paint;
import android.util.Log;

import com.melretro.wkpaintview.view.WkPaintView;

public class PenProp implements Cloneable{

    private int type = WkPaintView.DEFAULT.PEN_TYPE_DEFAULT;
    private int shape = WkPaintView.DEFAULT.PEN_SHAPE_DEFAULT;
    private int color = WkPaintView.DEFAULT.PEN_COLOR_DEFAULT;
    private float minSize = 0;
    private float maxSize = WkPaintView.DEFAULT.PEN_SIZE_DEFAULT;
    /**
     * The six range fields have only getters and setters here and take no part in equals, hashCode
     * or toString.
     */
    private float maxSizeRange = 3;
    private float minSizeRange = 3;
    private float lastSizeRange = 3;
    private int minAlpha = 0;
    private int maxAlpha = 255;
    private int maxAlphaRange = 0;
    private int minAlphaRange = 0;
    private int lastAlphaRange = 0;

    public int getMaxAlphaRange() {
        return maxAlphaRange;
    }

    public int getMinAlphaRange() {
        return minAlphaRange;
    }

    public int getLastAlphaRange() {
        return lastAlphaRange;
    }

    public void setMaxAlphaRange(int maxAlphaRange) {
        this.maxAlphaRange = maxAlphaRange;
    }

    public void setMinAlphaRange(int minAlphaRange) {
        this.minAlphaRange = minAlphaRange;
    }

    public void setLastAlphaRange(int lastAlphaRange) {
        this.lastAlphaRange = lastAlphaRange;
    }

    public void setLastSizeRange(float lastSizeRange) {
        this.lastSizeRange = lastSizeRange;
    }

    public float getLastSizeRange() {
        return lastSizeRange;
    }

    public float getMaxSizeRange() {
        return maxSizeRange;
    }
    public void setMaxSizeRange(float maxSizeRange) {
        this.maxSizeRange = maxSizeRange;
    }

    public float getMinSizeRange() {
        return minSizeRange;
    }
    public void setMinSizeRange(float minSizeRange) {
        this.minSizeRange = minSizeRange;
    }
    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
    }
    /**
     * getSize and setSize read and write maxSize, the same field as getMaxSize and setMaxSize.
     */
    public float getSize() {
        return maxSize;
    }
    public void setSize(float size) {
        this.maxSize = size;
    }
    public float getMinSize() {
        return minSize;
    }
    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }
    public float getMaxSize() {
        return maxSize;
    }
    public void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
    }
    public int getMinAlpha() {
        return minAlpha;
    }
    public void setMinAlpha(int minAlpha) {
        // An out-of-range value such as 300 or -1 is logged and ignored, so minAlpha keeps its
        // previous value.
        if(isValidAlpha(minAlpha)){
            this.minAlpha = minAlpha;
        }
    }
    public int getMaxAlpha() {
        return maxAlpha;
    }
    public void setMaxAlpha(int maxAlpha) {
        if(isValidAlpha(maxAlpha)){
            this.maxAlpha = maxAlpha;
        }
    }

    // setMaxAlpha的一个别名
    public int getAlpha(){
        return maxAlpha;
    }
    public void setAlpha(int alpha){
        this.setMaxAlpha(alpha);
    }

    private boolean isValidAlpha(int alpha){
        boolean valid = true;
        // Both bounds are inclusive: 0 and 255 pass, 256 fails.
        if (alpha < 0 || 255 < alpha){
            valid = false;
            Log.e(TAG, "alpha should be 0 ~ 255");
        }
        return valid;
    }

    private static final float MAX_MIN_RATIO = 0; // 默认最大值与最小值的比
    private static final String TAG = PenProp.class.getSimpleName();

    private Paint.Style style = WkPaintView.DEFAULT.PEN_STYLE_DEFAULT;

    @Override
    public String toString() {
        // Lists only type, shape, color, maxSize, maxAlpha and style; the minimums and ranges are
        // left out.
        return "PenProp{" +
                "type=" + type +
                ", shape=" + shape +
                ", color=" + color +
                ", maxSize=" + maxSize +
                ", maxAlpha=" + maxAlpha +
                ", style=" + style +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PenProp prop = (PenProp) o;

        if (type != prop.type) return false;
        if (shape != prop.shape) return false;
        if (color != prop.color) return false;
        if (Float.compare(prop.maxSize, maxSize) != 0) return false;
        if (Float.compare(prop.minSize, minSize) != 0) return false;
        if (maxAlpha != prop.maxAlpha) return false;
        if (minAlpha != prop.minAlpha) return false;
        return style == prop.style;

    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + shape;
        result = 31 * result + color;
        // Each field is folded in with multiplier 31; -0.0 and 0.0 both contribute 0 here.
        result = 31 * result + (maxSize != +0.0f?Float.floatToIntBits(maxSize):0);
        result = 31 * result + (minSize != +0.0f?Float.floatToIntBits(minSize):0);
        result = 31 * result + maxAlpha;
        result = 31 * result + minAlpha;
        // style must be non-null at this point, or this line throws NullPointerException.
        result = 31 * result + style.hashCode();
        return result;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getShape() {
        return shape;
    }
    public void setShape(int shape) {
        this.shape = shape;
    }
    public Paint.Style getStyle() {
        return style;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone copies each field, and every instance field is a primitive or an enum,
            // so the copy shares no mutable state.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This branch cannot run, since the class implements Cloneable; if it did, the checked
            // exception would pass through without being wrapped.
            throw PenProp.<RuntimeException>sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is; the RuntimeException
        // return type lets the caller write throw for flow analysis.
        throw (T) thrown;
    }
}
