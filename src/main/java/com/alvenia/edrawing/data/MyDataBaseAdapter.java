package com.alvenia.edrawing.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database: one row per saved note.
 */
public class MyDataBaseAdapter {
    private static final String DB_NAME = "notes.db";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "notes";

    public static final String KEY_ID = "_id";
    public static final String KEY_BG_INDEX = "bg_index";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_IMAGE_DATA = "image_data";
    public static final String KEY_IMAGE_DATA_THUMB = "image_data_thumb";

    /** Newest save first; fetchAllData and fetchData share it, so gallery positions match. */
    private static final String ORDER_BY = KEY_TIMESTAMP + " DESC, " + KEY_ID + " DESC";

    private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_BG_INDEX + " INTEGER, "
            + KEY_TIMESTAMP + " INTEGER, "
            + KEY_IMAGE_DATA + " BLOB, "
            + KEY_IMAGE_DATA_THUMB + " BLOB)";

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mSQLiteDatabase;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public MyDataBaseAdapter(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * Opens the database, or keeps it open; it can be opened again after close.
     */
    public void open() {
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * Adds the note as a new row; its own id is ignored. Returns the new row id, or -1.
     */
    public long insertData(NoteItemDB item) {
        return mSQLiteDatabase.insert(DB_TABLE, null, toValues(item));
    }

    /**
     * Overwrites the row with the note's id.
     */
    public boolean updateData(NoteItemDB item) {
        return mSQLiteDatabase.update(DB_TABLE, toValues(item), KEY_ID + "=?",
                new String[]{String.valueOf(item.getId())}) > 0;
    }

    public boolean deleteData(long id) {
        return mSQLiteDatabase.delete(DB_TABLE, KEY_ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public Cursor fetchAllData() {
        return mSQLiteDatabase.query(DB_TABLE, null, null, null, null, null, ORDER_BY);
    }

    /**
     * The row at this position of fetchAllData, with the cursor moved onto it; empty when there
     * is no such row.
     */
    public Cursor fetchData(int position) {
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE + " ORDER BY " + ORDER_BY
                + " LIMIT 1 OFFSET ?", new String[]{String.valueOf(position)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    private ContentValues toValues(NoteItemDB item) {
        ContentValues values = new ContentValues();
        values.put(KEY_BG_INDEX, item.getBgIndex());
        values.put(KEY_TIMESTAMP, item.getTimestamp());
        values.put(KEY_IMAGE_DATA, item.getImageData());
        values.put(KEY_IMAGE_DATA_THUMB, item.getImageDataThumb());
        return values;
    }
}
