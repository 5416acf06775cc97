package com.alvenia.edrawing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvenia.edrawing.home.MainActivity;
import com.alvenia.edrawing.widget.BorderView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Starts activities as the app does and sends touches as a device sends them (tool type finger). */
public final class AppTestSupport {
    /** A phone-sized screen: 1080 x 1920 pixels at 480 dpi. */
    public static final String PHONE = "w360dp-h640dp-xxhdpi";

    private AppTestSupport() {
    }

    public static MainActivity startMain() {
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    public static MainActivity startMain(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BorderView border(MainActivity activity) {
        return (BorderView) field(activity, "mBorderView");
    }

    public static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * A drag through the given points with the given tool type, as a device sends it: each move
     * carries an earlier sample as history, and the pointer rests on the last point before it
     * lifts.
     */
    public static void drag(Activity activity, int tool, float... xy) {
        long down = SystemClock.uptimeMillis();
        send(activity, tool, down, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        moves(activity, tool, down, xy);
        float x = xy[xy.length - 2], y = xy[xy.length - 1];
        send(activity, tool, down, MotionEvent.ACTION_MOVE, x, y, x, y);
        send(activity, tool, down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Moves along the given points, twenty to a leg, each with one earlier sample as history. */
    public static void moves(Activity activity, int tool, long down, float... xy) {
        for (int k = 2; k < xy.length; k += 2) {
            float dx = (xy[k] - xy[k - 2]) / 40, dy = (xy[k + 1] - xy[k - 1]) / 40;
            for (int i = 1; i < 40; i += 2) {
                send(activity, tool, down, MotionEvent.ACTION_MOVE, xy[k - 2] + dx * i, xy[k - 1] + dy * i,
                        xy[k - 2] + dx * (i + 1), xy[k - 1] + dy * (i + 1));
            }
        }
    }

    /** One event through the window whose samples are the given points, the last one current. */
    public static void send(Activity activity, int tool, long down, int action, float... xy) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = tool;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].pressure = 1f;
        coords[0].x = xy[0];
        coords[0].y = xy[1];
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, now, action, 1, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        for (int i = 2; i < xy.length; i += 2) {
            coords[0].x = xy[i];
            coords[0].y = xy[i + 1];
            event.addBatch(now + i, coords, 0);
        }
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(4);
    }

    /** Pixels that are not fully transparent. */
    public static int inked(Bitmap bitmap) {
        int count = 0;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            if (Color.alpha(p) != 0) {
                count++;
            }
        }
        return count;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
