package com.alvenia.edrawing.data;

import android.database.Cursor;

/**
 * One saved note: its row id, background index, save time, the drawing as PNG and a PNG
 * thumbnail of the drawing on its background.
 */
public class NoteItemDB {
    /** -1 until the note is read from the database. */
    private long id = -1;
    private int bgIndex = 0;
    private long timestamp;
    private byte[] imageData;
    private byte[] imageDataThumb;

    /**
     * A new note on the default page.
     */
    public NoteItemDB() {
    }

    public NoteItemDB(long id, int bgIndex, long timestamp, byte[] imageData, byte[] imageDataThumb) {
        this.id = id;
        this.bgIndex = bgIndex;
        this.timestamp = timestamp;
        this.imageData = imageData;
        this.imageDataThumb = imageDataThumb;
    }

    /**
     * Reads the cursor's current row, which must come from MyDataBaseAdapter.
     */
    public NoteItemDB(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow(MyDataBaseAdapter.KEY_ID));
        this.bgIndex = cursor.getInt(cursor.getColumnIndexOrThrow(MyDataBaseAdapter.KEY_BG_INDEX));
        this.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MyDataBaseAdapter.KEY_TIMESTAMP));
        this.imageData = cursor.getBlob(cursor.getColumnIndexOrThrow(MyDataBaseAdapter.KEY_IMAGE_DATA));
        this.imageDataThumb = cursor.getBlob(cursor.getColumnIndexOrThrow(MyDataBaseAdapter.KEY_IMAGE_DATA_THUMB));
    }

    public long getId() {
        return id;
    }

    public int getBgIndex() {
        return bgIndex;
    }

    public void setBgIndex(int bgIndex) {
        this.bgIndex = bgIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public byte[] getImageDataThumb() {
        return imageDataThumb;
    }

    public void setImageDataThumb(byte[] imageDataThumb) {
        this.imageDataThumb = imageDataThumb;
    }
}
