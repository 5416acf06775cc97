/*
 * Base for drawing layers that each own an offscreen ARGB bitmap and canvas, a stroke paint with a
 * dashed effect, and a separate cache bitmap and canvas supplied through setters. Tools and a
 * drawing offset come from attachTools; drawOffset paints a tool's path onto the layer shifted by
 * that offset. clearArea moves the layer's visible rectangle from the cache onto the layer and
 * then wipes it in the cache. Subclasses supply drawing, touch handling and finalize.
 */
package com.melretro.wkpaintview.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.melretro.wkpaintview.interfaces.Shapable;
import com.melretro.wkpaintview.interfaces.ToolInterface;
import com.melretro.wkpaintview.painttools.PaintTool;

import java.util.ArrayList;

public abstract class ViewLayer {
    private String layerName = "ViewLayer";

    protected Canvas canvas;
    protected Bitmap bitmap;

    protected Paint paint;
    protected int width;
    protected int height;
    protected SerPoint center;
    protected SerPoint origin;  // 底图偏移
    protected int offsetX = 0;  // 绘图偏移X
    protected int offsetY = 0;  // 绘图偏移Y
    protected SerPoint startPoint;
    protected ArrayList<ToolInterface> tools;
    // 原点
    private float originX;
    private float originY;
    // VIEW大小
    private int bitmapWidth;
    private int bitmapHeight;

    // 绘图缓存
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;

    public void attachTools(ArrayList<ToolInterface> tools, int offsetX, int offsetY){
        // Both offsets are subtracted from tool paths in drawOffset; the tools list reference is
        // stored, not copied.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.tools = tools;
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    /**
     * clearArea reads both the cache bitmap and the cache canvas, so both must be set before it is
     * called.
     */
    public void setCacheBitmap(Bitmap cacheBitmap) {
        this.cacheBitmap = cacheBitmap;
    }

    public Canvas getCacheCanvas() {
        return cacheCanvas;
    }

    public void setCacheCanvas(Canvas cacheCanvas) {
        this.cacheCanvas = cacheCanvas;
    }

    public ViewLayer(float _x, float _y, int _w, int _h, int _bw, int _bh) {

        originX = _x;
        originY = _y;
        width = _w;
        height = _h;
        bitmapWidth = _bw;
        bitmapHeight = _bh;
        // _w / 2 is integer division before the origin is added, e.g. width 101 at x 10 gives
        // 60.0.
        center = new SerPoint(_w / 2 + originX, _h / 2 + originY);
        origin = new SerPoint(originX, originY);
        initBuffer(bitmapWidth, bitmapHeight);

        paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(10);
        // The dash shape is stamped every 12 pixels, its own length, so stamps meet end to end;
        // MORPH bends each stamp along the curve.
        PathDashPathEffect effect =
                new PathDashPathEffect(createDashShape(), 12, 0,
                        PathDashPathEffect.Style.MORPH);
        paint.setPathEffect(effect);
    }

    protected void initBuffer(int _w, int _h) {
        canvas = new Canvas();
        // ARGB_8888 takes four bytes per pixel, e.g. 1000 by 800 needs about 3.2 MB.
        bitmap = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
    }

    protected void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The null check makes repeated calls harmless once the bitmap has been released.
            bitmap.recycle();
            bitmap = null;
        }
    }

    public SerPoint getCenter() {
        return center;
    }

    public SerPoint getOrigin() {
        return origin;
    }

    @Override
    public abstract void finalize();

    private static Path createDashShape() {
        Path p = new Path();
        // The outline spans 0 to 3d in x and -d to d in y, so 12 by 8 pixels with d set to 4.
        final int d = 4;

        p.moveTo(d, 0);
        p.lineTo(0, -d);
        p.lineTo(2 * d, -d);
        p.lineTo(3 * d, 0);
        p.lineTo(2 * d, d);
        p.lineTo(0, d);

        return p;
    }

    protected void drawOffset(ToolInterface tool) {
        // The tool must be both Shapable and a PaintTool, or the casts throw ClassCastException.
        Shapable stroke = (Shapable) tool;
        Path path = stroke.getPath();
        Path newPath = new Path(path);

        // Shifting a copy leaves the tool's own path untouched; the original is restored after
        // drawing.
        newPath.offset(-offsetX, -offsetY);
        stroke.setPath(newPath);

        PaintTool paintTool = (PaintTool) tool;
        int alpha = paintTool.paint.getAlpha();
        // Drawing at full alpha, then restoring the old value, keeps the tool's paint unchanged
        // for later draws.
        paintTool.paint.setAlpha(255);
        tool.draw(canvas);
        paintTool.paint.setAlpha(alpha);
        stroke.setPath(path);
    }

    protected void clearArea(){
        Rect rect = new Rect();
        rect.left = (int)originX;
        rect.top = (int)originY;
        rect.right = (int)originX + width;
        rect.bottom = (int)originY + height;
        // The same rect is source and target, so pixels keep their position; copying first matters
        // because the next step makes that area of the cache transparent.
        canvas.drawBitmap(getCacheBitmap(),rect,rect,null);
        Paint clearPaint = new Paint();
        // CLEAR mode sets covered pixels to fully transparent regardless of paint color.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cacheCanvas.drawRect(rect, clearPaint);
    }

    public abstract void onDraw(Canvas canvas);

    public abstract void onTouchUp(float x, float y);

    public abstract void onTouchMove(float x, float y);

    public abstract void onTouchDown(float x, float y);
}
