package com.alvenia.edrawing.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Geometry of touches: the midpoint and spacing of two fingers and the angle of a point around
 * a centre.
 */
public class TouchEventUtil {

    /** Midpoint of the first two pointers of the event. */
    public static PointF middleOfTwoFinger(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }

    /** Distance between the first two pointers of the event. */
    public static float spacingOfTwoFinger(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Distance between two points. */
    public static float spacingOfTwoFinger(PointF p1, PointF p2) {
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle of (x, y) around (cx, cy) in degrees, 0 to 360, growing clockwise on screen (y points
     * down), as View.setRotation turns.
     */
    public static double getTouchAngle(float x, float y, float cx, float cy) {
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }
}
