/*
 * Moves a layer bitmap by drag. A press stores the start point, zeroes the offset and calls
 * clearArea, and each move updates the offset. onDraw paints the bitmap at that offset, and
 * release draws it onto the cache canvas, after which finalize drops tools and recycles the
 * bitmap.
 */
package com.melretro.wkpaintview.view;

import android.graphics.Canvas;
import android.util.Log;

public class MoveViewLayer extends ViewLayer {
	private String logTag = "MoveViewLayer";

	public MoveViewLayer(float originX, float originY, int width, int height,
						 int bitmapWidth, int bitmapHeight) {
		super(originX, originY, width, height, bitmapWidth, bitmapHeight);

	}

	@Override
	public void onTouchDown(float x, float y) {
		this.startPoint = new SerPoint(x, y);
		this.origin.x = x - this.startPoint.x;
		this.origin.y = y - this.startPoint.y;
		cutArea();
	}

	@Override
	public void onTouchMove(float x, float y) {
		// Offset from the press point: pressing at (100,50) and moving to (130,40) gives (30,-10).
		this.origin.x = x - this.startPoint.x;
		this.origin.y = y - this.startPoint.y;
	}

	@Override
	public void onTouchUp(float x, float y) {
		this.getCacheCanvas().drawBitmap(this.bitmap, this.origin.x,
				this.origin.y, this.paint);
		this.finalize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(this.bitmap, this.origin.x, this.origin.y, this.paint);
	}

	public void cutArea() {
		super.clearArea();
	}

	@Override
	public void finalize() {
		this.tools = null;
		super.recycleBitmap();
		Log.i(this.logTag, "finalize");
	}

}
