/*
 * Keeps the stroke records (SerPath) of a paint view and two undo systems: a stack of bitmap
 * snapshots and a path list with a redo list. Strokes are built by beginPath, addPoint and
 * endPath, and endPath maps their points from view coordinates back to canvas coordinates through
 * the inverse of the view matrix. The version field of each SerPath doubles as a marker. Values 4,
 * 8, 16 and 32 pick the paths that applyDelete, applyMove, applyRotate and applyScale act on, and
 * each of these resets the paths it handles to 2. Value 128 picks the paths that applySelect
 * resets to 1 and that serialize writes. attachView must run before pushStack, rebuildTools or any
 * apply method, since they call the view.
 */
package com.melretro.wkpaintview.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.Log;

import com.melretro.wkpaintview.io.PathFileWriter;
import com.melretro.wkpaintview.interfaces.Shapable;
import com.melretro.wkpaintview.interfaces.ToolInterface;
import com.melretro.wkpaintview.painttools.PenProp;
import com.melretro.wkpaintview.util.BitmapUtils;
import com.melretro.wkpaintview.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PathManager {
	private static boolean debug = false;

	private SerPath currentPath;// 当前的path
	protected FileHeader header = new FileHeader();
	protected CanvasSize canvasSize = new CanvasSize();
	/**
	 * Drawn strokes in canvas coordinates; undoPath moves the last one into redoPaths.
	 */
	private ArrayList<SerPath> paths = new ArrayList<SerPath>();

	int version = 1;

	private WkPaintView view = null;
	/**
	 * Caps the bitmap stack at 10 snapshots and path undos at 10 steps.
	 */
	private int maxHistory = 10;//undo history size
	/**
	 * Path undos since the last reset; redoPath lowers it again, and the apply methods set it back
	 * to 0.
	 */
	private int undoCount = 0;

	protected ArrayList<SerPath> redoPaths = new ArrayList<SerPath>();

	protected void attachView(WkPaintView v) {
		view = v;
		this.canvasSize.setWidth(v.getWidth());
		this.canvasSize.setHeight(v.getHeight());
	}

	protected ArrayList<Bitmap> redoBitmaps = new ArrayList<Bitmap>();
	/**
	 * The top entry is always the current picture, which is why canUndoBitmap needs more than one
	 * entry.
	 */
	protected ArrayList<Bitmap> undoBitmaps = new ArrayList<Bitmap>();

	/**
	 * Shared by addPath and beginPath, so ids keep rising across both routes.
	 */
	private int nextPathId = 0;

	/**
	 * Assigns a fresh id only when the index is -1 and keeps an existing one; returns the new
	 * size, e.g. 3 after adding to two paths.
	 */
	protected int addPath(SerPath path) {
		if (-1 == path.getIndex()) {
			path.setIndex(nextPathId++); 

		}
		paths.add(path);
		return paths.size();
	}

	protected SerPath getCurrentPath() {
		return currentPath;
	}

	public ArrayList<SerPath> getPaths() {
		return paths;
	}

	public int getCanvasWidth() {
		return this.canvasSize.getWidth();
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasSize.setWidth(canvasWidth);
	}

	public int getCanvasHeight() {
		return this.canvasSize.getHeight();
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasSize.setHeight(canvasHeight);
	}

	/**
	 * Sum of the path hashes, so it ignores order and wraps on int overflow.
	 */
	public int hashCode() {
		int sum = 0;
		for (SerPath p : paths) {
			sum += p.hashCode(); 

		}
		return sum;
	}

	public int getPathCount() {
		return paths.size();
	}

	/**
	 * Version 2 marks a plain, unmarked stroke; the first point is stored untransformed until
	 * endPath.
	 */
	protected void beginPath(SerPoint p, PenProp prop) {
		currentPath = new SerPath();
		currentPath.index = (nextPathId++);
		currentPath.version = 2;
		currentPath.points.add(p);
		currentPath.setPen(prop);
	}

	/**
	 * add point
	 * @param p: SerPoint
	 */
	protected void addPoint(SerPoint p) {
		// Needs beginPath first; otherwise currentPath is null and this throws.
		currentPath.points.add(p);
	}

	protected void endPath(SerPoint point, ToolInterface tool, Matrix m) {
		currentPath.tool = tool;
		try {
			// Clones the end point so the caller can reuse its object; if cloning fails, only a
			// trace is printed and the path is still stored without that point.
			currentPath.points.add((SerPoint) point.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// After this, stored points no longer depend on the current zoom or pan.
		transformPath(currentPath, m);
		paths.add(currentPath);
	}

	/**
	 * clear history
	 */
	public void clearHistory() {
		redoPaths.clear();
		undoBitmaps.clear();
		redoBitmaps.clear();
		undoCount = 0;
	}

	/**
	 * When an 11th snapshot arrives, the oldest is dropped; any new snapshot also empties the redo
	 * stack.
	 */
	public int pushStack() {
		undoBitmaps.add(view.saveBitmap());//undo bitmap

		if (undoBitmaps.size() > maxHistory) {
			undoBitmaps.remove(0);
		}
		redoBitmaps.clear();
		LogUtils.logVerbose("PathInfo",
				"pushStack size = " + undoBitmaps.size());
		return undoBitmaps.size();
	}

	/**
	 *  undo bitmap
	 */
	public Bitmap undoBitmap() {
		// With the stack [A, B, C], C moves to redo and a copy of B is returned; copying keeps
		// later drawing from altering the stored snapshot.
		if (this.canUndoBitmap()) {//undo
			Bitmap bitmap = undoBitmaps.remove(undoBitmaps.size() - 1);//undo bitmap list
			redoBitmaps.add(bitmap);//redo bitmap list
			return BitmapUtils.copyBitmap(undoBitmaps.get(undoBitmaps.size() - 1));//return recent bitmap
		}
		return null;
	}

	/**
	 * redo bitmap
	 */
	public Bitmap redoBitmap() {
		// Returns a copy of the restored snapshot itself, which is now the top of the undo stack
		// again.
		if (canRedoBitmap()) {
			Bitmap bitmap = redoBitmaps.remove(redoBitmaps.size() - 1);//redo bitmap list
			undoBitmaps.add(bitmap);//undo bitmap list
			return BitmapUtils.copyBitmap(bitmap);
		}
		return null;
	}
	
	protected boolean canUndoBitmap(){
		return undoBitmaps.size() > 1;
	}
	
	protected boolean canRedoBitmap(){
		return redoBitmaps.size()>0;
	}
	
	   /**
	    * Blocked after 10 undos until resetUndoCount runs, even if more paths remain.
	    */
	   protected void undoPath(){
		   if(canUndo()){
			   SerPath lastpath  = paths.get(paths.size()-1);
    		   redoPaths.add(lastpath);
    		   paths.remove(paths.size()-1);
    		   undoCount++;
    	   }
	   }
	   
	   protected void redoPath(){
		   if(canRedo()){
			   SerPath path = redoPaths.get(redoPaths.size()-1);
			   paths.add(path);
			   redoPaths.remove(redoPaths.size()-1);
			   undoCount--;
		   }
	   }
	   
	   protected boolean canUndo(){
		   return paths.size()>0 && undoCount<maxHistory;
	   }
	   protected boolean canRedo(){
		   return redoPaths.size()>0;
	   }
	   
	   protected void resetUndoCount(){
		   undoCount = 0;
    	   
	   }
	   
	   protected void clearRedoPaths(){
		   redoPaths.clear();
	   }
	   
	   
	   public String toString(){
		   return "canUndo" + canUndo();
	   }

	/**
	 * For CURV, each inner point becomes a quadratic whose control point is the previous point and
	 * whose end is the midpoint between them. For example, (0,0), (10,0), (20,10) gives
	 * moveTo(0,0), quadTo(0,0,5,0), lineTo(20,10). Fewer than three points give an empty path.
	 * LINE joins the first and last points and needs at least one point. Any other shape returns
	 * an empty Path.
	 */
	protected Path buildPath(SerPath sp) {
		Path result = new Path();
		if (WkPaintView.PEN_SHAPE.CURV == sp.getShape()) {
			Path path = new Path();

			int pointCount = sp.points.size();

			if (pointCount < 3) {
				return path;
			}
			SerPoint firstp = sp.points.get(0);
			path.moveTo(firstp.x, firstp.y);
			float preX = firstp.x;
			float preY = firstp.y;
			int j = 1;

			while (j < pointCount - 1) {
				SerPoint point = sp.points.get(j);

				float cX = point.x;
				float cY = point.y;

				path.quadTo(
						preX, 
						preY, 
						(cX + preX) / 2.0f, 
						(cY + preY) / 2.0f
				);

				preX = point.x;
				preY = point.y;
				j++;
			}

			SerPoint lastp = sp.points.get(pointCount - 1);
			path.lineTo(lastp.x, lastp.y);

			result = path;
		} else if (WkPaintView.PEN_SHAPE.LINE == sp.getShape()) {
			Log.i("PathInfo", "WkPaintView.PEN_SHAPE.LINE == sp.getPenShape()");
			SerPoint firstp = sp.points.get(0);
			SerPoint lastp = sp.points.get(sp.points.size() - 1);
			Path path = new Path();
			path.moveTo(firstp.x, firstp.y);
			path.lineTo(lastp.x, lastp.y);
			result = path;
		}

		return result;
	}

	/**
	 * Recreates each path's tool from its pen; every tool is cast to Shapable, and non-curve
	 * strokes keep only their first and last points.
	 */
	protected void rebuildTools() {
		long startTime = System.currentTimeMillis();

		if (debug) {
			Log.i("PathInfo", "mSerPaths.size() = " + this.paths.size());
		}
		for (SerPath sp : paths) {
			ToolInterface tool = view.createNewPen(sp.getPen());// create pen
			// according to the pen
			// prop

			if (WkPaintView.PEN_SHAPE.CURV == sp.getPen().getShape()) {
				((Shapable) tool).setPath(buildPath(sp));

			} else {
				float firstX = sp.points.get(0).x;
				float firstY = sp.points.get(0).y;

				float lastX = sp.points.get(sp.points.size() - 1).x;
				float lastY = sp.points.get(sp.points.size() - 1).y;
				((Shapable) tool).setFirstLastPoint(firstX, firstY, lastX, lastY);
			}
			sp.tool = tool;
		}

		if (debug) {
			Log.i("PathInfo", "transfer time = "
					+ (System.currentTimeMillis() - startTime));
		}

	}

	/**
	 * Replaces the list rather than filtering it in place, so a list obtained earlier through
	 * getPaths still holds the deleted paths.
	 */
	protected synchronized void applyDelete() {
		ArrayList<SerPath> valids = new ArrayList<SerPath>();
		for (SerPath sp : paths) {
			if (sp.version != 4) {
				sp.version = 2;
				valids.add(sp);

			}
		}
		this.paths = valids;
		canvasSize.state = 4;
		if (debug) {
			Log.i("PathInfo", "updateDelete");
		}
		this.resetUndoCount();
		this.clearRedoPaths();
	}

	protected synchronized void applySelect() {
		for (SerPath sp : paths) {
			if ((128 == sp.version)) {
				sp.version = 1;
			}
		}
		if (debug) {
			Log.i("PathInfo", "updateSelect");
		}
		this.resetUndoCount();
		this.clearRedoPaths();
	}

	/**
	 * The offset is divided by the view scale to get canvas units, e.g. 50 px at scale 2 moves the
	 * points by 25. The tool's path is offset by the raw originX and originY.
	 */
	protected void applyMove(float originX, float originY) {
		float[] mat = new float[9];
		this.view.getViewMatrixValues(mat);
		float scale = mat[0];
		float tx = originX / scale;
		float ty = originY / scale;
		for (SerPath sp : this.paths) {
			if (sp.version == 8) {
				sp.version = 2;
				if ((0.0F != tx) || (0.0F != ty)) {
					for (SerPoint p : sp.points) {
						p.x += tx;
						p.y += ty;
					}
					((Shapable) sp.tool).getPath().offset(originX, originY);
				}
			}
		}
		
		this.resetUndoCount();
	    this.clearRedoPaths();
		if (debug) {
			Log.i("PathInfo", "updateMove");
		}
	}

	/**
	 * Each point is mapped to view space, rotated about (px, py), and mapped back. With an
	 * identity matrix and degrees 90, angle becomes -90, and (10,0) about (0,0) moves to (0,10).
	 */
	protected void applyRotate(float px, float py, double degrees) {
		double angle = -degrees;

		float[] mat = new float[9];
		this.view.getViewMatrixValues(mat);

		float cTX = mat[2];
		float cTY = mat[5];
		float cScale = mat[0];

		for (SerPath sp : this.paths) {
			if (sp.version == 16) {
				sp.version = 2;
				if (0.0D != angle) { 

					for (SerPoint p : sp.points) {
						transformPoint(p, cTX, cTY, cScale);

						float x = p.x;
						float y = p.y;
						double newAngle = (float) Math.toRadians(angle);
						p.x = ((float) ((x - px) * Math.cos(newAngle) + (y - py)
								* Math.sin(newAngle) + px));
						p.y = ((float) (-(x - px) * Math.sin(newAngle) + (y - py)
								* Math.cos(newAngle) + py));

						inverseTransformPoint(p, cTX, cTY, cScale);
					}
					((Shapable) sp.tool).setPath(buildPath(sp));
				}
			}
		}
		
		this.resetUndoCount();
	    this.clearRedoPaths();
		if (debug) {
			Log.i("PathInfo", "updateRoate");
		}
	}

	/**
	 * With an identity matrix, centre (0,0) and scale 2, the point (5,3) becomes (10,6); only when
	 * both factors are 0 is the point loop skipped.
	 */
	protected void applyScale(float centerX, float centerY, float scaleX, float scaleY) {
		float[] mat = new float[9];
		this.view.getViewMatrixValues(mat);

		float cTX = mat[2];
		float cTY = mat[5];
		float cScale = mat[0];

		for (SerPath sp : this.paths) {
			if (sp.version == 32) {
				sp.version = 2;
				if ((0.0F != scaleX) || (0.0F != scaleY)) {
					for (SerPoint p : sp.points) {
						transformPoint(p, cTX, cTY, cScale);
						float x = p.x;
						float y = p.y;
						p.x = ((x - centerX) * scaleX + centerX);
						p.y = ((y - centerY) * scaleY + centerY);
						inverseTransformPoint(p, cTX, cTY, cScale);
					}

					((Shapable) sp.tool).setPath(buildPath(sp));
				}
			}

		}
		
		this.resetUndoCount();
	    this.clearRedoPaths();
		if (debug) {
			Log.i("PathInfo", "updateScale");
		}
	}

	// ****************************************************//
	// ****************************************************//

	protected static void inverseTransformPoint(SerPoint p, float tx, float ty,
			float scaleRatio) {
		float x = p.x;
		float y = p.y;
		p.x = x / scaleRatio - tx / scaleRatio;
		p.y = y / scaleRatio - ty / scaleRatio;

	}

	protected static void transformPoint(SerPoint p, float tx, float ty,
			float scaleRatio) {
		float x = p.x;
		float y = p.y;
		p.x = x * scaleRatio + tx;
		p.y = y * scaleRatio + ty;

	};

	/**
	 * Reads only the X scale and the two translations, ignoring any skew or separate Y scale; an
	 * identity-like matrix returns early.
	 */
	private void transformPath(SerPath serPath, Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		float tx = values[2];
		float ty = values[5];
		float scaleRatio = values[0];

		if ((1.0F == scaleRatio) && (0.0F == tx) && (0.0F == ty))
			return;

		for (int i = 0; i < serPath.points.size(); i++) {
			SerPoint p = serPath.points.get(i);
			inverseTransformPoint(p, tx, ty, scaleRatio);
		}
	}

	public static void applyMatrix(SerPath serPath, Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		float tx = values[2];
		float ty = values[5];
		float scaleRatio = values[0];

		if ((1.0F == scaleRatio) && (0.0F == tx) && (0.0F == ty))
			return;

		for (int i = 0; i < serPath.points.size(); i++) {
			SerPoint p = serPath.points.get(i);
			transformPoint(p, tx, ty, scaleRatio);
		}
	}

	/**
	 * reset path list
	 */
	public void reset() {
		// Leaves nextPathId, canvasSize and currentPath unchanged.
		this.paths = new ArrayList<SerPath>();
		redoPaths.clear();
		undoBitmaps.clear();
		redoBitmaps.clear();
		undoCount = 0;
	}

	/**
	 * With zero arguments each apply call skips its geometry, so it only returns marked paths to 2
	 * and clears undo and redo state; it does nothing while no view is attached.
	 */
	protected void applyPendingTransform() {

		if (view != null){
			switch (view.mStateMachine) {
			case WkPaintView.STATE_MOVE:{
				this.applyMove(0, 0);
				break;
			}
			case WkPaintView.STATE_ROTATE:{
				this.applyRotate(0f,0f,0);	
				break;
			}
			case WkPaintView.STATE_SCALE:{
				this.applyScale(0f,0f,0.0f, 0.0f);
				break;
			}
			}
		}
		
	}
	
	/**
	 *  save the path info to the file 
	 *
	 */
	public void saveToFile(String file) {
		 PathFileWriter writer = new PathFileWriter();
		 writer.write(file, this);
	}

	/**
	 * serialize the selected paths, shifted by (dx, dy)
	 * @param dx
	 * @param dy
	 */
	public byte[] serialize(float dx, float dy) {

		ArrayList<SerPath> valids = new ArrayList<SerPath>();

		for (SerPath sp : this.paths) {
			if (sp.version == 128) {
				try {
					valids.add((SerPath) sp.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}

			} 
		}

		int pathCount = valids.size();

		// Runs after the selection is collected and only touches versions 8, 16 and 32, so it does
		// not change which paths are written.
		applyPendingTransform();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		FileHeader.currentVersion = FileHeader.VERSION;
		// The header's sequence and the size block both carry the number of selected paths.
		this.header.sequence = pathCount;
		this.header.writeHeader(dos);
		canvasSize.write(dos, pathCount, 1);

		for (int i = 0; i < pathCount; i++) {

			// Shifts the points written out by (dx, dy), e.g. (120,80) with dx 100 and dy 50 is
			// written as (20,30).
			for (int j = 0; j < valids.get(i).points.size(); j++) {
				valids.get(i).points.get(j).x -= dx;
				valids.get(i).points.get(j).y -= dy;
			}

			// A write failure is only logged, and the bytes written so far are still returned.
			try {
				valids.get(i).writeTo(dos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bos.toByteArray();
	}
}
