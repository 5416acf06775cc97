/*
 * Robolectric test of app start-up in the phone configuration. It checks that the application
 * class is Initializer and that the upload namespace is the app package. It then launches
 * MainActivity through setup, reads the paint canvas and the note state recorded at create, and
 * writes a screenshot.
 */
package com.alvenia.edrawing;

import android.graphics.Bitmap;

import com.alvenia.edrawing.home.Initializer;
import com.alvenia.edrawing.home.MainActivity;
import com.alvenia.edrawing.widget.BorderView;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: Initializer, then the launcher MainActivity; writes target/screenshots/main.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestSupport.PHONE)
public class AppStartTest {
    @Test
    public void launcherComesUpThroughInitializerWithItsCanvas() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Initializer);
        assertEquals("com.alvenia.edrawing", UploadService.NAMESPACE);

        MainActivity activity = AppTestSupport.startMain();
        BorderView border = AppTestSupport.border(activity);
        Bitmap canvas = border.mPaintView.getCanvasBitmap();
        assertNotNull(canvas);
        // 1080 is the PHONE width in pixels (360dp at xxhdpi, factor 3), so the canvas spans the
        // screen width.
        assertEquals(1080, canvas.getWidth());
        // Read by reflection, so a null means onCreate recorded no starting note.
        assertNotNull(AppTestSupport.field(activity, "mNotePropOnCreate"));

        File shot = AppTestSupport.screenshot(activity, "target/screenshots/main.png");
        // A non-empty file shows that the window drew and the PNG was written.
        assertTrue(shot.length() > 0);
    }
}
