package com.melretro.wkpaintview.interfaces;

import java.util.ArrayList;

/**
 * Registers the callbacks of a paint view.
 */
public interface PaintViewHolder {

    void setCallback(Callback callback);

    void setOnDeleteCallback(OnDeleteCallback onDeleteCallback);

    void setOnTouchCallback(OnTouchCallback onTouchCallback);

    void setOnSelectCallback(OnSelectCallback onSelectCallback);

    /**
     * surfaceCreated runs once the view's canvas bitmap exists.
     */
    interface Callback {
        void surfaceCreated(PaintViewHolder holder);

        void surfaceChanged(PaintViewHolder holder, int width, int height);

        void surfaceDestroyed(PaintViewHolder holder);
    }

    /**
     * pathId is the index of the stroke being drawn.
     */
    interface OnTouchCallback {
        void onTouchDown(int pathId, float x, float y, float pressure);

        void onTouchMove(int pathId, float x, float y, float pressure);

        void onTouchUp(int pathId, float x, float y, float pressure);
    }

    interface OnSelectCallback {
        void onTouchUp(float x, float y);
    }

    /**
     * onLineDelete reports each deleted stroke index, onVastLineDeleteEnd all of them at the end.
     */
    interface OnDeleteCallback {
        void onLineDelete(int index);

        void onVastLineDeleteEnd(ArrayList<Integer> ids);
    }
}
