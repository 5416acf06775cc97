/*
 * Drives MainActivity through the save question shown when a modified note is left by the add
 * button, back or the gallery entry, and through the page background chooser. Results are read
 * back from the notes database. The package-level helpers answer, db, rows, note, centre and
 * pageColour are shared with GalleryTest. answer presses a button on the latest dialog, and rows
 * and note open and close their own MyDataBaseAdapter on each call. centre and pageColour compare
 * a view's background with a page drawable by its centre pixel. A save reaches the database only
 * after main looper time passes, so tests idle 100 ms before reading rows.
 */
package com.alvenia.edrawing;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvenia.edrawing.data.MyDataBaseAdapter;
import com.alvenia.edrawing.data.NoteItemDB;
import com.alvenia.edrawing.data.NoteProp;
import com.alvenia.edrawing.home.GalleryActivity;
import com.alvenia.edrawing.home.MainActivity;
import com.alvenia.edrawing.widget.BorderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.alvenia.edrawing.AppTestSupport.border;
import static com.alvenia.edrawing.AppTestSupport.click;
import static com.alvenia.edrawing.AppTestSupport.field;
import static com.alvenia.edrawing.AppTestSupport.idle;
import static com.alvenia.edrawing.AppTestSupport.inked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's notes: the save question before leaving a note, and the page background chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestSupport.PHONE)
public class NotesTest {

    @Test
    public void newNoteAsksToSaveOnlyAModifiedNote() {
        MainActivity activity = AppTestSupport.startMain();
        BorderView border = border(activity);
        ((ViewGroup) activity.findViewById(R.id.main_tools)).getChildAt(0).performClick();
        click(border, R.id.btn_add);
        // Adding a note while nothing is drawn shows no dialog at all.
        assertNull("an unmodified note asks nothing", ShadowDialog.getLatestDialog());

        draw(activity);
        int ink = inked(border.mPaintView.getCanvasBitmap());
        click(border, R.id.btn_add);
        // Cancel closes the question and keeps the drawing untouched.
        Dialog cancelled = answer(R.id.btn_cancel);
        assertFalse(cancelled.isShowing());
        assertEquals(ink, inked(border.mPaintView.getCanvasBitmap()));

        // Picking page 3 and confirming with done makes the saved note carry bgIndex 3.
        openBackgroundChooser(activity).getChildAt(3).performClick();
        chooserButton(activity, 1).performClick();
        click(border, R.id.btn_add);
        answer(R.id.btn_save);
        // The row is not there right after pressing save; it appears only after the looper idle.
        assertEquals(0, rows());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("a new, empty note", 0, inked(border.mPaintView.getCanvasBitmap()));
        assertEquals(1, rows());
        NoteItemDB note = note(0);
        assertEquals(3, note.getBgIndex());
        assertEquals(ink, inked(BitmapFactory.decodeByteArray(note.getImageData(), 0, note.getImageData().length)));
        assertNotNull(BitmapFactory.decodeByteArray(note.getImageDataThumb(), 0, note.getImageDataThumb().length));
        // The new note starts on page 0 again, not on the previous note's page 3.
        assertEquals("the new note shows its own page", pageColour(R.drawable.book_in_page_0), centre(border.mPaintView));
        assertFalse("nothing to undo", border.findViewById(R.id.undo_path).isEnabled());

        draw(activity);
        click(border, R.id.btn_add);
        answer(R.id.btn_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        note = note(0);
        // Position 0 now holds this newer note, saved with page 0.
        assertEquals(0, note.getBgIndex());
        Bitmap thumb = BitmapFactory.decodeByteArray(note.getImageDataThumb(), 0, note.getImageDataThumb().length);
        // A quarter of the height (480 of 1920 in the drawing) lies above the stroke's 900..1100
        // band, so this pixel shows the page in the thumbnail.
        assertEquals(pageColour(R.drawable.book_in_page_0), thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 4));
    }

    @Test
    public void backAndGalleryAskToSaveAModifiedNote() {
        MainActivity activity = AppTestSupport.startMain();
        draw(activity);
        activity.onBackPressed();
        // Delete discards the drawing, stores nothing and finishes the activity.
        answer(R.id.btn_delete);
        assertTrue(activity.isFinishing());
        assertEquals(0, rows());

        activity = AppTestSupport.startMain();
        draw(activity);
        click(activity.getWindow().getDecorView(), R.id.btn_settings);
        click(((PopupWindow) field(activity, "mPopupWindowSettings")).getContentView(), R.id.tv_gallery);
        answer(R.id.btn_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, rows());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // After saving, the gallery is started and the editor finishes.
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundChooserAppliesCancelsAndKeepsTheBackground() {
        MainActivity activity = AppTestSupport.startMain();
        View paintView = border(activity).mPaintView;
        int page0 = centre(paintView);

        RecyclerView pages = openBackgroundChooser(activity);
        // A tapped page previews at once; cancel (index 0) then restores the earlier page.
        pages.getChildAt(2).performClick();
        int page2 = centre(paintView);
        assertNotEquals(page0, page2);
        assertEquals(pageColour(R.drawable.book_in_page_2), page2);
        chooserButton(activity, 0).performClick();
        assertEquals("cancel restores the page", page0, centre(paintView));

        pages = openBackgroundChooser(activity);
        pages.getChildAt(2).performClick();
        chooserButton(activity, 1).performClick();
        // Done closes the chooser and keeps page 2 on the canvas.
        assertFalse(((PopupWindow) field(activity, "popupWindowChangeBg")).isShowing());
        assertEquals(page2, centre(paintView));

        activity.onBackPressed();
        answer(R.id.btn_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The page picked in the chooser is what the back-button save stores.
        assertEquals(2, note(0).getBgIndex());
    }

    /** The rules the save question rests on: the database's positions and NoteProp.equals. */
    @Test
    public void fetchDataFollowsFetchAllDataAndNotePropSeesEveryChange() {
        MyDataBaseAdapter db = db();
        // Timestamps 200, 100 and 200 include a tie; whatever order fetchAllData gives,
        // fetchData(i) must return the same row for each i.
        db.insertData(new NoteItemDB(-1, 1, 200, new byte[]{1}, null));
        db.insertData(new NoteItemDB(-1, 2, 100, new byte[]{2}, null));
        db.insertData(new NoteItemDB(-1, 3, 200, new byte[]{3}, null));
        Cursor all = db.fetchAllData();
        for (int i = 0; i < 3; i++) {
            all.moveToPosition(i);
            assertEquals(all.getLong(0), note(i).getId());
        }
        all.close();
        // A position past the last row yields an empty cursor.
        assertEquals(0, db.fetchData(3).getCount());
        db.close();

        Bitmap drawing = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Bitmap copy = drawing.copy(Bitmap.Config.ARGB_8888, true);
        // Equal pixels and page give equal props; a different page or a single changed pixel at
        // (39, 39) makes them differ.
        assertTrue(new NoteProp(drawing, 1).equals(new NoteProp(copy, 1)));
        assertFalse(new NoteProp(drawing, 1).equals(new NoteProp(copy, 2)));
        copy.setPixel(39, 39, Color.BLACK);
        assertFalse(new NoteProp(drawing, 1).equals(new NoteProp(copy, 1)));
    }

    private static void draw(MainActivity activity) {
        AppTestSupport.drag(activity, MotionEvent.TOOL_TYPE_FINGER, 300, 900, 700, 1100);
        // Fails early if the drag left no ink.
        assertTrue(inked(border(activity).mPaintView.getCanvasBitmap()) > 0);
    }

    /** Presses a button of the save question that shows now. */
    static Dialog answer(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog was ever shown, dialog is null and this line throws.
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        // The idle runs work posted by the button click before the caller checks results.
        idle();
        return dialog;
    }

    static MyDataBaseAdapter db() {
        MyDataBaseAdapter db = new MyDataBaseAdapter(RuntimeEnvironment.getApplication());
        // Must be opened before use; every caller closes it.
        db.open();
        return db;
    }

    static int rows() {
        MyDataBaseAdapter db = db();
        Cursor all = db.fetchAllData();
        int count = all.getCount();
        all.close();
        db.close();
        return count;
    }

    /** The saved note at this gallery position. */
    static NoteItemDB note(int position) {
        MyDataBaseAdapter db = db();
        Cursor row = db.fetchData(position);
        NoteItemDB note = new NoteItemDB(row);
        row.close();
        db.close();
        return note;
    }

    private static RecyclerView openBackgroundChooser(MainActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.btn_settings);
        click(((PopupWindow) field(activity, "mPopupWindowSettings")).getContentView(), R.id.tv_change_bg);
        View content = ((PopupWindow) field(activity, "popupWindowChangeBg")).getContentView();
        // The popup's content is measured and laid out by hand, at most 1080 x 1920, so the
        // RecyclerView has children for getChildAt.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return (RecyclerView) content.findViewById(R.id.recyclerview_change_bg);
    }

    /** 0 the chooser's cancel button, 1 its done button. */
    private static View chooserButton(MainActivity activity, int index) {
        ViewGroup content = (ViewGroup) ((PopupWindow) field(activity, "popupWindowChangeBg")).getContentView();
        // The second child of the chooser's content holds the cancel and done buttons.
        return ((ViewGroup) content.getChildAt(1)).getChildAt(index);
    }

    static int centre(View view) {
        // The cast requires a bitmap background; the centre pixel stands for the page.
        Bitmap bg = ((BitmapDrawable) view.getBackground()).getBitmap();
        return bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
    }

    static int pageColour(int drawableId) {
        Bitmap page = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
        // Uses the same centre point as centre, so the two values can be compared directly.
        return page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }
}
