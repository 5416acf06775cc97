package com.melretro.wkpaintview.painttools;

import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;

public class EmbossPen extends PaintTool {

    /**
     * Light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5 give the stroke a raised
     * edge.
     */
    private MaskFilter embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);

    public EmbossPen(PenProp prop) {
        super(prop);
        paint.setMaskFilter(embossFilter);
    }
}
