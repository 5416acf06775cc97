/*
 * Static helpers for bitmaps: saving as PNG or JPEG, decoding from a path, encoding to PNG bytes,
 * and drawing into new ARGB_8888 bitmaps to scale, crop or copy. The save methods recycle the
 * bitmap they are given once writing ends, whatever the outcome, so callers must not use it
 * afterwards. The scale, crop and copy helpers draw through a Canvas and leave the source bitmap
 * untouched.
 */
package com.melretro.wkpaintview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    
    private static String tag = "BitMapUtils";
    
    /**
     * 保存图片为PNG
     * @param savePath
     * @param bitmap
     * @return whether the file was written
     */
    public static boolean saveBitmapPng(String savePath, Bitmap bitmap){
        // A null bitmap or an empty path returns false at once, and the bitmap is then not recycled.
        if(bitmap == null || 
                savePath == null || savePath.equalsIgnoreCase("")){
            return false;
        }
        
        boolean saved = false;
        try (BufferedOutputStream bos =
                    new BufferedOutputStream(
                            new FileOutputStream(new File(savePath)))) {
            // PNG is lossless, so compress ignores the quality of 60; saved holds compress's
            // result and stays false if an exception is thrown.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 60, bos);
            bos.flush();
        } catch(FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Recycling happens after the stream is closed, on success and on failure alike.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        return saved;
    }
    
    /**
     * JPEG counterpart of saveBitmapPng; quality is the JPEG quality, the bitmap is recycled
     * afterwards in the same way, and the result tells whether the file was written.
     */
    public static boolean saveBitmapJpeg(String savePath, Bitmap bitmap, int quality){
        if(bitmap == null || 
                savePath == null || savePath.equalsIgnoreCase("")){
            return false;
        }
        
        boolean saved = false;
        try (BufferedOutputStream bos =
                    new BufferedOutputStream(
                            new FileOutputStream(new File(savePath)))) {
            // The file is already opened and truncated when quality is checked; values outside 1
            // to 100, such as 0 or 150, become 60.
            if(quality > 100 || quality <= 0){
                quality = 60;
            }

            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
        } catch(FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        return saved;
    }
    
    /**
     * 缩放bitmap
     * @param bitmap[bitmap]
     * @param width[缩小尺寸宽]
     * @param height[缩小尺寸高]
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap,int width,int height){
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        
        if(sourceWidth == 0 || sourceHeight == 0){
            return null;
        }
        
        Bitmap scaledBitmap = null;
        // createBitmap throws IllegalArgumentException when the width or height is zero or less.
        scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        if(scaledBitmap == null){
            return null;
        }
        
        Canvas canvas = new Canvas(scaledBitmap);
        Rect destRect = new Rect();
        Rect sourceRect = new Rect(0,0,sourceWidth,sourceHeight);
        
        // Sizes are never enlarged: each source dimension larger than the target is squeezed to
        // it, and the other is kept. A 200x50 source into 100x100 gives dest (0,0,100,50), halving
        // the width and leaving the rest transparent.
        if(sourceWidth <= width && sourceHeight <= height){
            destRect.set(sourceRect);
        }else if(sourceHeight > height && sourceWidth <= width){
            destRect.set(0, 0, sourceWidth, height);
        }else if(sourceHeight <= height && sourceWidth > width){
            destRect.set(0, 0, width, sourceHeight);
        }else if(sourceHeight > height && sourceWidth > width){
            destRect.set(0, 0, width, height);
        }
        
        // The four branches cover every size combination, so destRect is always set before this
        // draw.
        canvas.drawBitmap(bitmap, sourceRect, destRect, null);

        return scaledBitmap;
    }
    
    /**
     * 将Bitmap裁剪为固定尺寸
     * @param bitmap bitmap
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return
     */
    public static Bitmap cropBitmap(Bitmap bitmap,int left,int top ,int right,int bottom){
        
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        
        // The output size is the span of the given edges: (10,20,110,70) gives a 100x50 bitmap,
        // and a span of zero or less makes createBitmap throw.
        int width = right - left;
        int height = bottom - top ;
        
        Bitmap croppedBitmap = null;
        
        croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        if(croppedBitmap == null){
            return null;
        }
        
        Canvas canvas = new Canvas(croppedBitmap);
        Rect srcRect = new Rect(left, top ,right,bottom);
        Rect dstRect = new Rect(0,0,width,height);
        
        // The source region is drawn at 1:1 scale onto the new bitmap's origin.
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        
        return croppedBitmap;
    }
    
    /**
     * 拷贝bitmap
     * @param bitmap
     * @return
     */
    public static Bitmap copyBitmap(Bitmap bitmap){
        
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // The copy is ARGB_8888 whatever the source's config.
        Bitmap copiedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        if(copiedBitmap == null){
            return null;
        }

        Canvas canvas = new Canvas(copiedBitmap);
        Rect rect = new Rect(0,0,width,height);
        
        canvas.drawBitmap(bitmap, rect, rect, null);
        
        return copiedBitmap;
    }
    
    /**
     * 读取图片
     * @param path
     * @return
     */
    public static Bitmap decodeBitmap(String path){
        // A null path throws NullPointerException from the File constructor.
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file)) {
            // The result is computed before try-with-resources closes the stream. decodeStream
            // gives null for data it cannot decode, and a missing file lands in the IOException
            // branch.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 将Bitmap转换为字节数组
     * @param bitmap
     * @return
     */
    public static byte[] bitmapToBytes(Bitmap bitmap){
        byte[] bytes = null;
        
        if(bitmap == null){
            return bytes;
        }
        
        ByteArrayOutputStream baos = null;
        
        try {
            baos = new ByteArrayOutputStream();
            // Encodes losslessly as PNG; the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bytes = baos.toByteArray();
            // close on a ByteArrayOutputStream has no effect; the catch is there because close
            // declares IOException.
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bytes;
    }
}
