/*
 * Robolectric tests that start the main activity on a phone configuration, open the settings
 * popup, press one of its entries and check the screen that entry launches. openFromSettings
 * clicks the settings button and finds the popup by the name of a MainActivity field. It then
 * presses the entry and builds the target activity from the intent the main activity recorded.
 * Each test then checks a live About or Other products activity.
 */
package com.alvenia.edrawing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvenia.edrawing.home.AboutActivity;
import com.alvenia.edrawing.home.MainActivity;
import com.alvenia.edrawing.home.OtherProudctActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings popup's About and Other products screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestSupport.PHONE)
public class SettingsScreensTest {
    /** Opens the settings popup, presses the button and starts the activity it asks for. */
    private static <T extends Activity> T openFromSettings(MainActivity main, int buttonId, Class<T> type) {
        AppTestSupport.click(main.getWindow().getDecorView(), R.id.btn_settings);
        // The popup is looked up by the field name string, so renaming mPopupWindowSettings in
        // MainActivity breaks this helper and every test using it.
        PopupWindow popup = (PopupWindow) AppTestSupport.field(main, "mPopupWindowSettings");
        assertTrue(popup.isShowing());
        AppTestSupport.click(popup.getContentView(), buttonId);
        assertFalse(popup.isShowing());
        // Under Robolectric, startActivity only records the intent on the shadow; nothing is
        // launched, so the helper builds the target itself from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so its views can be
        // queried straight away.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    @Test
    public void aboutShowsNameAndVersionAndBackReturnsToDrawing() {
        MainActivity main = AppTestSupport.startMain();
        AboutActivity about = openFromSettings(main, R.id.tv_about, AboutActivity.class);
        assertEquals("Sketch", ((TextView) about.findViewById(R.id.tv_about_name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        AppTestSupport.click(about.getWindow().getDecorView(), R.id.btn_back_text);
        // Back finishes only the About screen; the drawing screen underneath must stay alive.
        assertTrue(about.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-" + AppTestSupport.PHONE)
    public void otherProductsShowsChineseImagesAndOpensProductPage() {
        MainActivity main = AppTestSupport.startMain();
        OtherProudctActivity other = openFromSettings(main, R.id.tv_other, OtherProudctActivity.class);
        GridView grid = (GridView) other.findViewById(R.id.product_view);
        int[] images = {R.drawable.prduct_1, R.drawable.prduct_2, R.drawable.prduct_3,
                R.drawable.prduct_4, R.drawable.prduct_5};
        assertEquals(images.length, grid.getAdapter().getCount());
        for (int i = 0; i < images.length; i++) {
            ImageView item = (ImageView) grid.getAdapter().getView(i, null, grid);
            Bitmap shown = ((BitmapDrawable) item.getDrawable()).getBitmap();
            // The shown bitmap is compared pixel by pixel with the same resource decoded here, so
            // a wrong or reordered image fails with its index in the message.
            assertTrue("product " + i, shown.sameAs(BitmapFactory.decodeResource(other.getResources(), images[i])));
        }

        // Clicking the third product (position 2) must start a view intent for that product's
        // page.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Intent web = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example/galaxy.html", web.getDataString());
    }
}
