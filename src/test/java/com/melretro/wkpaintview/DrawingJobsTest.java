/*
 * Robolectric tests that drive the drawing view inside the main activity with simulated finger
 * drags, then read its canvas bitmap to check where ink landed. Setup starts the activity and
 * keeps the border view and its paint view. Each test picks a tool through the pen or edit panel,
 * or sets it on the paint view directly, then drags and inspects pixels. The ink helper returns
 * the most opaque pixel in a square around a point, so antialiased edges and small offsets do not
 * decide a check. The SVG test writes a file under target and parses it back as namespaced XML.
 */
package com.melretro.wkpaintview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.alvenia.edrawing.AppTestSupport;
import com.alvenia.edrawing.R;
import com.alvenia.edrawing.home.MainActivity;
import com.alvenia.edrawing.widget.BorderView;
import com.melretro.wkpaintview.view.SerPath;
import com.melretro.wkpaintview.view.SerPoint;
import com.melretro.wkpaintview.view.WkPaintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawing library's jobs as the app joins them: the pen panel's pens, eraser and shape tools,
 * undo and redo from the edit panel, the SVG export and the emboss pen, drawn with finger touches
 * in the middle of a phone screen, where no panel button lies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestSupport.PHONE)
public class DrawingJobsTest {
    /**
     * Opaque test colours; the SVG check compares their lower 24 bits with each path's fill.
     */
    private static final int BLUE = 0xFF1E50C8;
    private static final int RED = 0xFFD02020;

    private MainActivity activity;
    private BorderView border;
    private WkPaintView paint;

    @Before
    public void start() {
        activity = AppTestSupport.startMain();
        border = AppTestSupport.border(activity);
        paint = border.mPaintView;
    }

    @Test
    public void eachPanelPenDrawsAlongTheStrokeInTheCurrentColour() {
        border.mPenColorView.setColorBtnBg(BLUE);
        int[] ids = {R.id.btn_pen_00, R.id.btn_pen_01, R.id.btn_pen_02, R.id.btn_pen_03};
        // Pen type numbers the paint view must report after each panel button, in the order of
        // ids; the shape test later expects 9 again for btn_pen_01.
        int[] types = {8, 9, 12, 11};
        for (int i = 0; i < ids.length; i++) {
            AppTestSupport.click(border.mPenConfigView, ids[i]);
            assertEquals(types[i], paint.getPenType());
            // Each pen gets its own row, at 650, 800, 950 and 1100: 150 apart, so no stroke falls
            // inside another row's 15-pixel search.
            int y = 650 + 150 * i;
            drag(300, y, 800, y);
            // Samples x 350, 550 and 750, all inside the stroke's ends at 300 and 800.
            for (int x = 350; x <= 750; x += 200) {
                assertColour("pen " + types[i] + " at x " + x, BLUE, ink(x, y, 15));
            }
            // Searching radius 10 around y+70 covers y+60 to y+80, so the stroke must end less
            // than 60 pixels below its line.
            assertEquals(0, Color.alpha(ink(550, y + 70, 10)));
        }

        // Moves that carry no earlier samples draw their own points: the V's corner is inked.
        long down = SystemClock.uptimeMillis();
        AppTestSupport.send(activity, MotionEvent.TOOL_TYPE_FINGER, down, MotionEvent.ACTION_DOWN, 300, 1250);
        for (int i = 1; i <= 20; i++) {
            // The V goes 15 down per step for ten steps to (550,1400), then back up to (800,1250),
            // moving 25 right each step: i=11 gives (575,1385).
            float x = 300 + 25 * i, y = i <= 10 ? 1250 + 15 * i : 1550 - 15 * i;
            AppTestSupport.send(activity, MotionEvent.TOOL_TYPE_FINGER, down, MotionEvent.ACTION_MOVE, x, y);
        }
        AppTestSupport.send(activity, MotionEvent.TOOL_TYPE_FINGER, down, MotionEvent.ACTION_UP, 800, 1250);
        AppTestSupport.idle();
        // (550,1400) is the corner sample itself, reached only by a move event.
        assertInk(550, 1400);

        // With speed optimisation, a pause mid-stroke (two samples at one point) leaves the rest
        // of the stroke drawn.
        AppTestSupport.click(border.mPenConfigView, R.id.btn_pen_00);
        paint.setSpeedOptimize(true);
        // (550,1550) is sent twice in a row; ink at 750 shows drawing went on after the repeated
        // point.
        drag(300, 1550, 550, 1550, 550, 1550, 800, 1550);
        assertInk(750, 1550);
    }

    @Test
    public void eraserClearsTheStrokeItPassesOver() {
        drag(300, 900, 800, 900);
        AppTestSupport.click(border.mPenConfigView, R.id.btn_eraser);
        // 2 is the type the paint view reports for the eraser.
        assertEquals(2, paint.getPenType());
        drag(550, 700, 550, 1100);
        // The vertical eraser pass at x 550 clears the crossing, while the stroke 200 pixels to
        // the left keeps its ink.
        assertEquals(0, Color.alpha(ink(550, 900, 15)));
        assertTrue(Color.alpha(ink(350, 900, 15)) > 0);
    }

    @Test
    public void shapeToolsDrawBetweenFirstAndLastTouchAndCancelReturnsToThePen() {
        View panel = border.mPenConfigView;
        AppTestSupport.click(panel, R.id.btn_pen_01);
        AppTestSupport.click(panel, R.id.btn_draw_tool);
        AppTestSupport.click(panel, R.id.btn_draw_tool);
        // After two clicks on the tool button the switcher shows its second child, and the paint
        // view reports type 1 for the line tool.
        assertEquals(1, ((ViewSwitcher) panel.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        assertEquals(1, paint.getPenType());

        // line: first (300,650), last (800,750), by way of (550,600)
        drag(300, 650, 550, 600, 800, 750);
        // (550,700) is halfway along the straight line from (300,650) to (800,750); (550,610) lies
        // by the detour point (550,600), which the line must ignore.
        assertInk(550, 700);
        assertNoInk(550, 610);

        // circle on the diameter from (300,900) to (500,900), by way of (650,900)
        AppTestSupport.click(panel, R.id.btn_tool_circle);
        // Diameter (300,900) to (500,900) gives centre (400,900) and radius 100: top and bottom
        // are on the ring, the centre stays empty, and so does the spot by the middle sample
        // (650,900).
        drag(300, 900, 650, 900, 500, 900);
        assertInk(400, 800);
        assertInk(400, 1000);
        assertNoInk(400, 900);
        assertNoInk(640, 900);

        // rectangle with corners (300,1050) and (500,1200), by way of (700,1100)
        AppTestSupport.click(panel, R.id.btn_tool_square);
        // Corners (300,1050) and (500,1200) imply the other two corners (300,1200) and (500,1050),
        // which must be inked; the centre (400,1125) and the detour point stay blank.
        drag(300, 1050, 700, 1100, 500, 1200);
        assertInk(300, 1200);
        assertInk(500, 1050);
        assertNoInk(400, 1125);
        assertNoInk(690, 1100);

        AppTestSupport.click(panel, R.id.btn_tool_cancel);
        // Cancel restores type 9, the pen chosen before the shape tools, and marks its button
        // selected again.
        assertEquals(9, paint.getPenType());
        assertTrue(panel.findViewById(R.id.btn_pen_01).isSelected());
        // the pen draws its curve again, through the corner of the V
        drag(300, 1250, 550, 1350, 800, 1250);
        assertInk(550, 1350);
    }

    @Test
    public void undoAndRedoStepTheCanvasAndEnableTheButtons() {
        View undo = border.mPenEditView.findViewById(R.id.undo_path);
        View redo = border.mPenEditView.findViewById(R.id.redo_path);
        showEditPanel();
        // Both buttons start disabled on an empty history.
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        drag(300, 700, 800, 700);
        // A snapshot after each stroke lets undo be checked against exact images.
        Bitmap one = paint.saveBitmap();
        drag(300, 1000, 800, 1000);
        Bitmap two = paint.saveBitmap();
        showEditPanel();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        AppTestSupport.click(border.mPenEditView, R.id.undo_path);
        // One undo must restore the one-stroke canvas exactly, pixel for pixel.
        assertTrue(one.sameAs(paint.getCanvasBitmap()));
        assertTrue(redo.isEnabled());
        AppTestSupport.click(border.mPenEditView, R.id.undo_path);
        // Two undos leave no inked pixel and nothing more to undo.
        assertEquals(0, AppTestSupport.inked(paint.getCanvasBitmap()));
        assertFalse(undo.isEnabled());

        AppTestSupport.click(border.mPenEditView, R.id.redo_path);
        AppTestSupport.click(border.mPenEditView, R.id.redo_path);
        // Two redos bring back the two-stroke image, after which nothing remains to redo.
        assertTrue(two.sameAs(paint.getCanvasBitmap()));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Clearing the history drops the redo steps too.
        AppTestSupport.click(border.mPenEditView, R.id.undo_path);
        paint.resetUndoStack();
        assertFalse(paint.canRedoBitmap());
    }

    @Test
    public void saveSvgWritesEachStrokeAsAPathInItsColour() throws Exception {
        border.mPenColorView.setColorBtnBg(BLUE);
        drag(300, 700, 800, 750);
        border.mPenColorView.setColorBtnBg(RED);
        drag(300, 1000, 550, 1100, 800, 1000);
        File file = new File("target/drawing-jobs/strokes.svg");
        // The output folder is created first, in case target/drawing-jobs does not exist yet.
        file.getParentFile().mkdirs();
        paint.saveSvg(file.getPath());

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getLocalName return null and
        // getElementsByTagNameNS finds nothing.
        factory.setNamespaceAware(true);
        Element svg = factory.newDocumentBuilder().parse(file).getDocumentElement();
        assertEquals("http://www.w3.org/2000/svg", svg.getNamespaceURI());
        assertEquals("svg", svg.getLocalName());
        assertEquals("1080", svg.getAttribute("width"));
        NodeList paths = svg.getElementsByTagNameNS("http://www.w3.org/2000/svg", "path");
        // One path element per stroke, in drawing order.
        assertEquals(2, paths.getLength());
        String num = "-?\\d+(\\.\\d+)?";
        String pair = num + "," + num;
        String cubic = "C" + pair + "," + pair + "," + pair;
        // Each subpath must be a move followed by exactly four cubic curves; the d attribute is
        // split before every M into these subpaths.
        String outline = "M" + pair + "( " + cubic + "){4}";
        int[] colours = {BLUE, RED};
        for (int i = 0; i < 2; i++) {
            Element path = (Element) paths.item(i);
            // The fill is the colour's RGB as six lowercase hex digits: BLUE gives #1e50c8.
            assertEquals(String.format("#%06x", colours[i] & 0xFFFFFF), path.getAttribute("fill"));
            for (String segment : path.getAttribute("d").split(" (?=M)")) {
                assertTrue(segment, segment.matches(outline));
            }
        }

        // The debug text of a stroke follows the drawn path: each curve ends midway to the next point.
        assertEquals("", new SerPath().toString());
        ArrayList<SerPoint> points = new ArrayList<>(Arrays.asList(new SerPoint(0, 0, 1), new SerPoint(10, 0, 1), new SerPoint(10, 10, 1)));
        // Trace: M at (0,0), a quadratic with control (0,0) ending at (5,0), the midpoint of the
        // first two points, then a line to the last point (10,10).
        assertEquals("M0.0,0.0 Q0.0,0.0,5.0,0.0,L10.0,10.0", new SerPath(points).toString());
    }

    @Test
    public void embossPenDrawsARaisedStroke() {
        border.mPenColorView.setColorBtnBg(0xFF808080);
        // 4 selects the emboss pen directly on the paint view, bypassing the panel.
        paint.setPenType(4);
        drag(300, 900, 800, 900);
        assertInk(350, 900);
        assertInk(750, 900);
        // A flat stroke is one grey across; the emboss lights one edge and shades the other.
        int light = 0, dark = 255;
        // Scans a 31-pixel column across the stroke at x 550, keeping the brightest and darkest
        // red among nearly opaque pixels; grey has equal channels, so red alone stands for
        // brightness.
        for (int y = 885; y <= 915; y++) {
            int p = paint.getCanvasBitmap().getPixel(550, y);
            if (Color.alpha(p) > 200) {
                light = Math.max(light, Color.red(p));
                dark = Math.min(dark, Color.red(p));
            }
        }
        // A spread above 40 between the lit and shaded sides shows relief; a flat grey stroke
        // would give a spread near 0.
        assertTrue(light + " vs " + dark, light - dark > 40);
    }

    private void showEditPanel() {
        ((ViewGroup) activity.findViewById(R.id.main_tools)).getChildAt(0).performClick();
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, border.mPenEditView.getVisibility());
    }

    private void assertInk(int x, int y) {
        // Radius 8 lets antialiased edges and a pixel or two of offset still count.
        assertTrue("ink at " + x + "," + y, Color.alpha(ink(x, y, 8)) > 0);
    }

    private void assertNoInk(int x, int y) {
        assertEquals("ink at " + x + "," + y, 0, Color.alpha(ink(x, y, 8)));
    }

    private static void assertColour(String what, int expected, int actual) {
        // Each channel may differ by up to 11, so blending along the stroke does not fail the
        // check.
        assertTrue(what + ": " + Integer.toHexString(actual), Color.alpha(actual) > 0
                && Math.abs(Color.red(actual) - Color.red(expected)) < 12
                && Math.abs(Color.green(actual) - Color.green(expected)) < 12
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 12);
    }

    /** The most opaque canvas pixel within r of (x, y); transparent where nothing is drawn. */
    private int ink(int x, int y, int r) {
        Bitmap canvas = paint.getCanvasBitmap();
        int best = 0;
        // Scans the (2r+1) by (2r+1) square; with r 15 that is 961 pixels.
        for (int i = x - r; i <= x + r; i++) {
            for (int j = y - r; j <= y + r; j++) {
                int p = canvas.getPixel(i, j);
                // Only alpha decides, and ties keep the pixel found first; best starts as 0, fully
                // transparent, so an empty area returns 0.
                if (Color.alpha(p) > Color.alpha(best)) {
                    best = p;
                }
            }
        }
        return best;
    }

    private void drag(float... xy) {
        // Coordinates come in x, y pairs, as the shape tests use them: first touch, the points
        // passed, last touch.
        AppTestSupport.drag(activity, MotionEvent.TOOL_TYPE_FINGER, xy);
    }
}
