/*
 * Holds one recorded stroke as a list of SerPoint samples plus a PenProp, and turns it into
 * SVG-style path strings. getSegments builds a filled outline as closed cubic segments whose
 * half-width is pen size times point pressure, while toString builds a single quadratic centre
 * line through the points. writeTo emits a fixed header followed by each point's own
 * serialization, and clone deep-copies the points through Java serialization and clones the pen.
 * Points carrying the marker pressure are left out of hashCode and, when trailing, out of the
 * quadratic path.
 */
package com.melretro.wkpaintview.view;

import android.graphics.Matrix;
import android.graphics.Path;
import android.util.Log;

import com.melretro.wkpaintview.interfaces.ToolInterface;
import com.melretro.wkpaintview.painttools.PenProp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SerPath implements Cloneable{
    /**
     * Static, so one switch covers every instance; only getSegments reads it.
     */
    public static boolean debugLog = false;
    /**
     * Stays -1 until setIndex is called, and is written into the writeTo header as is.
     */
    int index = -1;
    int version = 1;

    private PenProp pen = new PenProp();
    ToolInterface tool = null;

    /**
     * Public and mutable, so callers can add points directly; every builder reads it at call time.
     */
    public ArrayList<SerPoint> points = new ArrayList<>();

    public SerPath() {
    }

    public SerPath(ArrayList<SerPoint> points) {
        // The caller's list is stored without copying, so later changes to it show up in this
        // path.
        this.points = points;
    }

    private ArrayList<String> getSmoothSegments(SerPath drawPath) {
        return buildSmoothSegments(drawPath, null);
    }

    /**
     * Math.round rounds half up, e.g. 3.14159 gives 31 then 3.1, and -2.35 gives -23 then -2.3.
     */
    private float roundToTenth(float val) {
        return Math.round(val * 10) / 10f;
    }

    // Each entry outlines one stroke segment as closed cubic curves, widened by pen size and pressure.
    private ArrayList<String> buildSmoothSegments(SerPath drawPath, Matrix m) {
        ArrayList<String> result = new ArrayList<>();
        Path path = new Path();
        // With fewer than three points the list comes back empty; otherwise it holds points.size()
        // - 2 segments, e.g. three points give only the closing segment and five points give two
        // loop segments plus the closing one.
        if (drawPath.points.size() >= 3) {
            path.rewind();
            float size = getSize();
            // Both of the first two x values get the same 0.1 shift, so the first direction vector
            // below is unchanged by it.
            float lastPtX = drawPath.points.get(0).x + 0.1f;
            float lastPtY = drawPath.points.get(0).y;
            float lastPtZ = drawPath.points.get(0).pressure;
            float lastCurrPtX = drawPath.points.get(1).x + 0.1f;
            float lastCurrPtY = drawPath.points.get(1).y;
            float lastCurrPtZ = drawPath.points.get(1).pressure;
            float leftRightX = lastCurrPtX - lastPtX;
            float leftRightY = lastCurrPtY - lastPtY;
            // dist is twice the length, so the deltas below are half a unit vector scaled by size
            // and pressure; the 1.0E-4 term keeps dist above zero when two points coincide.
            float dist = (float) Math.sqrt((leftRightX * leftRightX + leftRightY * leftRightY) + 1.0E-4f) * 2.0f;
            float deltaX = leftRightX / dist * size * lastPtZ;
            float deltaY = lastPtZ * (leftRightY / dist * size);
            float lastDeltaX = -deltaX;
            float lastDeltaY = deltaY;
            // Runs from the third point to the second-to-last; the last point is handled after the
            // loop, so the closing segment can end on it.
            for (int i = 2; i < drawPath.points.size() - 1; i++) {
                float prevDeltaY = lastDeltaY;
                float currPtX = drawPath.points.get(i).x;
                float currPtY = drawPath.points.get(i).y;
                float currPtZ = drawPath.points.get(i).pressure;
                // Segments join at midpoints between consecutive samples, with the raw sample used
                // as the curve's control point, which keeps neighbouring segments
                // tangent-continuous.
                float midX = (lastCurrPtX + currPtX) / 2.0f;
                float midY = (lastCurrPtY + currPtY) / 2.0f;
                // Width at the joint uses the average pressure of the two samples, e.g. pressures
                // 0.4 and 0.8 give 0.6.
                float midSize = (lastCurrPtZ + currPtZ) / 2.0f;
                leftRightX = lastCurrPtX - midX;
                leftRightY = lastCurrPtY - midY;
                dist = (float) Math.sqrt((leftRightX * leftRightX + leftRightY * leftRightY) + 1.0E-4f) * 2.0f;
                float midDeltaX = midSize * (leftRightX / dist * size);
                float midDeltaY = midSize * (leftRightY / dist * size);
                lastDeltaY = -midDeltaY;
                path.rewind();
                // The out and in points lie on either side of the centre line, offset by the
                // swapped delta components so they stand perpendicular to the stroke direction.
                float startOutX = lastPtX + deltaY;
                float startOutY = lastPtY + lastDeltaX;
                float startInX = lastPtX - deltaY;
                float startInY = lastPtY - lastDeltaX;
                float midOutX = midX + lastDeltaY;
                float midOutY = midY + midDeltaX;
                float midInX = midX - lastDeltaY;
                float midInY = midY - midDeltaX;
                StringBuffer sbPath = new StringBuffer();
                // Each segment starts on the outer edge, curves to the outer joint, caps across to
                // the inner joint, curves back to the inner start and caps back to the first
                // point, so the string is a closed shape.
                sbPath.append("M" + roundToTenth(startOutX) + "," + roundToTenth(startOutY)).append(" ");
                sbPath.append("C" + roundToTenth(lastCurrPtX + deltaY) + "," + roundToTenth(lastCurrPtY + lastDeltaX) + "," + roundToTenth(lastCurrPtX + lastDeltaY) + "," + roundToTenth(lastCurrPtY + midDeltaX) + "," + roundToTenth(midOutX) + "," + roundToTenth(midOutY)).append(" ");
                sbPath.append("C" + roundToTenth(midOutX - midDeltaX) + "," + roundToTenth(midOutY - midDeltaY) + "," + roundToTenth(midInX - midDeltaX) + "," + roundToTenth(midInY - midDeltaY) + "," + roundToTenth(midInX) + "," + roundToTenth(midInY)).append(" ");
                sbPath.append("C" + roundToTenth(lastCurrPtX - lastDeltaY) + "," + roundToTenth(lastCurrPtY - midDeltaX) + "," + roundToTenth(lastCurrPtX - deltaY) + "," + roundToTenth(lastCurrPtY - lastDeltaX) + "," + roundToTenth(startInX) + "," + roundToTenth(startInY)).append(" ").append("C" + roundToTenth(startInX - deltaX) + "," + roundToTenth(startInY - prevDeltaY) + "," + roundToTenth(startOutX - deltaX) + "," + roundToTenth(startOutY - prevDeltaY) + "," + roundToTenth(startOutX) + "," + roundToTenth(startOutY));
                result.add(sbPath.toString());
                // The joint values become the next segment's start, so adjacent segments share the
                // same edge points at their joint.
                deltaX = -midDeltaX;
                lastDeltaX = midDeltaX;
                deltaY = lastDeltaY;
                lastPtX = midX;
                lastPtY = midY;
                lastCurrPtX = currPtX;
                lastCurrPtZ = currPtZ;
                lastCurrPtY = currPtY;
            }

            // The closing segment ends at the real last sample and takes its width from that
            // sample's pressure alone.
            int lastIndex = drawPath.points.size() - 1;
            float endX = drawPath.points.get(lastIndex).x;
            float endY = drawPath.points.get(lastIndex).y;
            float endZ = drawPath.points.get(lastIndex).pressure;
            leftRightX = lastCurrPtX - endX;
            leftRightY = lastCurrPtY - endY;
            dist = (float) Math.sqrt((leftRightX * leftRightX + leftRightY * leftRightY) + 1.0E-4f) * 2.0f;
            float endDeltaX = leftRightX / dist * size * endZ;
            float endDeltaY = endZ * (size * (leftRightY / dist));
            float endNormalX = -endDeltaY;
            float startOutX = lastPtX + deltaY;
            float startOutY = lastPtY + lastDeltaX;
            float startInX = lastPtX - deltaY;
            float startInY = lastPtY - lastDeltaX;
            float endOutX = endX + endNormalX;
            float endOutY = endY + endDeltaX;
            float endInX = endX - endNormalX;
            float endInY = endY - endDeltaX;
            StringBuffer lastSegment = new StringBuffer();
            lastSegment.append("M" + roundToTenth(startOutX) + "," + roundToTenth(startOutY)).append(" ");
            lastSegment.append("C" + roundToTenth(lastCurrPtX + deltaY) + "," + roundToTenth(lastCurrPtY + lastDeltaX) + "," + roundToTenth(lastCurrPtX + endNormalX) + "," + roundToTenth(lastCurrPtY + endDeltaX) + "," + roundToTenth(endOutX) + "," + roundToTenth(endOutY)).append(" ");
            lastSegment.append("C" + roundToTenth(endOutX - endDeltaX) + "," + roundToTenth(endOutY - endDeltaY) + "," + roundToTenth(endInX - endDeltaX) + "," + roundToTenth(endInY - endDeltaY) + "," + roundToTenth(endInX) + "," + roundToTenth(endInY)).append(" ");
            lastSegment.append("C" + roundToTenth(lastCurrPtX - endNormalX) + "," + roundToTenth(lastCurrPtY - endDeltaX) + "," + roundToTenth(lastCurrPtX - deltaY) + "," + roundToTenth(lastCurrPtY - lastDeltaX) + "," + roundToTenth(startInX) + "," + roundToTenth(startInY)).append(" ").append("C" + roundToTenth(startInX - deltaX) + "," + roundToTenth(startInY - lastDeltaY) + "," + roundToTenth(startOutX - deltaX) + "," + roundToTenth(startOutY - lastDeltaY) + "," + roundToTenth(startOutX) + "," + roundToTenth(startOutY));
            result.add(lastSegment.toString());
        }
        return result;
    }

    private String buildQuadPath(SerPath drawPath) {
        StringBuffer sb = new StringBuffer();
        int noOfPoints = drawPath.points.size();
        // a trailing point carrying the marker pressure is not drawn
        if (noOfPoints > 0 && drawPath.points.get(noOfPoints - 1).pressure == 2.0160816f) {
            noOfPoints--;
        }

        // Counted after the marker point is dropped, so two real points plus a marker still return
        // an empty string.
        if (noOfPoints < 3) {
            return "";
        }

        SerPoint firstPoint = drawPath.points.get(0);
        sb.append("M" + firstPoint.x + "," + firstPoint.y);
        sb.append(" ");

        // As PathManager.buildPath: the previous point is the control point, and the curve ends
        // midway between it and this point.
        for (int i = 1; i < noOfPoints - 1; i++) {
            SerPoint currPoint = drawPath.points.get(i);
            float cpx = drawPath.points.get(i - 1).x;
            float cpy = drawPath.points.get(i - 1).y;
            float epx = (currPoint.x + cpx) / 2;
            float epy = (currPoint.y + cpy) / 2;
            // Each Q command is followed by a comma rather than a space, so the next command
            // follows a comma.
            sb.append("Q" + cpx + "," + cpy + "," + epx + "," + epy);
            sb.append(",");
        }

        SerPoint lastPoint = drawPath.points.get(noOfPoints - 1);
        sb.append("L" + lastPoint.x + "," + lastPoint.y);

        return sb.toString();
    }

    @Override
    public String toString() {

        // Gives the quadratic centre line, not the segments from getSegments, and logs it on every
        // call.
        String path = buildQuadPath(this);
        Log.e("SerPath", "temp = " + path);
        return path;
    }

    public ArrayList<String> getSegments() {
        ArrayList<String> segments;

        // Builds a fresh list on each call from the current points and pen size.
        segments = getSmoothSegments(this);
        if (debugLog) {
            for (int i = 0; i < segments.size(); i++) {
                Log.e("SerPath", "i " + i);
                Log.e("SerPath", "temp = " + segments.get(i));
            }
        }
        return segments;
    }

    public int getColor() {
        return pen.getColor();
    }

    public float getSize() {
        return pen.getSize();
    }

    public int getShape() {
        return pen.getShape();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SerPath copy = null;
        try {
            // super.clone copies every field by reference, including tool and the points list,
            // before the list and pen are replaced.
            copy = (SerPath) super.clone();
            if (points != null) {
                try {
                    // If the deep copy throws, the exception is printed and the copy keeps the
                    // points list reference taken by super.clone.
                    copy.points = (ArrayList<SerPoint>)deepCopy(points);
                    // setPen clones its argument again, so the copy ends up holding a clone of
                    // this clone.
                    copy.setPen((PenProp) pen.clone());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } catch (CloneNotSupportedException e) {
        }
        return copy;
    }

    /**
     * Copies by writing the list to a byte stream and reading it back, so every element must be
     * Serializable or an IOException is thrown.
     */
    public static <T> List<T> deepCopy(List<T> src) throws
            IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(
                byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List<T>) in.readObject();
    }

    /**
     * Header order is point count, index, version, pen type, max size, min size, color, shape,
     * style ordinal, alpha, then twelve zero bytes, 52 bytes in all before the points; a reader
     * must follow the same order.
     */
    void writeTo(DataOutputStream dos) throws IOException {
        int size = points.size();
        dos.writeInt(size);
        dos.writeInt(index);
        dos.writeInt(version);
        dos.writeInt(pen.getType());
        dos.writeFloat(pen.getMaxSize());
        dos.writeFloat(pen.getMinSize());
        dos.writeInt(pen.getColor());
        dos.writeInt(pen.getShape());
        dos.writeInt(pen.getStyle().ordinal());
        dos.writeInt(pen.getAlpha());
        dos.write(new byte[3*4], 0, 3*4);

        // Each point writes its own bytes, so the total length depends on SerPoint.serialize.
        for (int i = 0; i < size; i++) {
            SerPoint p = points.get(i);
            p.serialize(dos);
        }
    }

    @Override
    public int hashCode() {
        // Summing makes the result independent of point order and ignores the pen; integer
        // overflow wraps silently.
        int hash = 0;
        for (SerPoint p : points) {
            if (p.pressure != 2.0160816f) { // skip points carrying the marker pressure
                hash += p.hashCode();
            }
        }

        return hash;
    }

    /**
     * 当前路径的索引
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the held instance, so changes made through it alter this path's pen.
     */
    public PenProp getPen() {
        return pen;
    }

    public void setPen(PenProp pen) {
        try {
            // Stores a clone rather than the caller's object; if cloning fails a default PenProp
            // is used instead.
            this.pen = (PenProp)pen.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SerPath","CloneNotSupportedException");
            this.pen = new PenProp();
        }
    }
}
