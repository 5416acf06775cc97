/*
 * Drives a scale gesture over a layer bitmap: touch down draws the tools into it, drag distance
 * from the start point sets the scale factors, and onDraw paints the bitmap scaled about the
 * centre.
 */
package com.melretro.wkpaintview.view;

import android.graphics.Canvas;

import com.melretro.wkpaintview.interfaces.ToolInterface;

public class ScaleViewLayer extends ViewLayer {
	private String layerName = "ScaleViewLayer";
	 private float scaleX = 1;
	 private float scaleY = 1;
	public ScaleViewLayer(float transX, float transY, int preW, int preH,
			int canW, int canH) {
		super(transX, transY, preW, preH, canW, canH);
	}
	
	public float getScaleX(){
		return scaleX;
	}
	
	 public float getScaleY(){
		 return scaleY;
	 }

	@Override
	public void onTouchDown(float x, float y) {
		startPoint = new SerPoint(x, y);
		drawTools();
	}

	@Override
	public void onTouchMove(float x, float y) {
		// Each 100 px of drag adds 1 to the factor: +50 gives 1.5 and -50 gives 0.5. Because of
		// abs, -100 gives 0 and -150 gives 0.5 again.
		scaleX = Math.abs((x - startPoint.x + 100)/100);
		scaleY = Math.abs((y - startPoint.y + 100)/100);
	}

	@Override
	public void onTouchUp(float x, float y) {
		// Drops the tools and recycles the bitmap; getScaleX and getScaleY keep the last factors.
		this.finalize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		// Both scales stay 1 until the first move, so drawing before then shows the bitmap as is.
		canvas.scale(scaleX, scaleY , center.x, center.y );
		canvas.drawBitmap(this.bitmap, 0,0,paint);
		canvas.restore();
	}
     
	public void drawTools(){
		for (ToolInterface tool : tools) {
			this.drawOffset(tool);
		}
	}
 
	@Override
	public void finalize() {
		this.tools = null;
		super.recycleBitmap();
	}





}
