/*
 * Pairs a thumbnail drawable id with a full background drawable id. The gallery export looks up an
 * entry by a note's background index and draws that entry's background id under the note.
 */
package com.alvenia.edrawing.entity;

public class BgDrawble {
    int thumbDrawableId;
    int bgDrawableId;

    public BgDrawble(int thunbDrawableId, int bgDrawableId) {
        this.thumbDrawableId = thunbDrawableId;
        this.bgDrawableId = bgDrawableId;
    }

    public int getThumbDrawableId() {
        return thumbDrawableId;
    }

    public void setThumbDrawableId(int thumbDrawableId) {
        this.thumbDrawableId = thumbDrawableId;
    }

    public int getBgDrawableId() {
        return bgDrawableId;
    }

    public void setBgDrawableId(int bgDrawableId) {
        this.bgDrawableId = bgDrawableId;
    }
}
