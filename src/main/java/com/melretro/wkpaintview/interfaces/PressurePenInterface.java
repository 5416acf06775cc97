package com.melretro.wkpaintview.interfaces;

/**
 * Texture of a pressure pen, read before its bitmap is loaded.
 */
public interface PressurePenInterface {
    void setFilterBitmapRes(int resId);

    void setFilterBitmapRes(String bitmapRes);
}
