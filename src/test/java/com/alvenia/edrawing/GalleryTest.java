/*
 * Seeds the notes database directly with drawings of a coloured square and opens GalleryActivity
 * over them. The tests cover opening a note into MainActivity and saving it in place, selection
 * mode with toggle, select-all and delete, and export with sharing. seed writes rows the way the
 * editor does. item retries until a grid item is laid out and its thumbnail is set, because
 * thumbnails may appear only after several idle rounds. NotesTest's answer, note and rows press
 * dialog buttons and read the database back. The class-level hooks switch Robolectric's fake media
 * provider off for every test here and clear the switch afterwards.
 */
package com.alvenia.edrawing;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenia.edrawing.data.GalleryAdapter;
import com.alvenia.edrawing.data.MyDataBaseAdapter;
import com.alvenia.edrawing.data.NoteItemDB;
import com.alvenia.edrawing.home.GalleryActivity;
import com.alvenia.edrawing.home.MainActivity;
import com.alvenia.edrawing.utils.FileOper;
import com.alvenia.edrawing.widget.HintDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.alvenia.edrawing.AppTestSupport.border;
import static com.alvenia.edrawing.AppTestSupport.field;
import static com.alvenia.edrawing.AppTestSupport.idle;
import static com.alvenia.edrawing.AppTestSupport.inked;
import static com.alvenia.edrawing.NotesTest.answer;
import static com.alvenia.edrawing.NotesTest.note;
import static com.alvenia.edrawing.NotesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GalleryActivity: the saved notes, opening one, selection, delete and export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestSupport.PHONE)
public class GalleryTest {
    /**
     * Robolectric's MediaStore for API 29+ refuses the _data column that GalleryActivity's share
     * inserts; without it the content resolver accepts the row as MediaStore did before scoped storage.
     */
    @BeforeClass
    public static void legacyMediaStore() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void defaultMediaStore() {
        // Clearing the property lets later test classes in the same JVM get the default media
        // provider again.
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    @Test
    public void tappedNoteOpensWithItsBackgroundAndSavesInPlace() {
        // The older note is red with page 1 and the newer one is blue with page 2; seed returns
        // the row id.
        long older = seed(1, 1000, Color.RED);
        seed(2, 2000, Color.BLUE);
        GalleryActivity gallery = startGallery();
        for (int i = 0; i < 2; i++) {
            assertNotNull("thumbnail " + i, ((ImageView) item(gallery, i).findViewById(R.id.iv)).getDrawable());
        }

        // Position 1 holds the older red note, so newer notes come first; the intent carries that
        // position, not the row id.
        item(gallery, 1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, open.getIntExtra(GalleryActivity.NOTE_ITEM_DB, -1));
        MainActivity main = AppTestSupport.startMain(Robolectric.buildActivity(MainActivity.class, open));
        Bitmap canvas = border(main).mPaintView.getCanvasBitmap();
        // (200, 200) lies inside the seeded square, and the background centre must match page 1
        // because the note's bgIndex is 1.
        assertEquals(Color.RED, canvas.getPixel(200, 200));
        assertEquals(NotesTest.pageColour(R.drawable.book_in_page_1), NotesTest.centre(border(main).mPaintView));

        // Ink before editing; the saved image must have more because the next stroke stays.
        int ink = inked(canvas);
        AppTestSupport.drag(main, MotionEvent.TOOL_TYPE_FINGER, 300, 900, 700, 1100);
        // The pen's eraser end deleting a stroke keeps the opened note's drawing.
        AppTestSupport.drag(main, MotionEvent.TOOL_TYPE_FINGER, 300, 1500, 700, 1500);
        // An eraser drag across the stroke at y 1500 removes it; the next asserts show that band
        // is blank while the red square survives.
        AppTestSupport.drag(main, MotionEvent.TOOL_TYPE_ERASER, 500, 1400, 500, 1600);
        assertEquals(0, EditorScreenTest.inkedIn(border(main).mPaintView.getCanvasBitmap(), 300, 1450, 700, 1550));
        assertEquals(Color.RED, border(main).mPaintView.getCanvasBitmap().getPixel(200, 200));
        main.onBackPressed();
        answer(R.id.btn_save);
        // The save lands only after main looper time passes, hence the 100 ms idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, rows());
        NoteItemDB saved = note(0);
        // Still 2 rows, and position 0 now holds the old id, so the note was updated rather than
        // inserted.
        assertEquals(older, saved.getId());
        assertEquals(1, saved.getBgIndex());
        assertTrue(inked(BitmapFactory.decodeByteArray(saved.getImageData(), 0, saved.getImageData().length)) > ink);
    }

    @Test
    public void selectionTogglesSelectsAllAndDeletesTheSelected() {
        // With newest first, positions are 0 blue, 1 green (kept), 2 red.
        seed(0, 1000, Color.RED);
        long kept = seed(0, 2000, Color.GREEN);
        seed(0, 3000, Color.BLUE);
        GalleryActivity gallery = startGallery();
        View export = gallery.findViewById(R.id.btn_export);

        // A long click starts action mode and shows the bottom menu but selects nothing, so export
        // stays disabled.
        item(gallery, 0).performLongClick();
        ActionMode mode = (ActionMode) field(gallery, "actionMode");
        assertNotNull(mode);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.menu_gallery_bottom).getVisibility());
        assertFalse(export.isEnabled());
        item(gallery, 1).performClick();
        // positionSet holds adapter positions; clicking the same item again removes it.
        assertEquals(new HashSet<>(Arrays.asList(1)), selected(gallery));
        assertTrue(export.isEnabled());
        item(gallery, 1).performClick();
        assertTrue(selected(gallery).isEmpty());
        assertFalse(export.isEnabled());

        // Select all acts as a toggle: the first press selects every position, the second clears
        // them.
        mode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), selected(gallery));
        mode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertTrue(selected(gallery).isEmpty());

        item(gallery, 0).performClick();
        item(gallery, 2).performClick();
        gallery.findViewById(R.id.btn_delete).performClick();
        // The confirmation dialog's btn_save button carries out the delete; positions 0 and 2 go
        // and green stays.
        answer(R.id.btn_save);
        assertEquals(1, rows());
        assertEquals(kept, note(0).getId());
        assertEquals(1, grid(gallery).getAdapter().getItemCount());
        // Deleting ends action mode, so the field is cleared and the bottom menu hides.
        assertNull(field(gallery, "actionMode"));
        assertEquals(View.GONE, gallery.findViewById(R.id.menu_gallery_bottom).getVisibility());
    }

    @Test
    public void exportWritesEachSelectedNoteOnItsPageAndSharesThem() throws Exception {
        // Export writes image files to external storage, which needs this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seed(1, 1000, Color.RED);
        seed(2, 2000, Color.BLUE);
        GalleryActivity gallery = startGallery();
        // GALLERY_DIR was fixed when the class loaded, maybe in an earlier test whose external
        // storage root is gone now; a device always has that root, and the app makes only the folder.
        Field galleryDir = GalleryActivity.class.getDeclaredField("GALLERY_DIR");
        galleryDir.setAccessible(true);
        File dir = new File((String) galleryDir.get(null));
        // Only the parent is made here, because the app creates the export folder itself.
        dir.getParentFile().mkdirs();
        // The long click enters selection mode; the two clicks then select positions 0 and 1.
        item(gallery, 0).performLongClick();
        item(gallery, 0).performClick();
        item(gallery, 1).performClick();
        gallery.findViewById(R.id.btn_export).performClick();

        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_prompt);
        // Right after export is clicked, the progress text shows 1 of 2.
        assertEquals(gallery.getString(R.string.activity_gallery_export, 1, 2), progress.getText().toString());
        // Polls for up to 500 × 10 ms until mFinishCount reaches 2, idling each round so posted
        // progress updates reach the dialog.
        for (int i = 0; i < 500 && (int) field(gallery, "mFinishCount") < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(gallery.getString(R.string.activity_gallery_export, 2, 2), progress.getText().toString());

        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        Set<String> written = new HashSet<>();
        for (File file : files) {
            byte[] data = Files.readAllBytes(file.toPath());
            Bitmap jpeg = BitmapFactory.decodeByteArray(data, 0, data.length);
            // (200, 200) is inside the square and (800, 1500) is on the page, so each file reads
            // as note colour on page. The expected pairs follow the seeds' bgIndex values.
            written.add(colourName(jpeg.getPixel(200, 200)) + " on " + colourName(jpeg.getPixel(800, 1500)));
        }
        assertEquals(new HashSet<>(Arrays.asList("red on page1", "blue on page2")), written);

        // The share starts only after main looper time, as one chooser wrapping SEND_MULTIPLE with
        // one stream per exported file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Non-null URIs rely on the media provider switch set before the class.
        assertFalse(streams.contains(null));
        // A second started activity would mean the share ran more than once.
        assertNull("shared once", shadowOf(gallery).getNextStartedActivity());

        // The other ways in to the export's parts: a hint dialog with its default layout, and
        // the names in the stroke folder however many there are.
        new HintDialog(gallery).show();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_prompt));
        File strokes = new File(FileOper.getStrokeFilePath());
        strokes.mkdirs();
        // 101 names must all be returned, not a capped number.
        for (int i = 0; i < 101; i++) {
            new File(strokes, "stroke" + i).createNewFile();
        }
        assertEquals(101, new FileOper().getStrokeFileNames().length);
    }

    /** Saves a note as MainActivity does: a 1080 x 1920 drawing with a square at (100..300), and a thumbnail. */
    private static long seed(int bgIndex, long timestamp, int colour) {
        Bitmap drawing = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(colour);
        // (200, 200), the pixel the tests check, falls inside this 100..300 square.
        new Canvas(drawing).drawRect(100, 100, 300, 300, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        drawing.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        // 90 x 160 is the drawing scaled by one twelfth on each side: 1080 / 12 and 1920 / 12.
        Bitmap.createScaledBitmap(drawing, 90, 160, true).compress(Bitmap.CompressFormat.PNG, 100, thumb);
        MyDataBaseAdapter db = NotesTest.db();
        // -1 marks a new row; insertData returns the id the tests compare with note(..).getId().
        long id = db.insertData(new NoteItemDB(-1, bgIndex, timestamp, png.toByteArray(), thumb.toByteArray()));
        db.close();
        return id;
    }

    private static GalleryActivity startGallery() {
        // setupActivity runs the activity through resume; the idle runs work posted during setup.
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        idle();
        return gallery;
    }

    private static RecyclerView grid(GalleryActivity gallery) {
        return (RecyclerView) gallery.findViewById(R.id.recyclerview_gallery);
    }

    /** The grid item at this position once laid out, with its thumbnail loaded (bounded wait). */
    private static View item(GalleryActivity gallery, int position) {
        RecyclerView grid = grid(gallery);
        View item = null;
        // Up to 500 rounds of idle and a 10 ms sleep, about 5 s. If the thumbnail never arrives,
        // the last item seen is returned, possibly null, and the caller fails there.
        for (int i = 0; i < 500; i++) {
            idle();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            item = holder == null ? null : holder.itemView;
            if (item != null && ((ImageView) item.findViewById(R.id.iv)).getDrawable() != null) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return item;
    }

    private static Set<Integer> selected(GalleryActivity gallery) {
        // Copies the set so later clicks do not change a result already taken.
        return new HashSet<>(((GalleryAdapter) grid(gallery).getAdapter()).positionSet);
    }

    /** The note colour or page that this JPEG pixel shows, within JPEG's drift. */
    private static String colourName(int pixel) {
        int[] colours = {Color.RED, Color.BLUE, NotesTest.pageColour(R.drawable.book_in_page_1),
                NotesTest.pageColour(R.drawable.book_in_page_2)};
        String[] names = {"red", "blue", "page1", "page2"};
        for (int i = 0; i < colours.length; i++) {
            // Each channel must be within 11 of the reference because JPEG shifts colours; for
            // example (250, 5, 3) against red (255, 0, 0) differs by 5, 5 and 3, so it reads as
            // red.
            if (Math.abs(Color.red(pixel) - Color.red(colours[i])) < 12 && Math.abs(Color.green(pixel) - Color.green(colours[i])) < 12
                    && Math.abs(Color.blue(pixel) - Color.blue(colours[i])) < 12) {
                return names[i];
            }
        }
        // An unmatched pixel comes back as hex, so a failing assertion shows the actual colour.
        return Integer.toHexString(pixel);
    }
}
