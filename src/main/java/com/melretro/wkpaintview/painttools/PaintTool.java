/*
 * Base class for drawing tools: it records a touch stroke as a smoothed Path and hands rendering
 * to a replaceable shape. touchDown rewinds the path, each touchMove appends a quadratic segment
 * ending at the midpoint of the previous and current points, and touchUp adds a final straight
 * line only if the stroke moved past the threshold. draw copies the latest touch point into the
 * shared firstLastPoint before calling shape.draw with paint.
 */
package com.melretro.wkpaintview.painttools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.melretro.wkpaintview.interfaces.Shapable;
import com.melretro.wkpaintview.interfaces.ShapesInterface;
import com.melretro.wkpaintview.interfaces.ToolInterface;
import com.melretro.wkpaintview.shape.CurveShape;
import com.melretro.wkpaintview.view.SerPath;

/**
 * @@ 代表 "抽象部分" (Abstraction)
 * 定义画笔的抽象接口
 */
public abstract class PaintTool implements Shapable, ToolInterface {
	/** 触摸判定阈值 */
	private static final float TOUCH_THRESHHOLD = 3;

	/** 画笔属性 */
	private PenProp penProp;

	/** 最后一个触摸点 */
	private float lastX = 0;
	private float lastY = 0;
	
	/** 路径数据,子类公开,方便直接调用 */
	protected Path path = null;

	/** 画笔,子类公开,方便直接调用 */
	public Paint paint = null;

	/** 线第一个点画笔,子类公开,方便直接调用 */
	protected Paint firstPointPaint = null;

	/** 该对象是否已经成功绘图 */
	private boolean drawn = false;

	/** 第一个点和最后一个点的触摸坐标 */
	protected FirstLastPoint firstLastPoint = null;

	/** 实现绘制部分 */
	protected ShapesInterface shape = null;

	/** 线条是否被显示 */
	protected boolean visible = true;

	/**
	 * Its x-scale (values[0]) sizes the stroke in initPaints; a fresh Matrix is identity, so the
	 * initial width equals the pen size.
	 */
	private Matrix matrix;

	protected PaintTool(PenProp penProp) {
		try {
			// Keeps the object returned by penProp.clone() rather than the caller's instance.
			this.penProp = (PenProp) penProp.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		init();
	}

	/** 采用默认画笔属性 */
	public PaintTool() {
		this(new PenProp());
	}

	private void init() {
		this.visible = true;
		// The matrix has to exist before initPaints, which reads its scale.
		matrix = new Matrix();
		initPaints();
		firstLastPoint = new FirstLastPoint();
		shape = new CurveShape(this);
		path = new Path();
	}

	public float getLastX() {
		return lastX;
	}

	public float getLastY() {
		return lastY;
	}

	public void setLastX(float x) {
		this.lastX = x;
	}

	public void setLastY(float y) {
		this.lastY = y;
	}

	public float getPenSize() {
		return penProp.getSize();
	}

	public float getPenMinSize() {
		return penProp.getMinSize();
	}

	@Override
	public Matrix getMatrix() {
		return matrix;
	}

	@Override
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	/** 设置第一点的触摸坐标 */
	private void setFirstPoint(float x, float y) {
		firstLastPoint.firstX = x;
		firstLastPoint.firstY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas != null) {
			// Refreshes the end point from the latest touch so the shape reads the stroke's
			// current end.
			firstLastPoint.lastX = lastX;
			firstLastPoint.lastY = lastY;
			shape.draw(canvas, paint);
		}
	}

	@Override
	public void redraw(Canvas canvas, SerPath serPath, Matrix matrix) {
		draw(canvas);
	}

	@Override
	public void touchDown(Canvas canvas, float x, float y, float pressure) {
		this.setFirstPoint(x, y);
		// rewind empties the path while keeping its storage for the next stroke.
		path.rewind();
		path.moveTo(x, y);
		this.setLastPoint(x, y);
		// drawn stays false until a move passes the threshold, so a tap leaves hasDraw false.
		drawn = false;
	}

	@Override
	public void touchMove(Canvas canvas, float x, float y, float pressure) {
		// The previous touch point is the control point and the segment ends halfway to the new
		// one; e.g. last (0,0), new (10,4) gives control (0,0), end (5,2).
		path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
		// Must run before setLastPoint, because it measures from the previous point.
		if (this.isBeyondThreshold(x, y)) {
			drawn = true;
		}
		this.setLastPoint(x, y);
	}

	@Override
	public void touchUp(Canvas canvas, float x, float y, float pressure) {
		// A stroke that never passed the threshold gets no final line; PressurePen draws such taps
		// in its own touchUp.
		if (!drawn) {
			if (this instanceof PressurePen) {
				// 压力笔的单点由子类绘制
			} else {
				// 未移动时不绘制单点
			}
		} else {
			path.lineTo(x, y);
		}
	}

	@Override
	public boolean hasDraw() {
		return drawn;
	}

	private void setLastPoint(float x, float y) {
		lastX = x;
		lastY = y;
	}

	/** 判断触点是否在阈值范围之外 */
	private boolean isBeyondThreshold(float x, float y) {
		// Per-axis test, not distance: a move of (2,2) stays inside, a move of (3,0) is beyond.
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		return (dx >= TOUCH_THRESHHOLD || dy >= TOUCH_THRESHHOLD);
	}

	/**
	 * 取得画笔数据
	 * 
	 * @return Path
	 */
	@Override
	public Path getPath() {
		return path;
	}

	/** 更换线 */
	@Override
	public void setPath(Path path) {
		this.path = path;
	}

	/** 更换画笔 */
	@Override
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	/** 返回第一个点和最后一个点的坐标 */
	@Override
	public FirstLastPoint getFirstLastPoint() {
		return firstLastPoint;
	}

	/**
	 * 设置第一个点和最后一个点的坐标
	 * 
	 * @param firstX
	 *            第一个点X
	 * @param firstY
	 *            第一个点Y
	 * @param lastX
	 *            最后一个点X
	 * @param lastY
	 *            最后一个点Y
	 */
	@Override
	public void setFirstLastPoint(float firstX, float firstY, float lastX, float lastY) {
		firstLastPoint.firstX = firstX;
		firstLastPoint.firstY = firstY;
		firstLastPoint.lastX = lastX;
		firstLastPoint.lastY = lastY;
		// lastX/lastY are updated too because draw copies them into firstLastPoint and would
		// otherwise overwrite the last point just set.
		this.lastX = lastX;
		this.lastY = lastY;
	}

	/** 更换形状 */
	@Override
	public void setShape(ShapesInterface shape) {
		this.shape = shape;
	}

	/** 初始化画笔 */
	protected void initPaints() {
		float[] values = new float[9];
		matrix.getValues(values);

		paint = new Paint();
		// Width = pen size × x-scale; at scale 2 a size 5 pen gets width 10.
		paint.setStrokeWidth(penProp.getSize() * values[0]);
		paint.setColor(penProp.getColor());
		paint.setAlpha(penProp.getAlpha());
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStyle(penProp.getStyle());
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		firstPointPaint = new Paint();
		// Solid fill in the pen colour, with no setAlpha from penProp.
		firstPointPaint.setStrokeWidth(0);
		firstPointPaint.setColor(penProp.getColor());
		firstPointPaint.setDither(true);
		firstPointPaint.setAntiAlias(true);
		firstPointPaint.setStyle(Paint.Style.FILL);
		firstPointPaint.setStrokeJoin(Paint.Join.ROUND);
		firstPointPaint.setStrokeCap(Paint.Cap.ROUND);

	}

	public int getColor() {
		return penProp.getColor();
	}

	public void setAlpha(int alpha) {
		if (this instanceof PressurePen) {
			penProp.setAlpha(alpha);
		}
	}

	/**
	 * @return 画笔的属性
	 */
	public PenProp getPenProp() {
		return penProp;
	}

	@Override
	public Paint getPenFirstPointPaint() {
		return firstPointPaint;
	}

	@Override
	public String toString() {
		return penProp.toString();
	}

}
