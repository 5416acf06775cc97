package com.melretro.wkpaintview.painttools;

/**
 * The first and the last touch point of a stroke.
 */
public class FirstLastPoint {
    public float firstX = 0;
    public float firstY = 0;
    public float lastX = 0;
    public float lastY = 0;
}
