/*
 * Stamps a stroke as evenly spaced dabs along the touch path, with each dab's size and alpha
 * interpolated from pressure. The constructor gets a texture path through setFilterBitmapRes,
 * which subclasses override, loads it from the classpath and tints it with the pen colour; with an
 * empty path, dabs are circles. On each touch event PaintTool first extends the path, then
 * drawSegments stamps dabs over the length added since the last call (tracked in travelled), and
 * lastPressure is updated after. redraw rebuilds the path from stored SerPath points and replays
 * the same dab logic.
 */
package com.melretro.wkpaintview.painttools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.melretro.wkpaintview.interfaces.PressurePenInterface;
import com.melretro.wkpaintview.view.PathManager;
import com.melretro.wkpaintview.view.SerPath;
import com.melretro.wkpaintview.view.SerPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * @类说明： 压力笔，根据压力变化绘制笔迹的大小和不透明度
 */
public class PressurePen extends PaintTool implements PressurePenInterface {
	/** bitmap图像的宽高 */
	private float bitmapWidth = 0;
	private float bitmapHeight = 0;

	/** 该画笔所经过的距离 */
	private float travelled = 0f;

	/**
	 * Cached matrix values; getScale reads index 0, refreshed by initMatrixValues, touchMove and
	 * getDrawSize.
	 */
	private float[] matrixValues = new float[9];
	private float[] tempValues = new float[9];

	/** 图片间距 */
	private float spacing = 1.6f;
	/** 不透明度 */
	private int alpha = 255;

	/**
	 * Pressure at the start of the next segment; dabs interpolate from it to the new pressure.
	 */
	private float lastPressure = 0.1f;

	/** bitmap图像资源 */
	private Bitmap bitmap; 
	
	private Paint strokePaint;

	/**
	 * An empty string selects circle dabs in drawSegments and drawFirstPoint.
	 */
	protected String bitmapRes = "";
	
	private int bitmapResId = 0;
	
	PathMeasure pathMeasure;
	
	private Context context;
	
	/** 是否已绘制过线段 */
	private boolean segmentDrawn = false;

	/** 触摸事件次数 */
	private int moveCount = 0;
	
	private float sizeRange;
	
	private int alphaRange;

	public PressurePen(Context context, PenProp penProp) {
		super(penProp);
		this.context = context; 
		
		alpha = penProp.getAlpha();
		
		// Runs after this class's field initialisers but before subclass constructor bodies, so a
		// subclass override sets the texture path in time for loadBitmap.
		setFilterBitmapRes(bitmapRes);
		loadBitmap(bitmapRes);
		// Makes the inherited paint fully transparent; dabs are drawn with strokePaint.
		paint.setAlpha(0); // 初始化Paint不透明度为0
		

		strokePaint = new Paint();
		strokePaint.setAlpha(alpha);
		strokePaint.setColor(penProp.getColor());		
		strokePaint.setDither(true);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
		pathMeasure = new PathMeasure();
		
		initMatrixValues();
		
		// Ranges for linear interpolation: minSize 2 and maxSize 10 give sizeRange 8.
		sizeRange = penProp.getMaxSize() - penProp.getMinSize();
		alphaRange = penProp.getMaxAlpha() - penProp.getMinAlpha();
	}

	public void initMatrixValues() {
		super.getMatrix().getValues(matrixValues);
	}

	@Override
	public String toString() {
		return getPenProp().toString();
	}

	private void loadBitmap(String bitmapRes) {

		if (bitmapRes == null || bitmapRes.equals("")) {
			return;
		}
		// Loads only when no bitmap is held; on a missing resource or failed decode it logs and
		// leaves bitmap null.
		if (bitmap == null) {
			InputStream is=getClass().getResourceAsStream(bitmapRes);
			if (is == null) {
				Log.e("PressurePen", "penRes = " + bitmapRes);
				Log.e("PressurePen",
						"is == null, can not get file asset for pen bitmap res");
				return;
			}

			Bitmap decoded = BitmapFactory.decodeStream(is);
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			if (decoded == null) {
				Log.e("PressurePen",
						"mBitmap == null, can not get file asset for pen bitmap res");
				return;
			}
			// The tinted copy is kept; its size is needed to scale dabs to the pen size.
			this.bitmap = maskBitmap(decoded);
			this.bitmapWidth = this.bitmap.getWidth();
			this.bitmapHeight = this.bitmap.getHeight();
		}

	}

	/**
	 * 通过mask bitmap和画笔设置,返回maskBitmap
	 */
	public Bitmap maskBitmap(Bitmap texture) {
		// 创建临时bitmap,参数:宽高
		Bitmap result = Bitmap.createBitmap(texture.getWidth(),
				texture.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas resultCanvas = new Canvas(result);
 
		Paint maskPaint = new Paint();
		maskPaint.setDither(true);
		maskPaint.setAntiAlias(true);
		maskPaint.setStrokeJoin(Paint.Join.ROUND);
		maskPaint.setStrokeCap(Paint.Cap.ROUND);
		// 改变bitmap颜色
		resultCanvas.drawColor(super.getColor());

		// DST_IN keeps the solid colour already drawn and multiplies it by the texture's alpha,
		// giving the texture's shape in the pen colour.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// 参数bitmap图片资源
		resultCanvas.drawBitmap(texture, 0, 0, maskPaint);
		

		return result;
		
	}

	@Override
	public void touchDown(Canvas canvas, float x, float y, float pressure) {
		super.touchDown(canvas, x, y, pressure);
		// The path was just rewound to one point, so this places no dabs but resets travelled to
		// 0. setLastPressure then records the starting pressure.
		drawSegments(canvas, pressure);
		setLastPressure(pressure);
		moveCount++;
		// Lets touchUp tell whether this stroke stamped any dab.
		segmentDrawn = false;
	}

	@Override
	public void touchMove(Canvas canvas, float x, float y, float pressure) {
		super.touchMove(canvas, x, y, pressure);
		// Refreshes the scale so spacing follows the current zoom.
		super.getMatrix().getValues(matrixValues);
		drawSegments(canvas, pressure);
		// setLastPressure comes after drawSegments: dabs interpolate from the old pressure to the new
		// one, which then becomes the start of the next segment.
		setLastPressure(pressure);
		moveCount++;
	}

	@Override
	public void touchUp(Canvas canvas, float x, float y, float pressure) {
		super.touchUp(canvas, x, y, pressure);
		// If no dab was stamped, as after a tap, one dab is drawn at the last point.
		if (!segmentDrawn) {
			drawFirstPoint(canvas, pressure);
		}
		// Target 0 tapers the remaining dabs, including the final line added by super.touchUp,
		// toward minimum size and alpha.
		drawSegments(canvas, 0);
		if (bitmap != null) {
			bitmap.recycle();
		}
		// Resets so the next stroke measures from the start of its path.
		travelled = 0;
		moveCount = 0;
	}

	private void drawFirstPoint(Canvas canvas, float pressure) {
		if (this.bitmapRes.equals("")) { 
			// Circle radius is drawSize/4, e.g. pen size 8 at scale 1 gives radius 2.
			canvas.drawCircle(super.getLastX(),super.getLastY(),getDrawSize()*0.5f/2.0f, strokePaint);
		} else {

			Matrix matrix = new Matrix();
			matrix.postTranslate(super.getLastX() , super.getLastY());

			// 画笔从左到右比例
			matrix.getValues(tempValues);
			// tempValues[2] and [5] hold the translation, so scaling is about the touch point; the
			// later preTranslate centres the bitmap there.
			matrix.postScale(getDrawSize() / bitmapWidth, getDrawSize()
					/ bitmapHeight, tempValues[2], tempValues[5]);

			matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
			canvas.drawBitmap(bitmap, matrix, strokePaint);
		}
	}

	private float sizeAtPressure(float pressure) {
		// Linear in pressure: minSize 2, range 8, pressure 0.5 gives 6.
		return getPenMinSize() + sizeRange * pressure;
	}

	private int alphaAtPressure(float pressure) {
		// The product is truncated: minAlpha 50, range 200, pressure 0.33 gives 50 + 66 = 116.
		return getPenProp().getMinAlpha() + (int)(alphaRange * pressure);
	}

	private void drawSegments(Canvas canvas, float targetPressure) {
		float curPressure = getLastPressure();

		pathMeasure.setPath(path, false);

		// Dab count for the new length: length 100, travelled 90, scale 1, spacing 3 gives
		// round(3.33) = 3 dabs at 90, 93 and 96.
		int numDraws = Math.round((pathMeasure.getLength() - travelled)/ (getScale() * spacing));
		// Returning here leaves travelled unchanged, so short moves add up until the new length
		// reaches half a spacing.
		if (numDraws == 0) {
			return;
		}

		// Dab i uses curPressure − i × step: from 0.8 toward 0.2 in 3 dabs gives 0.8, 0.6, 0.4;
		// the target becomes the next segment's start.
		float stepPressure = (curPressure - targetPressure) / numDraws;

		Matrix matrix = new Matrix();

		for (int i = 0; i < numDraws; i++) {
			// With both flags the matrix holds the point on the path (tempValues[2], [5]) and the
			// tangent rotation.
			pathMeasure.getMatrix(travelled + spacing * getScale() * i, matrix,
					PathMeasure.POSITION_MATRIX_FLAG
							| PathMeasure.TANGENT_MATRIX_FLAG);

			matrix.getValues(tempValues);
			float segPressure = curPressure - i * stepPressure;
			// E.g. alpha 116 becomes 69 after the 0.6 factor.
			strokePaint.setAlpha((int) (alphaAtPressure(segPressure) * 0.6f));
			 
			if (bitmapRes.equals("")) {
				canvas.drawCircle(tempValues[2], tempValues[5],sizeAtPressure(segPressure) / 2f, strokePaint); 
			} 
			else {
				// Rectangle with its top-left at the path point, width size/2 and height size,
				// using the fixed pen size rather than pressure.
				if (this instanceof MarkPen) { 
					canvas.drawRect(tempValues[2], tempValues[5],
							tempValues[2]+getPenSize()/2f, tempValues[5]+getPenSize(),  strokePaint);

				} else if (this instanceof PencilPen) {
					// Angle is ((int)x × (int)y) % 360: x 10.7, y 20.2 gives 200°. As a
					// pre-rotation after the later centring, it turns the texture about its own
					// centre.
					matrix.preRotate((int) (tempValues[2]) * (int)(tempValues[5])% 360); 
					matrix.postScale(sizeAtPressure(segPressure)/ bitmapWidth,
							sizeAtPressure(segPressure) / bitmapHeight,
							tempValues[2], tempValues[5]);   
					matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2); 
				 
					canvas.drawBitmap(bitmap, matrix, strokePaint);
				} 
				else { 
					// Scales about the dab point so the texture spans sizeAtPressure; a 64-pixel
					// texture at size 8 gets 0.125.
					matrix.postScale(sizeAtPressure(segPressure)/ bitmapWidth,
							sizeAtPressure(segPressure) / bitmapHeight,
							tempValues[2], tempValues[5]);  
					matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
					canvas.drawBitmap(bitmap, matrix, strokePaint);
 
				}
			}
				segmentDrawn = true;
		}
		
		// The next call starts from the full length, so the remainder after the last dab is not
		// carried over.
		travelled = pathMeasure.getLength();
	}

	/**
	 * 根据传过来的矩阵参数,在画布内绘制触摸点
	 * 
	 * @param serPath
	 *            点的坐标
	 * @param matrix
	 *            变换矩阵
	 */
	protected void drawStroke(Canvas canvas, SerPath serPath, Matrix matrix) {
		// Reuses and clears the live path, replacing its contents with the rebuilt stroke.
		Path myPath = this.path;
		myPath.reset();

		// The transform is applied to a copy; serPath itself is not passed to applyMatrix.
		ArrayList<SerPoint> points = new ArrayList<SerPoint>();
		for (int i = 0; i < serPath.points.size(); i++) {
			SerPoint p = new SerPoint(serPath.points.get(i).x,
					serPath.points.get(i).y, serPath.points.get(i).pressure);

			points.add(p);
		}
		SerPath transformedPath = new SerPath(points);

		// 矩阵重新排列映射
		PathManager.applyMatrix(transformedPath, matrix);

		// 触摸点的个数
		int size = transformedPath.points.size();

		// 绘制开始点
		SerPoint point = transformedPath.points.get(0);
		myPath.moveTo(point.x, point.y);
		this.setLastPressure(point.getPressure());

		// For two points, the second becomes lastX/lastY before drawFirstPoint, which reads them,
		// and one dab is drawn there.
		if (size <= 2) {
			point = transformedPath.points.get(1);
			myPath.moveTo(point.x, point.y);
			super.setLastX(point.x);
			super.setLastY(point.y);
			drawFirstPoint(canvas, 1);
			return;
		}

		float prevX = point.x;
		float prevY = point.y;

		// 绘制中间过度点
		for (int i = 1; i < size - 1; i++) {
			point = transformedPath.points.get(i);
			float x = point.x;
			float y = point.y;
			// Same midpoint smoothing as PaintTool.touchMove; drawSegments after each point
			// reproduces the live dab sequence.
			myPath.quadTo(prevX, prevY, (x + prevX) / 2, (y + prevY) / 2);
			prevX = x;
			prevY = y;

			float pressure = transformedPath.points.get(i).getPressure();
			drawSegments(canvas, pressure);
			this.setLastPressure(pressure);
		}

		// 绘制最后一个点
		SerPoint lastPoint = transformedPath.points.get(size - 1);
		// Matches the straight line PaintTool.touchUp adds, then dabs toward the last point's
		// pressure.
		myPath.lineTo(lastPoint.x, lastPoint.y);
		// 绘制该点
		drawSegments(canvas, lastPoint.getPressure());
	}

	public float getLastPressure() {
		return lastPressure;
	}

	public void setLastPressure(float lastPressure) {
		this.lastPressure = lastPressure;
	}

	@Override
	public void redraw(Canvas canvas, SerPath serPath, Matrix matrix) {
		super.draw(canvas);
		// Reset so dabs start from the beginning of the rebuilt path.
		travelled = 0;
		drawStroke(canvas, serPath, matrix);
	}

	/** 按矩阵缩放后的画笔大小 */
	private float getDrawSize() {
		// Refreshes the cached scale before using it.
		super.getMatrix().getValues(matrixValues);
		return getPenSize() * getScale();
	}

	private float getScale() {
		return matrixValues[0];
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	@Override
	public void setAlpha(int alpha) {
		// −1 leaves the alpha unchanged.
		if(alpha==-1) return;
		this.alpha = alpha; 
		strokePaint.setAlpha(alpha);
		
	}

	@Override
	public void setFilterBitmapRes(int resId) {
		this.bitmapResId = resId;
	}

	@Override
	public void setFilterBitmapRes(String bitmapRes) {
		// Stores a new String built from the argument.
		this.bitmapRes = new String(bitmapRes);
	}
}
