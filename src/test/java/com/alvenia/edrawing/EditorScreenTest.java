/*
 * Robolectric tests that drive MainActivity as a user would, through clicks, synthetic drags, key
 * events and configuration changes. They then check view visibility, pen type, and counts of inked
 * pixels in regions of the paint canvas. The first five tests cover one job each; the rest check
 * rules those jobs rest on, such as the eraser end working in stylus-only mode and the side key
 * acting mid-stroke. Each test starts a fresh activity, and regions are given as left, top, right,
 * bottom in canvas pixels.
 */
package com.alvenia.edrawing;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.alvenia.edrawing.home.MainActivity;
import com.alvenia.edrawing.widget.BorderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import static com.alvenia.edrawing.AppTestSupport.border;
import static com.alvenia.edrawing.AppTestSupport.click;
import static com.alvenia.edrawing.AppTestSupport.drag;
import static com.alvenia.edrawing.AppTestSupport.idle;
import static com.alvenia.edrawing.AppTestSupport.moves;
import static com.alvenia.edrawing.AppTestSupport.send;
import static com.alvenia.edrawing.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs on a phone screen: full screen, finger toggle, clear, select and move, the pen's side key, turning. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestSupport.PHONE)
public class EditorScreenTest {
    /**
     * Tool types set on every synthetic pointer; the tests rely on the app telling finger and
     * stylus apart.
     */
    private static final int FINGER = MotionEvent.TOOL_TYPE_FINGER;
    private static final int STYLUS = MotionEvent.TOOL_TYPE_STYLUS;

    @Test
    public void fullScreenHidesThePanelsAndItsButtonBringsThemBack() {
        MainActivity activity = startMain();
        BorderView border = border(activity);
        View showAll = activity.findViewById(R.id.btn_full_screen_disable);
        // Opens the edit panel first so that its full-screen button can be clicked.
        showTools(activity);
        assertEquals(View.VISIBLE, border.mPenEditView.getVisibility());

        click(border.mPenEditView, R.id.btn_full_screen);
        assertEquals(View.GONE, border.mPenEditView.getVisibility());
        assertEquals(View.GONE, border.mPenConfigView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_settings).getVisibility());
        assertEquals(View.VISIBLE, showAll.getVisibility());

        // After restoring, the edit panel comes back INVISIBLE rather than VISIBLE, and the
        // restore button hides itself.
        showAll.performClick();
        idle();
        assertEquals(View.VISIBLE, border.mPenConfigView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_settings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tools).getVisibility());
        assertEquals(View.INVISIBLE, border.mPenEditView.getVisibility());
        assertEquals(View.INVISIBLE, showAll.getVisibility());
    }

    @Test
    public void fingerToggleOffLeavesOnlyTheStylusDrawing() {
        MainActivity activity = startMain();
        Bitmap canvas = border(activity).mPaintView.getCanvasBitmap();
        showTools(activity);
        // The first click turns finger drawing off; the later second click turns it back on.
        click(border(activity).mPenEditView, R.id.btn_finger_toggle);

        drag(activity, FINGER, 300, 500, 700, 500);
        // The same canvas bitmap is read throughout, so counts build up across the drags in this
        // test.
        assertEquals(0, AppTestSupport.inked(canvas));
        drag(activity, STYLUS, 300, 500, 700, 500);
        int stylusInk = AppTestSupport.inked(canvas);
        assertTrue(stylusInk > 0);

        showTools(activity);
        click(border(activity).mPenEditView, R.id.btn_finger_toggle);
        drag(activity, FINGER, 300, 700, 700, 700);
        // A count above the stylus-only count shows that the finger stroke at y 700 added new ink.
        assertTrue(AppTestSupport.inked(canvas) > stylusInk);
    }

    @Test
    public void clearEmptiesTheCanvasOnlyWhenConfirmed() {
        MainActivity activity = startMain();
        BorderView border = border(activity);
        drag(activity, FINGER, 300, 500, 700, 500);
        int ink = AppTestSupport.inked(border.mPaintView.getCanvasBitmap());
        assertTrue(ink > 0);

        showTools(activity);
        click(border.mPenEditView, R.id.btn_clear);
        // The first dialog is cancelled, which must leave the pixel count unchanged.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_cancel);
        assertEquals(ink, AppTestSupport.inked(border.mPaintView.getCanvasBitmap()));

        click(border.mPenEditView, R.id.btn_clear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the clear dialog the confirming button has id btn_save; clicking it empties the
        // canvas and dismisses the dialog.
        click(dialog.getWindow().getDecorView(), R.id.btn_save);
        assertEquals(0, AppTestSupport.inked(border.mPaintView.getCanvasBitmap()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectModeMovesTheBoxedPartOfTheDrawing() {
        MainActivity activity = startMain();
        BorderView border = border(activity);
        // A horizontal stroke from x 300 to 600 at y 500, drawn before select mode is on.
        drag(activity, FINGER, 300, 500, 600, 500);
        showTools(activity);
        click(border.mPenEditView, R.id.btn_edit_move);
        assertTrue(border.mSelectorView.isSelectMode());

        // In select mode, this drag from (250,400) to (650,600) boxes the stroke instead of
        // drawing.
        drag(activity, FINGER, 250, 400, 650, 600);
        // Dragging from inside the box at (450,500) to (450,1000) moves it 500 pixels down, so the
        // band 450 to 550 empties and the band 950 to 1050 gains ink.
        drag(activity, FINGER, 450, 500, 450, 1000);
        Bitmap canvas = border.mPaintView.getCanvasBitmap();
        assertEquals(0, inkedIn(canvas, 250, 450, 650, 550));
        assertTrue(inkedIn(canvas, 250, 950, 650, 1050) > 0);
    }

    @Test
    public void heldSideKeySwitchesToTheEraserUntilReleased() {
        MainActivity activity = startMain();
        BorderView border = border(activity);
        click(border.mPenConfigView, R.id.btn_pen_01);
        // Pen button 01 gives pen type 9, the value the side key must switch away from and back
        // to.
        assertEquals(9, border.mPaintView.getPenType());

        // 452 is the key code these tests send for the pen's side key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 452));
        assertEquals(2, border.mPaintView.getPenType());
        // A repeat of the held key, with repeat count 1, must not switch the pen back.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, 452), SystemClock.uptimeMillis(), 1));
        assertEquals(2, border.mPaintView.getPenType());
        // Release returns to the pen type set before the press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 452));
        assertEquals(9, border.mPaintView.getPenType());
    }

    @Test
    public void turningTheDeviceTurnsTheDrawingAndBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = startMain(controller);
        drag(activity, FINGER, 200, 300, 500, 300);

        // Rotation 90 maps a point (x, y) to (y, 1080 - x). The stroke at y 300 from x 200 to 500
        // therefore becomes a vertical line at x 300 from y 580 to 880, and its old place is
        // empty.
        turn(controller, "+land", Surface.ROTATION_90);
        Bitmap canvas = border(activity).mPaintView.getCanvasBitmap();
        assertEquals(1920, canvas.getWidth());
        assertTrue(inkedIn(canvas, 250, 600, 350, 860) > 0);
        assertEquals(0, inkedIn(canvas, 150, 250, 550, 350));

        // Back at rotation 0 the width returns to 1080 and the stroke is horizontal again, with
        // the vertical landscape position empty.
        turn(controller, "+port", Surface.ROTATION_0);
        canvas = border(activity).mPaintView.getCanvasBitmap();
        assertEquals(1080, canvas.getWidth());
        assertTrue(inkedIn(canvas, 220, 250, 480, 350) > 0);
        assertEquals(0, inkedIn(canvas, 250, 530, 350, 930));
    }

    // Rules the jobs rest on.

    @Test
    public void stylusOnlyModeStillLetsThePensEraserEndDeleteAStroke() {
        MainActivity activity = startMain();
        Bitmap canvas = border(activity).mPaintView.getCanvasBitmap();
        showTools(activity);
        // Finger drawing is turned off before the stylus stroke.
        click(border(activity).mPenEditView, R.id.btn_finger_toggle);
        drag(activity, STYLUS, 300, 500, 700, 500);
        assertTrue(AppTestSupport.inked(canvas) > 0);

        // The eraser tool type alone removes the whole crossed stroke, so no inked pixel is left
        // anywhere.
        drag(activity, MotionEvent.TOOL_TYPE_ERASER, 500, 400, 500, 600);
        assertEquals(0, AppTestSupport.inked(border(activity).mPaintView.getCanvasBitmap()));
    }

    @Test
    public void selectModeEndsByItsToggleOrAnyOtherEditButton() {
        MainActivity activity = startMain();
        BorderView border = border(activity);
        showTools(activity);
        // Kept to read the toggle's checked state after other buttons end select mode.
        ToggleButton editMove = (ToggleButton) border.mPenEditView.findViewById(R.id.btn_edit_move);
        click(border.mPenEditView, R.id.btn_edit_move);
        drag(activity, FINGER, 300, 500, 700, 600);
        // While select mode is on, a drag leaves no ink.
        assertEquals(0, AppTestSupport.inked(border.mPaintView.getCanvasBitmap()));

        click(border.mPenEditView, R.id.btn_edit_move);
        assertFalse(border.mSelectorView.isSelectMode());
        drag(activity, FINGER, 300, 500, 700, 600);
        assertTrue(AppTestSupport.inked(border.mPaintView.getCanvasBitmap()) > 0);

        showTools(activity);
        // The toggle reads inverted: unchecked while select mode is on, and checked again once
        // clear ends it.
        click(border.mPenEditView, R.id.btn_edit_move);
        assertFalse(editMove.isChecked());
        // The dialog this opens is left unanswered; pressing clear alone ends select mode.
        click(border.mPenEditView, R.id.btn_clear);
        assertFalse(border.mSelectorView.isSelectMode());
        assertTrue(editMove.isChecked());
    }

    @Test
    public void sideKeyPressedAndReleasedMidStrokeErasesOnlyBetween() {
        MainActivity activity = startMain();
        Bitmap canvas = border(activity).mPaintView.getCanvasBitmap();
        // A horizontal stroke at y 500 for the vertical pass to cross.
        drag(activity, FINGER, 200, 500, 800, 500);

        long down = SystemClock.uptimeMillis();
        // A hand-built stroke down x 500 from y 300 to 800, with the side key held only from y 420
        // to 580.
        send(activity, FINGER, down, MotionEvent.ACTION_DOWN, 500, 300);
        moves(activity, FINGER, down, 500, 300, 500, 420);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 452));
        moves(activity, FINGER, down, 500, 420, 500, 580);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 452));
        moves(activity, FINGER, down, 500, 580, 500, 800);
        send(activity, FINGER, down, MotionEvent.ACTION_UP, 500, 800);
        idle();

        assertTrue(inkedIn(canvas, 480, 300, 520, 400) > 0);
        // Only the stretch while the key was held is erased, including where it crossed the
        // horizontal stroke. The rest of that stroke, and the parts drawn before and after the
        // key, keep their ink.
        assertEquals(0, inkedIn(canvas, 470, 440, 530, 560));
        assertTrue(inkedIn(canvas, 200, 490, 400, 510) > 0);
        assertTrue(inkedIn(canvas, 480, 620, 520, 800) > 0);
    }

    /** Presses the phone screen's Tools button, which shows the edit panel. */
    private static void showTools(MainActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.main_tools)).getChildAt(0).performClick();
        idle();
    }

    /**
     * Sets the new qualifiers and display rotation, then delivers the resulting configuration
     * change through the controller.
     */
    private static void turn(ActivityController<MainActivity> controller, String qualifiers, int rotation) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
    }

    static int inkedIn(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Counts ink in a sub-bitmap of the rectangle; createBitmap throws if the rectangle leaves
        // the bitmap.
        return AppTestSupport.inked(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top));
    }
}
