/*
 * Drives a rotate gesture over a layer bitmap. On touch down it draws the tools and a circle at
 * the centre, moves update the angle, and onDraw paints the bitmap rotated by that angle.
 */
package com.melretro.wkpaintview.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.melretro.wkpaintview.interfaces.ToolInterface;

public class RotateViewLayer extends ViewLayer {
	private String layerName = "RotateViewLayer";
	 private double angle = 0;
	 private double startAngle = 0;
	public RotateViewLayer(float transX, float transY, int preW, int preH,
			int canW, int canH) {
		super(transX, transY, preW, preH, canW, canH);
	}
	
	public double getAngle(){
		return angle;
	}

	@Override
	public void onTouchDown(float x, float y) {
		startPoint = new SerPoint(x, y);
		// atan2 measures the touch direction from the centre in degrees from -180 to 180; a touch
		// straight below the centre gives 90.
		startAngle = Math.toDegrees(Math.atan2(y-center.y, x-center.x));
		drawHandles();
	}

	@Override
	public void onTouchMove(float x, float y) {
		// The angle is relative to the first touch. Crossing ±180 jumps, e.g. start 170 and now
		// -170 gives -340, which draws the same as +20.
		angle = Math.toDegrees(Math.atan2(y-center.y, x-center.x));
		angle-=startAngle;
	}

	@Override
	public void onTouchUp(float x, float y) {
		// The tools and the bitmap are released, but getAngle still returns the last angle.
		this.finalize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate((float) angle,center.x, center.y);
		canvas.drawBitmap(this.bitmap, 0,0,paint);
		canvas.restore();
	}
     
	public void drawHandles(){
		for (ToolInterface tool : tools) {
			this.drawOffset(tool);
		}
		Paint circlePaint = new Paint(paint);
		 circlePaint.setPathEffect(paint.getPathEffect());;
		
		canvas.drawCircle(center.x, center.y, width/12, circlePaint);
	}
 
	@Override
	public void finalize() {
		this.tools = null;
		super.recycleBitmap();
	}





}
