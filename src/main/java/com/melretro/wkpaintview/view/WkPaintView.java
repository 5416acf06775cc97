/*
 * Implements a drawing surface on an Android View. Touch samples from stylus, finger or mouse go
 * through a pen tool built from the current PenProp and are drawn into an off-screen ARGB bitmap,
 * which onDraw copies to the screen; each stroke is also recorded as a SerPath in a PathManager
 * for undo, redo, erase, selection, serialization and saving. onTouchEvent first filters events by
 * tool type and pen mode, then routes them by mStateMachine: in the draw state to touchEventStylus
 * or touchEventEraser, and in the move, rotate and scale states to a view layer built over the
 * rectangle chosen earlier by rectSelect. Paths carry an integer tag in their version field that
 * marks them as drawn, deleted or selected, and the redraw methods rebuild the bitmap from the
 * stored paths according to those tags. Pan and zoom come through setViewMatrix, which does cheap
 * throttled redraws while a MatrixWatcher thread posts to a Handler once the matrix stops
 * changing, and that triggers a full redraw.
 */
package com.melretro.wkpaintview.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melretro.wkpaintview.interfaces.PaintViewHolder;
import com.melretro.wkpaintview.interfaces.Shapable;
import com.melretro.wkpaintview.interfaces.ShapesInterface;
import com.melretro.wkpaintview.interfaces.ToolInterface;
import com.melretro.wkpaintview.painttools.BitmapPen;
import com.melretro.wkpaintview.painttools.BlurPen;
import com.melretro.wkpaintview.painttools.BubblePen;
import com.melretro.wkpaintview.painttools.EmbossPen;
import com.melretro.wkpaintview.painttools.EraserTool;
import com.melretro.wkpaintview.painttools.HighlighterPen;
import com.melretro.wkpaintview.painttools.HighlighterTool;
import com.melretro.wkpaintview.painttools.MarkPen;
import com.melretro.wkpaintview.painttools.PaintTool;
import com.melretro.wkpaintview.painttools.PenProp;
import com.melretro.wkpaintview.painttools.PencilPen;
import com.melretro.wkpaintview.painttools.PlainPenTool;
import com.melretro.wkpaintview.painttools.PressurePen;
import com.melretro.wkpaintview.painttools.SquareCapPen;
import com.melretro.wkpaintview.shape.BaseShape;
import com.melretro.wkpaintview.shape.CircleShape;
import com.melretro.wkpaintview.shape.CurveShape;
import com.melretro.wkpaintview.shape.LineShape;
import com.melretro.wkpaintview.shape.OvalShape;
import com.melretro.wkpaintview.shape.RectangleShape;
import com.melretro.wkpaintview.shape.SquareShape;
import com.melretro.wkpaintview.util.BitmapUtils;
import com.melretro.wkpaintview.util.LogUtils;

import java.util.ArrayList;

/**
 * Component for drawing.
 */
public class WkPaintView extends View {
    /**
     * Static, so it is shared by every instance; it gates the Log.i traces below, and setDebug
     * switches them for all views at once.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "WkPaintview";

    private static final int ERASER_SIZE_PLUS = 5;
    /**
     * Finger samples ignore the event's own pressure and use this fixed value instead, for
     * historical and current points alike.
     */
    private static final float DEFAUT_FINGER_PRESSURE = 0.60f;

    public static final String Version = "V1.6.4_2018_02_06";

    /**
     * Action codes for both rectSelect overloads and rectSelectBitmap. MOVE, STRETCH and ROTATE
     * switch the view into STATE_MOVE, STATE_SCALE or STATE_ROTATE so that later touches drive a
     * view layer, while DELETE and SELECT act immediately.
     */
    public static final int RECT_SELECT_ACTION_DELETE = 0;
    public static final int RECT_SELECT_ACTION_MOVE = 1;
    public static final int RECT_SELECT_ACTION_ROTATE = 2;
    public static final int RECT_SELECT_ACTION_STRETCH = 3;
    public static final int RECT_SELECT_ACTION_SELECT = 4;

    public static void setDebug(boolean mDebug) {
        WkPaintView.DEBUG = mDebug;
    }

    /**
     * The hash comes from the path manager rather than from the view's identity, so it follows
     * whatever PathManager.hashCode computes over the stored strokes.
     */
    @Override
    public int hashCode() {
        return mPathInfo.hashCode();
    }

    /**
     * mCurveEndX/Y hold the midpoint of the last two samples, which is where the smoothed curve
     * currently ends; mX/mY hold the last raw sample. calRefreshRect reads and advances both pairs
     * on every curve move.
     */
    private float mCurveEndX;
    private float mCurveEndY;
    private float mX;
    private float mY;
    /**
     * Created by statemachineTouchDown when a press lands inside the selection rectangle and
     * dropped on touch up; while it is set, onDraw shows it instead of the dashed outline.
     */
    private ViewLayer mViewLayer;
    /**
     * Draws into mBitmap and is replaced whenever the bitmap is recreated or swapped, so each tool
     * call below passes the current field instead of relying on a stored canvas.
     */
    protected Canvas mCanvas = null;
    private ToolInterface mCurrentPainter = null;
    /**
     * Holds every committed stroke; onDraw blits it at 0,0, and the redraw methods erase it and
     * paint the stored paths back in.
     */
    private Bitmap mBitmap = null;
    private Bitmap mFirstDrawBitmap = null;
    private Canvas mFirstDrawCanvas = null;

    /**
     * Copy of the last image given to loadBitmap. redrawAllPaths paints it under the strokes
     * through the view matrix, so it pans and zooms with them.
     */
    protected Bitmap mOrgBitMap = null;
    /**
     * Size from the last onSizeChanged, zero before layout. clearCanvas and clearAll rebuild the
     * bitmap at this size, and the view layers use it as their bounds.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mBackGroundColor = Color.WHITE;
    private Paint mBitmapPaint = null;
    /**
     * Settings for the next stroke. The setters edit this object, and createNewPen clones it at
     * each touch down, so a change takes effect on the following stroke.
     */
    private PenProp mCurPenProp = new PenProp();
    private int DEFAULT_ALPHA = -1;
    /**
     * Diameter in pixels of the stroke eraser's hit area; deletePaths halves it with integer
     * division, so 25 gives 12.
     */
    private int mEraserSize = 25;
    private ShapesInterface mCurrentShape = null;

    private boolean mSmoothFlag = true;
    private final Rect mInvalidRect = new Rect();
    /**
     * Padding added around dirty rectangles. The size setters keep it at the integer pen size plus
     * one, at least 1; a pen size of 3 gives 4.
     */
    private int mInvalidateExtraBorder = 10;
    private PathManager mPathInfo = new PathManager();
    /**
     * Set when an eraser move deleted at least one path, so that touch up rebuilds the bitmap once
     * for the whole gesture instead of once per move.
     */
    private boolean bHasErased = false;
    private Paint mSelectPaint;
    /**
     * Indices of paths deleted during the current eraser gesture or rectangle delete. They are
     * filled only when a delete callback is set, then handed to onVastLineDeleteEnd and cleared.
     */
    private ArrayList<Integer> mIdsToBeDeletedArrayList = new ArrayList<Integer>();
    /**
     * Values for mStateMachine. DRAW sends touches to the pens; MOVE, ROTATE and SCALE drive the
     * selection layer; MATRIX blocks touches and rectangle selection while the view matrix is
     * changing.
     */
    protected static final int STATE_DRAW = 0;
    protected static final int STATE_ERASE = 1;
    protected static final int STATE_SELECT = 2;
    protected static final int STATE_MOVE = 3;
    protected static final int STATE_ROTATE = 4;
    protected static final int STATE_SCALE = 5;
    protected static final int STATE_LOCK = 6;
    protected static final int STATE_MATRIX = 7;

    /**
     * Saved by onMatrixChangeStart and restored by onMatrixChangeFinished, so a pan or zoom during
     * a selection returns to that selection state.
     */
    protected int mPreStateMachine = STATE_DRAW;
    protected int mStateMachine = STATE_DRAW;
    /**
     * When true, onTouchEvent returns false and rectangle selection does nothing; addSerPath sets
     * it while it adds a path and restores the old value afterwards.
     */
    private boolean bLockCanvas = false;
    /**
     * True once a press has landed inside gRectSelect; it decides whether move and up events drive
     * the view layer.
     */
    private boolean bInRectSelect = false;
    /**
     * Last selection rectangle in view coordinates; inRectSelect hit-tests it, and drawSelectLayer
     * outlines it when no view layer exists.
     */
    Rect gRectSelect = new Rect();
    /**
     * Tools outlined by the last rectSelect; statemachineTouchDown hands them to the new view
     * layer.
     */
    ArrayList<ToolInterface> gPenToolsToEdit = null;
    /**
     * Volatile because the MatrixWatcher thread reads it and clears it while the UI thread sets
     * it.
     */
    private volatile boolean mIsMatrixChange = false;
    /**
     * mMatricChangeTime is the end time of the last throttled redraw, and 0 means no matrix change
     * is in progress. mMatrixDrawTime holds a start timestamp during a redraw and that redraw's
     * duration afterwards.
     */
    private long mMatricChangeTime = 0;
    private long mMatrixDrawTime = 0;
    /**
     * Frame budget for throttled matrix redraws: a redraw is skipped if less than this budget
     * minus the last redraw's duration has passed.
     */
    private long mMatrixChangePerFrameTime = 33; // 30 call per second or 33 ms
    /**
     * False only between a pen down and its up; onDraw overlays the live stroke only while it is
     * false, and the up handler uses it to finish a stroke only once.
     */
    public boolean isTouchUp = true;

    private int mFirstDraw = 0;
    private Context mContext = null;
    private float mPrevPressure = 1;
    private boolean bPressurePenFlag = true;
    /**
     * When true, stylus, finger and mouse input in the draw state erases whole strokes instead of
     * drawing.
     */
    private boolean bEraserMode = false;
    /**
     * One of the PEN_MODE values, compared in onTouchEvent directly against MotionEvent tool
     * types.
     */
    private int mPenMode = PEN_MODE.ALL;

    public boolean isSpeedOptimize() {
        return bSpeedOptimize;
    }

    public void setSpeedOptimize(boolean bSpeedOptimize) {
        this.bSpeedOptimize = bSpeedOptimize;
    }

    public boolean isPressureOptimize() {
        return bPressureOptimize;
    }

    public void setPressureOptimize(boolean bPressureOptimize) {
        this.bPressureOptimize = bPressureOptimize;
    }

    /**
     * bSpeedOptimize thins the stroke with pointer speed, and bPressureOptimize smooths pressure
     * with an exponential filter; touchEventStylus applies both.
     */
    private boolean bSpeedOptimize = false;
    private boolean bPressureOptimize = false;
    private PaintViewHolder.Callback mCallback = null;
    private PaintViewHolder.OnTouchCallback mOntouchCallback = null;
    private PaintViewHolder.OnDeleteCallback mOndeleteCallback = null;
    private PaintViewHolder.OnSelectCallback mOnSelectCallback = null;

    /**
     * Set by the first createCanvasBitmap with a nonzero size. onSizeChanged creates the bitmap
     * only while it is false, and setPathInfo does nothing until it is true.
     */
    boolean mSurfaceCreated = false;
    boolean bZoomFlag = false;
    /**
     * Previous eraser sample; each eraser move tests the segment from here to the new point, then
     * moves this point forward.
     */
    private PointF mEraserStartPoint = new PointF(0.0F, 0.0F);

    public void lockCanvas(boolean bLockCanvas) {
        this.bLockCanvas = bLockCanvas;
    }

    public boolean isLockCanvas() {
        return this.bLockCanvas;
    }

    public void setEraserMode(boolean mEraserMode) {
        this.bEraserMode = mEraserMode;
    }

    public boolean getEraserMode() {
        return this.bEraserMode;
    }

    public int getPenMode() {
        return mPenMode;
    }

    /**
     * Values other than the four PEN_MODE constants are ignored and the old mode is kept.
     */
    public void setPenMode(int mPenMode) {
        if ((PEN_MODE.STYLUS == mPenMode) ||
                (PEN_MODE.FINGER == mPenMode) ||
                (PEN_MODE.MOUSE == mPenMode) ||
                (PEN_MODE.ALL == mPenMode)) {
            this.mPenMode = mPenMode;
        }
    }

    /**
     * Each constructor stores the context, which the pressure pens need, and then runs init.
     */
    public WkPaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public WkPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WkPaintView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Builds the default pen before the matrix is installed; setShape reads getViewMatrix, which
     * at this point is the field's initial identity matrix. mEraserPaint is declared below, but
     * field initializers run before the constructor body, so it already exists here.
     */
    private void init() {
        setWillNotDraw(false);
        //Canvas
        mCanvas = new Canvas();
        //Bitmap Paint
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        // set mInvalidateExtraBorder to  the max possiable of pen size
        mInvalidateExtraBorder = Math.max(1, ((int) getPenSize())+1);
        // Gives mCurrentPainter a tool before any touch, since onDraw and the touch handlers
        // dereference it.
        createNewPen(mCurPenProp);
        mPathInfo.attachView(this);
        updateMatrixInfo(new Matrix());

        {
            // Red dashed 3-pixel outline (10 on, 10 off) that drawSelectLayer uses for the
            // selection rectangle when no view layer exists.
            mSelectPaint = new Paint();
            mSelectPaint.setStyle(Paint.Style.STROKE);
            mSelectPaint.setStrokeWidth(3);
            mSelectPaint.setColor(Color.RED);
            PathEffect effects = new DashPathEffect(new float[]{10, 10}, 1);
            mSelectPaint.setPathEffect(effects);
        }
        // Outline for the eraser-pen cursor circle drawn in onDraw; its color is the pen color at
        // construction time and does not follow later setPenColor calls.
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setColor(getPenColor());
        mEraserPaint.setDither(true);
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setStrokeWidth(2);

    }
    Paint mEraserPaint = new Paint();

    /**
     * Leaves a red outline around a stroke on the bitmap. It first draws the stroke in red 5
     * pixels wider, then draws it again at its own width with DST_OUT, which cuts the interior
     * away; width 3 gives a stroke of 8 with a hole of 3, leaving 2.5 pixels of red on each side.
     * The saved copy then replaces the modified paint. gPenToolsToEdit must already be a list.
     */
    private void highLight(ToolInterface painter_) {
        Shapable paintReal = (Shapable) painter_;
        Paint paint = paintReal.getPaint();
        Paint pPaintOrg = new Paint(paint);
        paint.setColor(Color.RED);
        float size = paint.getStrokeWidth();
        paint.setStrokeWidth(size + 5);

        redrawPath(painter_);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setStrokeWidth(size);
        redrawPath(painter_);

        // Restores the paint from the copy taken before the color, width and transfer mode
        // changes, so later redraws use the stroke's real look.
        paintReal.setPaint(pPaintOrg);
        gPenToolsToEdit.add(painter_);
    }

    /**
     * Samples the path every pen-size pixels and reports whether a square of about pen size around
     * any sample overlaps the rectangle. For a path of length 10 and pen size 3, it samples at 0,
     * 3, 6 and 9 with squares 2 pixels wide. A zero-length path yields no samples and returns
     * false.
     */
    private boolean judgePathIntersect(Path path, Rect grectselect) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        //coordinate of the point
        float[] coords = new float[9];
        Matrix matrix;
        // The product and quotient cancel, so the step equals the pen size.
        float segLen = getPenSize() * 2f / 2.f;//segament length
        float pathLength = pathMeasure.getLength();
        int segmentCount = (int) Math.ceil(pathLength / segLen);
        if (segmentCount == 0)
            return false;
        float position = 0;//position of cursor
        Rect rectPoint = new Rect();
        // Half the box width in whole pixels: ceil of 3.0 is 3, halved to 1.5, cut to 1.
        int halfBox = (int) (Math.ceil(getPenSize()) / 2.);

        matrix = new Matrix();
        for (int i = 0; i < segmentCount; ++i) {
            position = i * segLen;

            // With the position flag, the resulting matrix's translation (indices 2 and 5 of the
            // values) is the point on the path at this distance.
            pathMeasure.getMatrix(position, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            matrix.getValues(coords);
            // set rect
            {
                rectPoint.set((int) coords[2] - halfBox, (int) (coords[5] - halfBox),
                        (int) coords[2] + halfBox, (int) coords[5] + halfBox);
                if (Rect.intersects(grectselect, rectPoint)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks every stroke that runs through the rectangle with the tag for the action, using a
     * bounds test first and then the sampled test. MOVE, STRETCH and ROTATE outline the hits and
     * enter the matching state; DELETE rebuilds the bitmap without them; SELECT redraws and passes
     * them to the path manager. If nothing is hit, the state stays draw and the bitmap is left as
     * it is.
     */
    public void rectSelect(int x1, int y1, int x2, int y2, int action) {
        if (isLockCanvas() || (STATE_MATRIX == mStateMachine)) {
            return;
        }
        // A selection still pending from a previous call is applied and cancelled first, which
        // redraws the bitmap and resets the state to draw.
        if (STATE_DRAW != mStateMachine) {
            mPathInfo.applyPendingTransform();
            rectCancelSelect();
        }

        gPenToolsToEdit = new ArrayList<ToolInterface>();
        gRectSelect.set(x1, y1, x2, y2);
        Rect grectselect = new Rect(x1, y1, x2, y2);
        boolean bSelect = false;
        gPenToolsToEdit.clear();
        RectF boundsNew = new RectF();
        Path path;
        ToolInterface tool;
        for (SerPath sp : mPathInfo.getPaths()) {
            // Paths without a tool get one built from their stored points; the others reuse a copy
            // of their tool's path, which is already in view coordinates. createNewPen also
            // replaces mCurrentPainter on each call.
            if (sp.tool == null) {
                sp.tool = this.createNewPen(sp.getPen());
                tool = sp.tool;
                path = mPathInfo.buildPath(sp);
            } else {
                tool = sp.tool;
                Shapable shapeTool = (Shapable) sp.tool;
                path = new Path(shapeTool.getPath());
            }
            path.computeBounds(boundsNew, true);
            // Bounds are truncated to whole pixels before the cheap rectangle overlap check.
            Rect pathBounds = new Rect((int) boundsNew.left, (int) boundsNew.top, (int) boundsNew.right, (int) boundsNew.bottom);

            //scanning the track
            if (Rect.intersects(grectselect, pathBounds)) {//路径的矩形和选中矩形是否相交
                if (judgePathIntersect(path, grectselect)) {
                    if (DEBUG) {
                        Log.i(TAG, "line: " + sp.getIndex() + " intersect");
                    }
                    bSelect = true;
                    // Tags: 8 moves, 32 stretches, 16 rotates, 4 deletes and 128 selects. Only the
                    // three transform actions outline the stroke and collect its tool for the view
                    // layer.
                    switch (action) {
                        case RECT_SELECT_ACTION_MOVE:
                            sp.version = 8;//Action selected
                            highLight(tool);
                            break;
                        case RECT_SELECT_ACTION_STRETCH:
                            sp.version = 32;//Action selected
                            highLight(tool);
                            break;
                        case RECT_SELECT_ACTION_ROTATE:
                            sp.version = 16;//Action selected
                            highLight(tool);
                            break;
                        case RECT_SELECT_ACTION_DELETE:
                            sp.version = 4;//Action selected
                            // Each hit is reported at once, and its index is kept for the batch
                            // callback; both happen only when a delete callback is set.
                            if (mOndeleteCallback != null) {
                                mOndeleteCallback.onLineDelete(sp.getIndex());
                                mIdsToBeDeletedArrayList.add(sp.getIndex());
                            }
                            break;
                        case RECT_SELECT_ACTION_SELECT:
                            sp.version = 128;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (DEBUG) {
                    Log.i(TAG, "line: " + sp.getIndex() + " not intersect");
                }
            }
        }
        // The state changes and bitmap rebuilds run once, after all paths have been tagged.
        if (bSelect == true) {
            switch (action) {
                case RECT_SELECT_ACTION_MOVE:
                    highLightgRectSelect();
                    mStateMachine = STATE_MOVE;
                    break;
                case RECT_SELECT_ACTION_STRETCH:
                    highLightgRectSelect();
                    mStateMachine = STATE_SCALE;
                    break;
                case RECT_SELECT_ACTION_ROTATE:
                    highLightgRectSelect();
                    mStateMachine = STATE_ROTATE;
                    break;
                // The redraw skips tag 4, so deleted strokes vanish from the bitmap before
                // applyDelete runs and the batch callback receives the collected indices.
                case RECT_SELECT_ACTION_DELETE:
                    clearCanvas();
                    redrawAllPaths();
                    invalidate();
                    mPathInfo.applyDelete();
                    if (mOndeleteCallback != null) {
                        mOndeleteCallback.onVastLineDeleteEnd(mIdsToBeDeletedArrayList);
                        mIdsToBeDeletedArrayList.clear();
                    }
                    break;
                // Tag 128 is among the drawn tags, so the selected strokes stay visible through
                // the rebuild.
                case RECT_SELECT_ACTION_SELECT:
                    clearCanvas();
                    redrawAllPaths();
                    invalidate();
                    mPathInfo.applySelect();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enters a transform state for the pixels inside the rectangle without testing any stroke, so
     * the view layer works on whatever the rectangle covers. DELETE does nothing here.
     */
    public void rectSelectBitmap(int x1, int y1, int x2, int y2, int action) {
        if (isLockCanvas() || (STATE_MATRIX == mStateMachine)) {
            return;
        }

        int oldStateMachine = mStateMachine;
        gRectSelect.set(x1, y1, x2, y2);
        switch (action) {
            case RECT_SELECT_ACTION_MOVE:
                highLightgRectSelect();
                mStateMachine = STATE_MOVE;
                break;
            case RECT_SELECT_ACTION_STRETCH:
                highLightgRectSelect();
                mStateMachine = STATE_SCALE;
                break;
            case RECT_SELECT_ACTION_ROTATE:
                highLightgRectSelect();
                mStateMachine = STATE_ROTATE;
                break;
            case RECT_SELECT_ACTION_DELETE:
                break;
            case RECT_SELECT_ACTION_SELECT:
                clearCanvas();
                redrawAllPaths();
                invalidate();
                mPathInfo.applySelect();
                break;
            default:
                break;
        }
    }

    /**
     * Selects only strokes whose bounds lie fully inside the rectangle. Unlike the other overload,
     * it reads each path's existing tool, so every path must already have one. It returns
     * serialized bytes only for SELECT with at least one hit, and null otherwise.
     */
    public byte[] rectSelect(int x1, int y1, int x2, int y2, int action, boolean bContainer) {
        if (isLockCanvas() || (STATE_MATRIX == mStateMachine)) {
            return null;
        }

        byte[] bytes = null;
        gPenToolsToEdit = new ArrayList<ToolInterface>();
        gRectSelect.set(x1, y1, x2, y2);
        Rect grectselect = new Rect(x1, y1, x2, y2);
        boolean bSelect = false;
        gPenToolsToEdit.clear();
        RectF boundsNew = new RectF();
        Path path;
        ToolInterface tool;
        for (SerPath sp : mPathInfo.getPaths()) {
            tool = sp.tool;
            Shapable shapeTool = (Shapable) sp.tool;
            path = new Path(shapeTool.getPath());
            path.computeBounds(boundsNew, true);

            // Rect.contains treats the right and bottom edges as outside, so a stroke whose bounds
            // end exactly on the rectangle's right or bottom edge is not selected.
            if (grectselect.contains((int) boundsNew.left, (int) boundsNew.top) &&
                    grectselect.contains((int) boundsNew.right, (int) boundsNew.bottom)) {
                bSelect = true;
                switch (action) {
                    case RECT_SELECT_ACTION_MOVE:
                        sp.version = 8;//Action selected
                        highLight(tool);
                        break;
                    case RECT_SELECT_ACTION_STRETCH:
                        sp.version = 32;//Action selected
                        highLight(tool);
                        break;
                    case RECT_SELECT_ACTION_ROTATE:
                        sp.version = 16;//Action selected
                        highLight(tool);
                        break;
                    case RECT_SELECT_ACTION_DELETE:
                        sp.version = 4;//Action selected
                        break;
                    case RECT_SELECT_ACTION_SELECT:
                        sp.version = 128;
                        break;
                    default:
                        break;
                }
            }
        }
        if (bSelect == true) {
            switch (action) {
                case RECT_SELECT_ACTION_MOVE:
                    highLightgRectSelect();
                    mStateMachine = STATE_MOVE;
                    break;
                case RECT_SELECT_ACTION_STRETCH:
                    highLightgRectSelect();
                    mStateMachine = STATE_SCALE;
                    break;
                case RECT_SELECT_ACTION_ROTATE:
                    highLightgRectSelect();
                    mStateMachine = STATE_ROTATE;
                    break;
                case RECT_SELECT_ACTION_DELETE:
                    clearCanvas();
                    redrawAllPaths();
                    invalidate();
                    mPathInfo.applyDelete();
                    break;
                case RECT_SELECT_ACTION_SELECT:
                    // Maps the rectangle's top-left back from view to stroke coordinates, so the
                    // serialized data can be made relative to it; x1 = 200 with translation 50 and
                    // scale 1.5 gives 100. Without bContainer the origin stays 0,0.
                    float x0 = 0, y0 = 0;
                    if (bContainer) {
                        x0 = (x1 - mMatrixValues[Matrix.MTRANS_X]) / mMatrixValues[Matrix.MSCALE_X];
                        y0 = (y1 - mMatrixValues[Matrix.MTRANS_Y]) / mMatrixValues[Matrix.MSCALE_Y];
                    }
                    bytes = mPathInfo.serialize(x0, y0);
                    clearCanvas();
                    redrawAllPaths();
                    invalidate();
                    mPathInfo.applySelect();
                    break;
                default:
                    break;
            }
        }
        return bytes;
    }

    /**
     * Only requests a redraw; drawSelectLayer draws the outline because the caller has just set a
     * transform state.
     */
    private void highLightgRectSelect() {
        invalidate();
    }

    /**
     * Leaves selection mode and rebuilds the bitmap from the tagged paths.
     */
    public void rectCancelSelect() {
        bInRectSelect = false;
        clearCanvas();
        redrawAllPaths();
        invalidate();
        mStateMachine = STATE_DRAW;
    }

    /**
     * Leaves selection mode without rebuilding the bitmap, so what the view layer drew on it
     * stays.
     */
    public void rectCancelSelectBitmap() {
        bInRectSelect = false;
        invalidate();
        mStateMachine = STATE_DRAW;
    }

    /**
     * Applies any pending move, rotate or scale to the stored paths before the rebuild, so the
     * redraw shows them in their final place.
     */
    protected void rectCancelSelectAndRemoveInvalidStatus() {
        mPathInfo.applyPendingTransform();

        bInRectSelect = false;
        clearCanvas();
        redrawAllPaths();
        invalidate();
        mStateMachine = STATE_DRAW;
    }

    /**
     * The float coordinates are truncated to whole pixels before the test.
     */
    private boolean inRectSelect(float x, float y) {
        if (gRectSelect.contains((int) x, (int) y))
            return true;
        else
            return false;
    }

    /**
     * Euclidean distance between two points.
     */
    private static Double getLenWithPoints(double fx1, double fy1, double fx2, double fy2) {
        return Math.sqrt(Math.pow((fx2 - fx1), 2) + Math.pow((fy2 - fy1), 2));
    }

    /**
     * Distance from point 3 to the segment from point 1 to point 2, with a = |P1P3|, b = |P2P3|
     * and c = |P1P2|. If the angle at one end is right or obtuse, the nearest point is that end;
     * otherwise the height over c comes from Heron's area. For P1 (0,0), P2 (4,0) and P3 (2,3): a
     * = b ≈ 3.606, area ≈ 6, so the result is 12 / 4 = 3. A zero-length segment falls into the
     * second branch and returns a.
     */
    private static Double distanceToSegment(double fx1, double fy1, double fx2, double fy2, double fx3, double fy3) {
        double a = getLenWithPoints(fx1, fy1, fx3, fy3);
        double b = getLenWithPoints(fx2, fy2, fx3, fy3);
        double c = getLenWithPoints(fx1, fy1, fx2, fy2);

        double s = 0;

        if (b + a == c) {
            //线段上的点
            s = 0;
        } else if (b * b >= c * c + a * a) {
            //钝角
            s = a;
        } else if (a * a >= c * c + b * b) {
            //钝角
            s = b;
        } else {
            //锐角
            double p = (a + b + c) / 2;
            double di = p * (p - a) * (p - b) * ((p - c));
            double ds = Math.sqrt(di);
            s = ds * 2 / c;
        }
        return s;
    }

    /**
     * Coarse test: the eraser segment is enclosed in a circle around its midpoint with radius half
     * its length, and the test reports whether that circle and the circle around the path point
     * overlap. Only overlapping samples pay for distanceToSegment.
     */
    private boolean lineIntersectCircle(PointF lineCenter, double lineRadius, PointF pathPoint, double pathRadius) {
        double d = getLenWithPoints(lineCenter.x, lineCenter.y, pathPoint.x, pathPoint.y);

        return pathRadius + lineRadius >= d;
    }

    /**
     * Stroke eraser. For each path tagged 1 or 2 whose padded bounds meet the box swept by the
     * eraser from its previous point to x,y, it samples the path and deletes it at the first
     * sample that lies within the combined radius of the eraser segment. It returns whether any
     * path was deleted in this step.
     */
    private boolean deletePaths(float x, float y) {
        boolean erased = false;
        for (SerPath sp : mPathInfo.getPaths()) {
            if (sp.version == 1 || sp.version == 2) {
                int penSizeRealTime = 0;
                // Hit radius is half the eraser plus half the scaled stroke width, each at least
                // 1. An eraser of 25 and a stroke of 3 at scale 1 give 12 + 1 = 13, so samples are
                // taken every 26 pixels.
                penSizeRealTime += Math.max(1, mEraserSize / 2);
                penSizeRealTime += (int) Math.max(1, (sp.getSize() * mMatrixValues[Matrix.MSCALE_X]) / 2f);
                RectF boundsNew = new RectF();
                Shapable shapeTool = (Shapable) sp.tool;
                Path path = shapeTool.getPath();
                path.computeBounds(boundsNew, true);
                float penSize = sp.getSize();
                // Padding uses the stored stroke size and not the scaled one.
                boundsNew.set(boundsNew.left - penSize, boundsNew.top - penSize, boundsNew.right + penSize, boundsNew.bottom + penSize);
                float x1 = (mEraserStartPoint.x > x ? x : mEraserStartPoint.x);
                float x2 = (mEraserStartPoint.x > x ? mEraserStartPoint.x : x);
                float y1 = (mEraserStartPoint.y > y ? y : mEraserStartPoint.y);
                float y2 = (mEraserStartPoint.y > y ? mEraserStartPoint.y : y);
                // Box spanning both eraser points, padded by half the eraser size with integer
                // division.
                RectF rectF = new RectF(x1 - (mEraserSize / 2), y1 - (mEraserSize / 2), x2 + (mEraserSize / 2), y2 + (mEraserSize / 2));
                if (rectF.intersect(boundsNew)) {//路径的矩形和橡皮矩形是否相交
                    if (DEBUG) {
                        Log.i(TAG, "is intersect");
                    }
                    PathMeasure pathMeasure = new PathMeasure(path, false);
                    //coordinate of the point
                    float[] coords = new float[2];

                    float segLen = penSizeRealTime * 2f;//segament length
                    float pathLength = pathMeasure.getLength();
                    int segmentCount = (int) Math.ceil(pathLength / segLen);

                    float position;//position of cursor
                    for (int i = 0; i < segmentCount; ++i) {
                        position = i * segLen;
                        // Only the position is needed, so no tangent array is passed.
                        pathMeasure.getPosTan(position, coords, null);
                        {//计算删除的路径点和两点也线段的距离是否小于删除集合的半径
                            PointF lineCenter = new PointF((mEraserStartPoint.x + x) / 2, (mEraserStartPoint.y + y) / 2);
                            double lineRadius = getLenWithPoints(mEraserStartPoint.x, mEraserStartPoint.y, x, y) / 2;
                            PointF pathPoint = new PointF(coords[0], coords[1]);
                            double pathRadius = (penSizeRealTime);
                            boolean bintersect = this.lineIntersectCircle(lineCenter, lineRadius, pathPoint, pathRadius);
                            if (bintersect) {
                                //calculate real distance
                                pathRadius = distanceToSegment(mEraserStartPoint.x, mEraserStartPoint.y, x, y, coords[0], coords[1]);
                                if (pathRadius <= penSizeRealTime) {
                                    // Tag 4 keeps the path out of later redraws. Clearing it with
                                    // a paint 5 pixels wider than the scaled stroke removes it
                                    // from the screen at once; that can also cut through strokes
                                    // it overlaps, which the full redraw on touch up paints back.
                                    sp.version = 4;//delete selected
                                    Paint paint = new Paint(shapeTool.getPaint());
                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    paint.setStrokeWidth(sp.getSize() * mMatrixValues[Matrix.MSCALE_X] + 5);

                                    mCanvas.drawPath(path, paint);
                                    invalidate();//refresh path
                                    if (mOndeleteCallback != null) {
                                        mOndeleteCallback.onLineDelete(sp.getIndex());
                                        mIdsToBeDeletedArrayList.add(sp.getIndex());
                                    }
                                    erased = true;
                                    // One hit is enough for this path, so sampling stops and the
                                    // next path is tested.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return erased;
    }

    long time = 0;
    /**
     * Filter state shared by pressure smoothing and the speed path; touchUpResetVar zeroes it
     * after each stroke.
     */
    float lastPressure = 0.f;
    /**
     * Weight of the newest sample in both the pressure filter and the velocity filter.
     */
    private float PRESSURE_FILTER_WEIGHT = 0.9f;

    /**
     * Feeds one sample of a drawing stroke to the current tool and to the path manager. Down
     * builds a new tool and begins a path, move extends it, and up draws the finished stroke into
     * the bitmap and closes the path. Historical samples of one event come through here one by one
     * with the event's action.
     */
    private void touchEventStylus(MotionEvent event, int action, float x, float y, float pressure, long eventTime) {
        if (isPressureOptimize()) {//pressure optimize
            // Exponential smoothing: with a previous value of 0.5 and a new pressure of 0.8, the
            // result is 0.72 + 0.05 = 0.77.
            lastPressure = PRESSURE_FILTER_WEIGHT * pressure + (1 - PRESSURE_FILTER_WEIGHT) * lastPressure;
            pressure = lastPressure;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                isTouchUp = false;
                // A fresh tool from a clone of the current settings, so changes to the settings
                // made mid-stroke do not reach this stroke.
                createNewPen(mCurPenProp);
                mCurrentPainter.touchDown(mCanvas, x, y, pressure);
                int border = mInvalidateExtraBorder;
                mInvalidRect.set((int) x - border, (int) y - border, (int) x + border, (int) y + border);
                mX = x;
                mY = y;
                mCurveEndX = x;
                mCurveEndY = y;
                mPrevPoint = new PointF(x, y);
                invalidate();
                // The path must exist before the touch callback reads its index. Starting a new
                // stroke drops the redo list.
                mPathInfo.beginPath(new SerPoint(x, y, pressure), mCurPenProp);
                mPathInfo.clearRedoPaths();
                if (null != mOntouchCallback) {
                    mOntouchCallback.onTouchDown(mPathInfo.getCurrentPath().getIndex(), x, y, pressure);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The event's historical samples are replayed with the same up action, so the
                // guard finishes the stroke on the first one and ignores the rest.
                if (!isTouchUp) {
                    mCurrentPainter.touchUp(mCanvas, x, y, pressure);
                    mCurrentPainter.draw(mCanvas);
                    // The stack push comes before endPath, and the callback reads the index after
                    // endPath, once the path is complete.
                    mPathInfo.pushStack();
                    mPathInfo.endPath(new SerPoint(x, y, pressure), mCurrentPainter, this.getViewMatrix());
                    if (null != mOntouchCallback) {
                        mOntouchCallback.onTouchUp(mPathInfo.getCurrentPath().getIndex(), x, y, pressure);
                    }
                    invalidate();
                    isTouchUp = true;
                    touchUpResetVar();
                }
                isTouchUp = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mPrevMovePoint = new PointF(x, y);
                if (!isTouchUp) {
                    // Eraser and emboss pens draw into the bitmap on every move, use a pressure of
                    // 1 and redraw the whole view. The position is kept for the cursor circle that
                    // onDraw shows for the eraser pen.
                    if (mCurPenProp.getType() == PEN_TYPE.ERASER ||
                            mCurPenProp.getType() == PEN_TYPE.EMBOSS) {
                        mCurrentPainter.touchMove(mCanvas, x, y, 1);
                        mCurrentPainter.draw(mCanvas);
                        mEraserX = x;
                        mEraserY = y;
                        invalidate();
                    } else if ((mCurPenProp.getShape() == PEN_SHAPE.CURV)
                            && (mCurPenProp.getType() != PEN_TYPE.ERASER)) {

                        if (isSpeedOptimize()) {//speedOptimize
                            long curTime = eventTime;
                            // On the first move of a stroke, mPreTime is -1, so the interval is
                            // measured from the down time.
                            if (-1 == mPreTime) {
                                intervalTime = curTime - event.getDownTime();
                            } else {
                                intervalTime = curTime - mPreTime;
                            }
                            LogUtils.logVerbose(TAG, "intervalTime = " + intervalTime);
                            mPreTime = curTime;

                            float distance = distanceBetween(mPrevPoint, new PointF(x, y));
                            mPrevPoint = new PointF(x, y);
                            float velocity = distance / intervalTime;

                            // The speed in pixels per millisecond is smoothed with the same weight
                            // as pressure and kept between 0.1 and 5.
                            velocity = Math.max(0.1f, Math.min(5f, (PRESSURE_FILTER_WEIGHT * velocity + (1 - PRESSURE_FILTER_WEIGHT) * mPrevVelocity)));
                            LogUtils.logVerbose(TAG, "velocity = " + velocity);

                            LogUtils.logVerbose(TAG, "velocity pressure before = " + pressure);
                            // Faster strokes thin out: at a speed of 2.5 and pen size 3, the
                            // factor is max(0.5, 0.09) = 0.5, and it bottoms out at 3 percent of
                            // the pen size at full speed.
                            pressure *= (Math.max(1 - velocity / 5, getPenSize() * 0.03f));//速度越快，压力越小，笔迹越细

                            LogUtils.logVerbose(TAG, "velocity pressure after = " + pressure);
                            mPrevVelocity = velocity;
                        }
                        Rect invalidExternal = calRefreshRect(x, y, pressure);
                        lastPressure = pressure;
                        if (null == invalidExternal) {
                            return;
                        }
                        invalidate(invalidExternal);
                    } else {
                        mCurrentPainter.touchMove(mCanvas, x, y, pressure);
                        invalidate();
                    }
                    if (null != mOntouchCallback) {
                        mOntouchCallback.onTouchMove(mPathInfo.getCurrentPath().getIndex(), x, y, pressure);
                    }
                    // The stored point carries the pressure after smoothing and speed scaling, so
                    // redraws reproduce what was drawn.
                    mPathInfo.addPoint(new SerPoint(x, y, pressure));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts the next stroke's filters fresh: with lastPressure 0, the first filtered pressure of
     * a stroke is 0.9 times the raw value, so 0.6 gives 0.54.
     */
    private void touchUpResetVar() {
        lastPressure = 0;
        mPreTime = -1;
        mPrevVelocity = 0;
    }

    /**
     * Stroke erasing as a sequence of segments: down sets the start point, each move deletes paths
     * hit by the segment and advances the start, and up rebuilds the bitmap once if anything was
     * erased.
     */
    private void touchEventEraser(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mEraserStartPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean is_eraser = deletePaths(x, y);
                if (is_eraser) {
                    bHasErased = true;
                }
                mEraserStartPoint.set(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (bHasErased) {
                    clearCanvas();
                    redrawAllPaths();
                    invalidate();
                    bHasErased = false;
                    mPathInfo.applyDelete();
                    if (mOndeleteCallback != null) {
                        mOndeleteCallback.onVastLineDeleteEnd(mIdsToBeDeletedArrayList);
                        mIdsToBeDeletedArrayList.clear();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Preset pen widths in pixels; the default pen uses SIZE_2.
     */
    public static final class PEN_SIZE {
        public static final int SIZE_MIN = 1;
        public static final int SIZE_1 = 2;
        public static final int SIZE_2 = 3;
        public static final int SIZE_3 = 6;
        public static final int SIZE_4 = 13;
        public static final int SIZE_5 = 18;
        public static final int SIZE_6 = 25;
    }

    /**
     * Pen kinds that createNewPen turns into tools; any value it does not recognize falls back to
     * the plain pen.
     */
    public static final class PEN_TYPE {
        public static final int PLAIN_PEN = 1;
        public static final int ERASER = 2;
        public static final int BLUR = 3;
        public static final int EMBOSS = 4;
        public static final int BRUSH = 5;
        public static final int MARK = 6;
        public static final int PENCIL = 7;
        public static final int PRESSURE_PEN = 8;
        public static final int PRESSURE_PENCIL = 9;
        public static final int PRESSURE_PEN_BUBBLE = 10;//泡泡笔
        public static final int PRESSURE_PEN_MARK = 11;//马克笔(压力感应)
        public static final int PRESSURE_PEN_INK = 12;//钢笔(压力感应)
    }

    /**
     * FINGER, STYLUS and MOUSE equal the MotionEvent tool types 1, 2 and 3, so onTouchEvent
     * compares them directly; ALL is 6, which matches no tool type and accepts every one.
     */
    public static final class PEN_MODE {
        //手指笔触事件
        public static final int FINGER = 1;
        //手写笔事件
        public static final int STYLUS = 2;
        //鼠标事件
        public static final int MOUSE = 3;
        public static final int ALL = 6;
    }

    /**
     * Shapes other than CURV always get the plain pen tool, whatever the pen type.
     */
    public static final class PEN_SHAPE {
        public static final int CURV = 0x01;
        public static final int LINE = 0x02;
        public static final int RECT = 0x03;
        public static final int CIRCLE = 0x04;
        public static final int OVAL = 0x05;
        public static final int SQUARE = 0x06;
    }

    public static final class PEN_STYLE {
        public static final int FILL = 0x0;
        public static final int STROKE = 0x1;
        public static final int FILL_AND_STROKE = 0x2;
    }

    /**
     * Defaults for a fresh PenProp and the view's background.
     */
    public static final class DEFAULT {
        public static final int PEN_TYPE_DEFAULT = PEN_TYPE.PRESSURE_PEN;
        public static final int PEN_SHAPE_DEFAULT = PEN_SHAPE.CURV;
        public static final Paint.Style PEN_STYLE_DEFAULT = Paint.Style.STROKE;
        public static final int PEN_SIZE_DEFAULT = PEN_SIZE.SIZE_2;
        public static final int PEN_COLOR_DEFAULT = Color.BLACK;
        public static final int BACKGROUND_COLOR_DEFAULT = Color.WHITE;
        public static final int PEN_PLAIN_ALPHA_DEFAULT = 0;
        public static final int PEN_PRESSURE_ALPHA_DEFAULT = 255;
        public static final float TOUCH_TOLERANCE_DEFAULT = 3;
    }

    /**
     * Unknown values are logged and mapped to STROKE.
     */
    static Paint.Style intToStyle(int intstyle) {
        switch (intstyle) {
            case PEN_STYLE.FILL:
                return Paint.Style.FILL;
            case PEN_STYLE.STROKE:
                return Paint.Style.STROKE;
            case PEN_STYLE.FILL_AND_STROKE:
                return Paint.Style.FILL_AND_STROKE;
            default:
                Log.e(TAG, "intToStyle intStyle error, return STROKE as default.");
                return Paint.Style.STROKE;
        }
    }

    public static String getVersion() {
        return Version;
    }

    /**
     * Advances the smoothed curve by one sample and returns the area to repaint. The half-size is
     * twice the larger of the last step's extent and 10, plus the border, scaled by the zoom: a
     * 6-by-3 step with border 4 gives 20 + 4 = 24, and 36 at scale 1.5. The rectangle covers the
     * old curve end, the new one and the previous raw point. It is the shared mInvalidRect, so it
     * is only valid until the next call.
     */
    private Rect calRefreshRect(float x, float y, float pressure) {
        Rect currentRect = mInvalidRect;
        float limit = (int) Math.max(Math.abs(mCurveEndX - mX), Math.abs(mCurveEndY - mY));
        int halfSize = (int) (Math.max((int) limit, 10) * 2 + mInvalidateExtraBorder);
        // Compound assignment to an int truncates the scaled value.
        halfSize *= mMatrixValues[Matrix.MSCALE_X];//缩放之后，圆全axes半径也要变化
        currentRect.set((int) mCurveEndX - halfSize, (int) mCurveEndY - halfSize, (int) mCurveEndX + halfSize, (int) mCurveEndY + halfSize);

        // The new curve end is the midpoint of the previous and current samples, and it must be
        // set before touchMove draws up to it.
        mCurveEndX = (x + mX) / 2;
        mCurveEndY = (y + mY) / 2;
        mCurrentPainter.touchMove(mCanvas, x, y, pressure);
        currentRect.union((int) mX - halfSize, (int) mY - halfSize, (int) mX + halfSize, (int) mY + halfSize);
        currentRect.union((int) mCurveEndX - halfSize, (int) mCurveEndY - halfSize, (int) mCurveEndX + halfSize, (int) mCurveEndY + halfSize);
        mX = x;
        mY = y;
        return currentRect;
    }

    /**
     * A zero width or height leaves everything as it is. Otherwise the old bitmap is recycled, a
     * new blank one gets a new canvas, the history stack is pushed, and the view is marked as
     * created.
     */
    public void createCanvasBitmap(int width, int height) {
        if (width != 0 && height != 0) {
            recycleCanvasBitmap();
            this.mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.mCanvas = new Canvas();
            this.mCanvas.setBitmap(this.mBitmap);
            this.mPathInfo.pushStack();
            mSurfaceCreated = true;
        }
    }

    /**
     * Allocates the separate canvas that firstDrawRedrawAllPaths draws into; zero sizes are
     * ignored.
     */
    protected void createFirstDrawBitmap(int width, int height) {
        if (width != 0 && height != 0) {
            recycleFirstDrawBitmap();
            this.mFirstDrawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.mFirstDrawCanvas = new Canvas();
            this.mFirstDrawCanvas.setBitmap(this.mFirstDrawBitmap);
        }
    }

    /**
     * The selection is drawn only in the three transform states; the view layer, once it exists,
     * replaces the dashed outline.
     */
    private void drawSelectLayer(Canvas canvas) {
        switch (mStateMachine) {
            case STATE_MOVE:
            case STATE_ROTATE:
            case STATE_SCALE:
                if (mViewLayer != null) {
                    mViewLayer.onDraw(canvas);
                } else {
                    canvas.drawRect(gRectSelect, mSelectPaint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints in three layers: the committed bitmap, then the selection, then the live stroke while
     * a pen is down. Emboss strokes are already in the bitmap, and the eraser pen shows a circle
     * of diameter pen size plus 5 instead of a stroke.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (null != mBitmap) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }

        drawSelectLayer(canvas);

        if (isTouchUp == false) {
            if (mCurPenProp.getType() != PEN_TYPE.ERASER
                    && mCurPenProp.getType() != PEN_TYPE.EMBOSS) {
                mCurrentPainter.draw(canvas);
            } else if (mCurPenProp.getType() == PEN_TYPE.ERASER) {
                canvas.drawCircle(mEraserX, mEraserY, (mCurPenProp.getSize() + 5) / 2, mEraserPaint);
            }
        }
    }

    /**
     * While the pressure flag is set, maps the pencil, mark, brush and plain pen types to their
     * pressure-sensitive variants; every other type comes back unchanged.
     */
    private int toPressureType(int pentype) {
        if (isPressurePen()) {
            switch (pentype) {
                case PEN_TYPE.PENCIL:
                    return PEN_TYPE.PRESSURE_PENCIL;
                case PEN_TYPE.MARK:
                    return PEN_TYPE.PRESSURE_PEN_MARK;
                case PEN_TYPE.BRUSH:
                    return PEN_TYPE.PRESSURE_PEN_INK;
                case PEN_TYPE.PLAIN_PEN:
                    return PEN_TYPE.PRESSURE_PEN;

            }
        }
        return pentype;
    }

    /**
     * Builds a tool from a clone of the settings, falling back to default settings if cloning
     * throws. The new tool also becomes mCurrentPainter, so every redraw that builds tools leaves
     * mCurrentPainter set to the last tool it built.
     */
    protected ToolInterface createNewPen(PenProp penProp) {
        PenProp penPropClone;
        try {
            penPropClone = (PenProp) penProp.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            penPropClone = new PenProp();
        }

        PaintTool paintTool = null;
        switch (penPropClone.getType()) {
            case PEN_TYPE.PLAIN_PEN:
                paintTool = new PlainPenTool(penPropClone);
                break;
            case PEN_TYPE.ERASER:
                paintTool = new EraserTool(penPropClone);
                break;
            case PEN_TYPE.BLUR:
                paintTool = new BlurPen(penPropClone);
                break;
            case PEN_TYPE.EMBOSS:
                paintTool = new EmbossPen(penPropClone);
                break;
            case PEN_TYPE.BRUSH:
                paintTool = new SquareCapPen(penPropClone);
                break;
            case PEN_TYPE.MARK:
                paintTool = new HighlighterPen(penPropClone);
                break;
            case PEN_TYPE.PENCIL:
                paintTool = new HighlighterTool(penPropClone);
                break;
            case PEN_TYPE.PRESSURE_PEN:
                paintTool = new PressurePen(mContext, penPropClone);
                break;
            case PEN_TYPE.PRESSURE_PENCIL:
                paintTool = new PencilPen(mContext, penPropClone);
                break;
            case PEN_TYPE.PRESSURE_PEN_BUBBLE:
                paintTool = new BubblePen(mContext, penPropClone);
                break;
            case PEN_TYPE.PRESSURE_PEN_MARK://马克笔
                paintTool = new MarkPen(mContext, penPropClone);
                break;
            case PEN_TYPE.PRESSURE_PEN_INK://钢笔
                paintTool = new BitmapPen(mContext, penPropClone);
                break;
            default:
                Log.i(TAG, "unknown pen type!");
                paintTool = new PlainPenTool(penPropClone);
                break;
        }

        // Replaces the type-specific tool built above with a plain pen for any non-curve shape.
        if (PEN_SHAPE.CURV != penPropClone.getShape()) {
            paintTool = new PlainPenTool(penPropClone);//by now, only plain pen can support shape
        }

        mCurrentPainter = paintTool;
        setShape(mCurrentPainter, penPropClone.getShape());

        return mCurrentPainter;
    }

    /**
     * Attaches the shape object that decides how touch points become a path, and gives the tool
     * the current view matrix. Tools that are not Shapable pass through unchanged, and unknown
     * shapes fall back to a curve.
     */
    private ToolInterface setShape(ToolInterface paintTool, int intShape) {
        if (paintTool instanceof Shapable) {
            BaseShape bs;
            switch (intShape) {
                case PEN_SHAPE.CURV:
                    bs = new CurveShape((Shapable) paintTool);
                    break;
                case PEN_SHAPE.LINE:
                    bs = new LineShape((Shapable) paintTool);
                    break;
                case PEN_SHAPE.RECT:
                    bs = new RectangleShape((Shapable) paintTool);
                    break;
                case PEN_SHAPE.CIRCLE:
                    bs = new CircleShape((Shapable) paintTool);
                    break;
                case PEN_SHAPE.OVAL:
                    bs = new OvalShape((Shapable) paintTool);
                    break;
                case PEN_SHAPE.SQUARE:
                    bs = new SquareShape((Shapable) paintTool);
                    break;
                default:
                    bs = new CurveShape((Shapable) paintTool);
                    Log.i(TAG, "unknown pen shape!");
                    break;
            }
            ((Shapable) paintTool).setShape(bs);
            ((Shapable) mCurrentPainter).setMatrix(this.getViewMatrix());
        }

        return paintTool;
    }

    /**
     * Only logs the new configuration; the bitmap is left as it is.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.i(TAG, "onSizeChanged onConfigurationChanged:" + config.toString());
    }

    /**
     * Records the new size for later bitmap rebuilds and the path manager. The bitmap is created
     * and the callback told only on the first sizing; later size changes keep the old bitmap until
     * clearCanvas or clearAll rebuild it at the stored size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged, " + w + ", " + h + ", " + oldw + ", " + oldh);
        mBitmapWidth = w;
        mBitmapHeight = h;
        if (mPathInfo != null) {
            mPathInfo.setCanvasWidth(this.getWidth());
            mPathInfo.setCanvasHeight(this.getHeight());
        }

        if (!mSurfaceCreated) {
            createCanvasBitmap(w, h);
            if (mCallback != null) {
                mCallback.surfaceCreated(getHolder());
            }
        }
    }

    /**
     * Recycles and forgets the loaded base image; calling it again does nothing once the image is
     * gone.
     */
    private void recycleOrgBitmap() {
        {
            if (null != mOrgBitMap && !mOrgBitMap.isRecycled()) {
                mOrgBitMap.recycle();
                mOrgBitMap = null;
            }
        }
    }

    private void recycleCanvasBitmap() {
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void recycleFirstDrawBitmap() {
        if (null != mFirstDrawBitmap && !mFirstDrawBitmap.isRecycled()) {
            mFirstDrawBitmap.recycle();
            mFirstDrawBitmap = null;
        }
    }

    /**
     * Frees both drawing bitmaps and the view layer; the view needs a new createCanvasBitmap
     * before it can draw again.
     */
    public void recycle() {
        recycleCanvasBitmap();
        recycleFirstDrawBitmap();
        if (mViewLayer != null) {
            mViewLayer.finalize();
        }
    }

    /**
     * Renders the whole view through the drawing cache, including background and selection
     * overlay, copies the result, and recycles the cached bitmap.
     */
    public Bitmap saveBitmapWithBg() {
        setDrawingCacheEnabled(true);
        buildDrawingCache(true);
        Bitmap bitmap = getDrawingCache(true);
        Bitmap copy = BitmapUtils.copyBitmap(bitmap);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        setDrawingCacheEnabled(false);
        return copy;
    }

    /**
     * Returns the live bitmap itself, which later strokes and rebuilds draw into or replace.
     */
    public Bitmap getCanvasBitmap() {
        return mBitmap;
    }

    public Bitmap saveBitmap() {
        return BitmapUtils.copyBitmap(mBitmap);
    }

    /**
     * Crops a copy of the bitmap to the given corners, so the live bitmap is untouched.
     */
    public Bitmap saveBitmap(int topx, int topy, int bottomx, int bottomy) {
        return BitmapUtils.cropBitmap(saveBitmap(), topx, topy, bottomx, bottomy);
    }

    public boolean saveBitmap(String fileName, int topx, int topy, int bottomx, int bottomy) {
        return BitmapUtils.saveBitmapPng(fileName, saveBitmap(topx, topy, bottomx, bottomy));
    }

    public boolean saveBitmap(String fileName) {
        return BitmapUtils.saveBitmapPng(fileName, saveBitmap());
    }

    public boolean savePng(String fileName) {
        return BitmapUtils.saveBitmapPng(fileName, saveBitmap());
    }

    /**
     * Delegates to the path manager, which writes the strokes and not the pixels.
     */
    public void saveSvg(String fileName) {
        if (mPathInfo != null) {
            mPathInfo.saveToFile(fileName);
        }
    }

    public boolean saveJpg(String fileName, int quality) {
        return BitmapUtils.saveBitmapJpeg(fileName, saveBitmap(), quality);
    }

    /**
     * Replaces the drawing with the given image: the bitmap becomes a scaled copy at the image's
     * own size, a second copy is kept as the base layer for redraws, history is cleared and a
     * fresh state is pushed. The caller's bitmap is recycled here and cannot be used afterwards.
     */
    public void loadBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        recycleCanvasBitmap();
        recycleOrgBitmap();
        mBitmap = BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
        mOrgBitMap = BitmapUtils.copyBitmap(mBitmap);
        mCanvas = new Canvas(mBitmap);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.mPathInfo.clearHistory();
        mPathInfo.pushStack();
        invalidate();
    }

    public void loadBitmap(String fileName) {
        loadBitmap(BitmapUtils.decodeBitmap(fileName));
    }

    /**
     * Swaps in a stroke set, or redraws the current one when given null. It does nothing before
     * the first bitmap exists, and it draws with the tools that rebuildTools leaves on each path.
     */
    public void setPathInfo(PathManager pathInfo) {
        if (!this.mSurfaceCreated) {
            return;
        }
        clearCanvas();
        if (pathInfo != null) {
            mPathInfo = pathInfo;
        }
        this.mPathInfo.attachView(this);
        this.mPathInfo.rebuildTools();
        pathInfoCastToScreen();
    }

    public void setPathInfo(PathManager pathInfo, boolean invalidate) {
        setPathInfo(pathInfo);
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Adds a clone of the line and draws it into the bitmap right away in view coordinates. The
     * canvas lock blocks touch input during the add, and the old lock state is restored
     * afterwards. If cloning fails, nothing is added and the count is returned unchanged.
     */
    public int addSerPath(SerPath line) {
        SerPath sp = null;
        boolean oldLockCanvas = isLockCanvas();
        lockCanvas(true);
        try {
            sp = (SerPath) line.clone();

            mPathInfo.addPath(sp);
            sp.tool = this.createNewPen(sp.getPen());
            Shapable shapeTool = (Shapable) sp.tool;
            // Stored points are in stroke coordinates, so the built path is moved into view
            // coordinates before drawing.
            Path path = mPathInfo.buildPath(sp);
            path.transform(this.getViewMatrix());
            shapeTool.setPath(path);
            sp.tool.redraw(mCanvas, sp, this.getViewMatrix());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        lockCanvas(oldLockCanvas);

        return mPathInfo.getPathCount();
    }

    /**
     * Removes the first stored path with this index directly from the list and rebuilds the
     * bitmap; -1 skips both steps.
     */
    public int deleteSerPath(int selectLine) {
        if (selectLine != -1) {
            ArrayList<SerPath> serPathList = mPathInfo.getPaths();
            for (int i = 0; i < mPathInfo.getPathCount(); ++i) {
                if (selectLine == serPathList.get(i).getIndex()) {
                    serPathList.remove(i);
                    break;
                }
            }
            redrawAllPaths();
        }
        return mPathInfo.getPathCount();
    }

    /**
     * Removes one path for each requested index, stopping at the first match each time, then
     * rebuilds the bitmap once.
     */
    public int deleteSerPath(ArrayList<Integer> selectLines) {
        if (selectLines.size() != 0) {
            ArrayList<SerPath> serPathList = mPathInfo.getPaths();
            for (int m = 0; m < selectLines.size(); ++m) {
                for (int i = 0; i < mPathInfo.getPathCount(); ++i) {
                    if (selectLines.get(m) == serPathList.get(i).getIndex()) {
                        serPathList.remove(i);
                        break;
                    }
                }
            }
            redrawAllPaths();
        }
        return mPathInfo.getPathCount();
    }

    /**
     * Redraws with the existing tools and logs the time taken when debugging.
     */
    private void pathInfoCastToScreen() {
        long startTime = System.currentTimeMillis();
        redrawAllPathsFirst();
        if (DEBUG) Log.i(TAG, "pathInfoCastToScreen time = " + (System.currentTimeMillis() - startTime));
    }

    private void firstDrawPathInfoCastToScreen() {
        long startTime = System.currentTimeMillis();
        firstDrawRedrawAllPaths();

        if (DEBUG) Log.i(TAG, "pathInfoCastToScreen time = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Only known pen types are stored; the eraser gets its own case, but it is stored the same way
     * as the others.
     */
    public void setPenType(int type) {
        switch (type) {
            case PEN_TYPE.ERASER:
                mCurPenProp.setType(type);
                break;
            case PEN_TYPE.PLAIN_PEN:
            case PEN_TYPE.BLUR:
            case PEN_TYPE.EMBOSS:
            case PEN_TYPE.BRUSH:
            case PEN_TYPE.PENCIL:
            case PEN_TYPE.MARK:
            case PEN_TYPE.PRESSURE_PEN:
            case PEN_TYPE.PRESSURE_PEN_BUBBLE:
            case PEN_TYPE.PRESSURE_PEN_INK:
            case PEN_TYPE.PRESSURE_PEN_MARK:
            case PEN_TYPE.PRESSURE_PENCIL:
                mCurPenProp.setType(type);
                break;
            default:
                break;
        }
    }

    public int getPenType() {
        return mCurPenProp.getType();
    }

    /**
     * Unknown shapes are ignored and the old shape is kept.
     */
    public void setPenShape(int shape) {
        switch (shape) {
            case PEN_SHAPE.LINE:
            case PEN_SHAPE.RECT:
            case PEN_SHAPE.CIRCLE:
            case PEN_SHAPE.OVAL:
            case PEN_SHAPE.SQUARE:
            case PEN_SHAPE.CURV:
                mCurPenProp.setShape(shape);
                break;

            default:
                break;
        }
    }

    public int getPenShape(int shape) {
        return mCurPenProp.getShape();
    }

    /**
     * The repaint border follows the pen size so dirty rectangles stay wide enough for the stroke.
     */
    public void setPenSize(float size) {
        mCurPenProp.setSize(size);

        // set mInvalidateExtraBorder to  the max possiable of pen size
        mInvalidateExtraBorder = Math.max(1, ((int) mCurPenProp.getSize())+1);
    }

    public float getPenSize() {
        return mCurPenProp.getSize();
    }

    /**
     * The border follows the larger of the minimum and maximum size: a maximum of 8.5 and a
     * minimum of 2 give 9.
     */
    public void setPenMinSize(float size) {
        mCurPenProp.setMinSize(size);

        // set mInvalidateExtraBorder to  the max possiable of pen size
        mInvalidateExtraBorder = Math.max(1, ((int) (mCurPenProp.getMaxSize()>mCurPenProp.getMinSize()?mCurPenProp.getMaxSize():mCurPenProp.getMinSize()) )+1);
    }

    public float getPenMinSize() {
        return mCurPenProp.getMinSize();
    }

    public void setPenMaxSize(float size) {
        mCurPenProp.setMaxSize(size);

        // set mInvalidateExtraBorder to  the max possiable of pen size
        mInvalidateExtraBorder = Math.max(1, ((int) (mCurPenProp.getMaxSize()>mCurPenProp.getMinSize()?mCurPenProp.getMaxSize():mCurPenProp.getMinSize()) )+1);
    }

    public float getPenMaxSize() {
        return mCurPenProp.getMaxSize();
    }

    public void setPenColor(int color) {
        mCurPenProp.setColor(color);
    }

    public int getPenColor() {
        return mCurPenProp.getColor();
    }

    private void setPenAlpha(int alpha) {
        mCurPenProp.setAlpha(alpha);
    }

    private int getPenAlpha() {
        return mCurPenProp.getAlpha();
    }

    public void setPenMaxAlpha(int alpha) {
        mCurPenProp.setMaxAlpha(alpha);
    }

    public int getPenMaxAlpha() {
        return mCurPenProp.getMaxAlpha();
    }

    public void setPenMinAlpha(int alpha) {
        mCurPenProp.setMinAlpha(alpha);
    }

    public int getPenMinAlpha() {
        return mCurPenProp.getMinAlpha();
    }

    /**
     * No range check; deletePaths uses the value as given.
     */
    public void setEraserSize(int size) {
        mEraserSize = size;
    }

    private int getEraserSize() {
        return mEraserSize;
    }

    private boolean isPressurePen() {
        return bPressurePenFlag;
    }

    private void setPressurePen(boolean bPressurePenFlag) {
        this.bPressurePenFlag = bPressurePenFlag;
    }

    protected float getPrevPressure() {
        return mPrevPressure;
    }

    protected void setPrevPressure(float prevPressure) {
        mPrevPressure = prevPressure;
    }

    /**
     * 清空涂鸦（图片与canvas）
     */
    public void clearAll() {
        // Frees the bitmap and base image, empties the path manager, and builds a blank bitmap at
        // the stored size, then drops any selection layer and returns to the draw state.
        recycleCanvasBitmap();
        recycleOrgBitmap();
        mPathInfo.reset();
        createCanvasBitmap(mBitmapWidth, mBitmapHeight);
        if (mViewLayer != null) {
            mViewLayer = null;
        }
        mStateMachine = STATE_DRAW;
        invalidate();
    }

    public void resetUndoStack() {
        this.mPathInfo.clearHistory();
    }

    /**
     * With a zero stored size, the old bitmap is recycled and none is created, so onDraw draws no
     * bitmap. A loaded bitmap is kept for redrawAllPaths to draw under the paths.
     */
    protected void clearCanvas()
    {
        recycleCanvasBitmap();
        createCanvasBitmap(mBitmapWidth, mBitmapHeight);
    }

    /**
     * Resets the pen type and color to defaults and empties the path manager.
     */
    private void resetState() {
        this.setPenType(PEN_TYPE.PLAIN_PEN);
        this.setPenColor(DEFAULT.PEN_COLOR_DEFAULT);
        mPathInfo.reset();
    }

    /**
     * Kept so getBackgroundColor can return the color; View offers no getter for it.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackGroundColor = color;
        super.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return mBackGroundColor;
    }

    private void setSmoothFlag(boolean mSmooth) {
        mSmoothFlag = mSmooth;
    }

    private boolean getSmoothFlag() {
        return mSmoothFlag;
    }

    /**
     * Shows a copy of the given bitmap as the drawing, reusing the existing canvas; a null
     * argument changes nothing.
     */
    protected void setTempForeBitmap(Bitmap bp) {
        if (bp != null) {
            recycleCanvasBitmap();
            mBitmap = BitmapUtils.copyBitmap(bp);
            if ((mBitmap != null) && (mCanvas != null)) {
                mCanvas.setBitmap(mBitmap);
                invalidate();
            }
        }
    }

    private void setPenStyle(int style) {
        mCurPenProp.setStyle(intToStyle(style));
    }

    private void getPenStyle(int style) {
        mCurPenProp.getStyle();
    }

    private byte[] getBitmapArry() {
        return BitmapUtils.bitmapToBytes(mBitmap);
    }

    /**
     * Steps the path manager back and rebuilds the bitmap from the remaining tagged paths.
     */
    public void undo() {
        if (mPathInfo != null) {
            mPathInfo.undoPath();
            redrawAllPaths();
            invalidate();
        }
    }

    /**
     * Bitmap history is separate from path history: the bitmap is replaced by the one the path
     * manager returns, and a new canvas is built for it.
     */
    public void redoBitmap() {
        if (mPathInfo != null) {
            mBitmap = mPathInfo.redoBitmap();
            mCanvas = new Canvas();
            mCanvas.setBitmap(mBitmap);
            invalidate();
        }
    }

    public void undoBitmap() {
        if (mPathInfo != null) {
            mBitmap = mPathInfo.undoBitmap();
            mCanvas = new Canvas();
            mCanvas.setBitmap(mBitmap);
            invalidate();
        }
    }

    public boolean canUndoBitmap() {
        return mPathInfo.canUndoBitmap();
    }

    public boolean canRedoBitmap() {
        return mPathInfo.canRedoBitmap();
    }

    public void redo() {
        if (mPathInfo != null) {
            mPathInfo.redoPath();
            redrawAllPaths();
            invalidate();
        }
    }

    public boolean canUndo() {
        return mPathInfo.canUndo();
    }

    public boolean canRedo() {
        return mPathInfo.canRedo();
    }

    @Override
    public String toString() {
        return "mPaint" + this.mCurrentPainter + mPathInfo;
    }

    /**
     * Draws the tool's current path straight onto the bitmap; highLight uses it for its two
     * passes.
     */
    protected void redrawPath(ToolInterface painter_) {
        painter_.draw(mCanvas);
    }

    /**
     * Redraw every path with its existing tool.
     *
     * @see #redrawAllPaths()
     * @see #firstDrawRedrawAllPaths()
     */
    protected void redrawAllPathsFirst() {
        // Clears to transparent without drawing the loaded image, then draws every path whatever
        // its tag; each path must already have a tool.
        if (null != mBitmap) {
            mBitmap.eraseColor(Color.TRANSPARENT);

            //redraw all path here
            for (final SerPath sp : mPathInfo.getPaths()) {
                sp.tool.redraw(mCanvas, sp, this.getViewMatrix());
            }
        }
    }

    /**
     * Recreate the tools of the visible paths and redraw them on the view canvas.
     *
     * @see #redrawAllPathsFirst()
     * @see #firstDrawRedrawAllPaths()
     *
     * @param canvas
     */
    protected void redrawAllPaths(Canvas canvas) {
        // Only paths tagged 1, 2, 16 or 128 are drawn. Paths tagged 4, 8 or 32 stay off the bitmap
        // until their tag changes. Each drawn path gets a new tool and a path transformed by the
        // current view matrix, over the loaded bitmap if there is one.
        if (null != mBitmap) {
            // The order matters: clear first, then the base image, then the strokes on top of it.
            mBitmap.eraseColor(Color.TRANSPARENT);
            if (null != mOrgBitMap) {
                mCanvas.drawBitmap(mOrgBitMap, this.getViewMatrix(), null);
            }
            for (final SerPath sp : mPathInfo.getPaths()) {
                if (sp.version == 1 ||
                        sp.version == 2 ||
                        sp.version == 16 ||//rectRotate
                        sp.version == 128 //selected
                    ) {
                    // Building a new tool here also changes mCurrentPainter.
                    sp.tool = this.createNewPen(sp.getPen());

                    Shapable shapeTool = (Shapable) sp.tool;
                    Path path = mPathInfo.buildPath(sp);
                    path.transform(this.getViewMatrix());
                    shapeTool.setPath(path);
                    shapeTool.setMatrix(this.getViewMatrix());

                    sp.tool.redraw(mCanvas, sp, this.getViewMatrix());
                }
            }
        }
    }

    protected void redrawAllPaths() {
        redrawAllPaths(mCanvas);
    }

    protected void firstDrawRedrawAllPaths() {
        redrawAllPaths(mFirstDrawCanvas);
    }

    /**
     * Redraw the visible paths at full alpha, reusing their existing tools.
     *
     * @return true
     */
    protected boolean RedrawAllPathsPlain() {
        // Cheap redraw used while the matrix is changing. It reuses each path's tool, transforms
        // the rebuilt path, and draws it at full alpha instead of calling the tool's own redraw.
        if (null != mBitmap) {
            mBitmap.eraseColor(Color.TRANSPARENT);
            //redraw all path here
            for (final SerPath sp : mPathInfo.getPaths()) {
                if (sp.version == 1 ||
                        sp.version == 2 ||
                        sp.version == 16 ||//rectRotate
                        sp.version == 128 //selected
                    ) {
                    Shapable shapeTool = (Shapable) sp.tool;
                    Path path = mPathInfo.buildPath(sp);
                    path.transform(this.getViewMatrix());
                    shapeTool.setPath(path);
                    shapeTool.setMatrix(this.getViewMatrix());

                    PaintTool paintTool = (PaintTool) sp.tool;
                    // The tool's alpha is forced to opaque for this draw and put back afterwards,
                    // so the next full redraw uses the stroke's own alpha.
                    int oldAlpha = paintTool.paint.getAlpha();
                    paintTool.paint.setAlpha(255);
                    sp.tool.draw(mCanvas);
                    paintTool.paint.setAlpha(oldAlpha);
                }
            }
        }

        return true;
    }

    protected volatile Matrix mOriginMatrix = new Matrix();
    private float[] mMatrixValues = new float[9];

    /**
     * Keeps a private copy so that later edits to the caller's matrix do not move the view, and
     * caches its nine values for the scale and translation lookups.
     */
    private void updateMatrixInfo(Matrix matrix) {
        mOriginMatrix = new Matrix(matrix);
        mOriginMatrix.getValues(mMatrixValues);
    }

    /**
     * The first call of a change applies the matrix, redraws and starts the watcher. Later calls
     * always store the matrix but redraw only if enough of the frame budget has passed: if the
     * last redraw took 13 ms, a call 15 ms after it ended is skipped, since 15 < 33 - 13, and one
     * 21 ms after it ended redraws.
     */
    private void setViewMatrix(Matrix m) {
        if (0 == mMatricChangeTime) { // first call
            updateMatrixInfo(m);
            this.RedrawAllPathsPlain();
            this.onMatrixChangeStart(m);
            invalidate();
        }

        // The matrix is kept even when the redraw waits, so the last one of a change is the one
        // that the watcher and the final redraw use.
        updateMatrixInfo(m);
        if (System.currentTimeMillis() - mMatricChangeTime < (mMatrixChangePerFrameTime - mMatrixDrawTime))
            return;

        // Holds the start time here so the duration can be taken after the redraw.
        mMatrixDrawTime = System.currentTimeMillis();
        this.RedrawAllPathsPlain();


        invalidate();
        mMatricChangeTime = System.currentTimeMillis();
        // Duration of the redraw just done, which shortens the wait before the next one.
        mMatrixDrawTime = mMatricChangeTime - mMatrixDrawTime;
    }

    /**
     * With notWatch true, the matrix is applied with a full redraw at once, with no throttling and
     * no change of state; otherwise the throttled path with the watcher is used.
     */
    public void setViewMatrix(Matrix m, Boolean notWatch) {
        if (notWatch == true) {
            updateMatrixInfo(m);
            redrawAllPaths();
            invalidate();
        } else {
            setViewMatrix(m);
        }
    }

    /**
     * Returns the shared matrix itself, not a copy.
     */
    private Matrix getViewMatrix() {
        return mOriginMatrix;
    }

    protected void getViewMatrixValues(float[] matrixValues) {
        mOriginMatrix.getValues(matrixValues);
    }

    protected float getViewTransX() {
        return mMatrixValues[Matrix.MTRANS_X];
    }

    protected float getViewTransY() {
        return mMatrixValues[Matrix.MTRANS_Y];
    }

    /**
     * Polls every 200 ms while a matrix change is active. When the matrix is the same as at the
     * previous poll, it posts to the handler and ends, so the finish comes between 200 and 400 ms
     * after the last update.
     */
    class MatrixWatcher extends Thread {
        final int pollInterval = 200; // MSECONDS
        Matrix lastMatrix;

        public MatrixWatcher(Matrix m) {
            lastMatrix = new Matrix(m);
        }

        @Override
        public void run() {
            for (; true == mIsMatrixChange; ) {
                try {
                    Thread.sleep(pollInterval);// millisecond
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Matrix nowM = new Matrix(getViewMatrix());
                // Matrix.equals compares the values; it reads the volatile field for the matrix
                // the UI thread set most recently.
                if (lastMatrix.equals(mOriginMatrix)) {
                    Message msg = new Message();
                    mMatrixHandler.sendMessage(msg);
                    mIsMatrixChange = false;
                } else {
                    lastMatrix = nowM;
                }
            }
        }
    }

    /**
     * Created with no looper, so it binds to the thread building the view and runs
     * onMatrixChangeFinished there, off the watcher thread.
     */
    private Handler mMatrixHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onMatrixChangeFinished();
        }

    };

    /**
     * Only the first call of a change starts a watcher. The state switches to MATRIX, which blocks
     * touch input and rectangle selection until the change ends.
     */
    private void onMatrixChangeStart(Matrix nowMatrix) {
        if (!mIsMatrixChange) {
            mIsMatrixChange = true;
            mPreStateMachine = mStateMachine;
            mStateMachine = STATE_MATRIX;
            MatrixWatcher matrixWathcer = new MatrixWatcher(nowMatrix);
            matrixWathcer.start();
            if (DEBUG) Log.i(TAG, "onMatrixChangeStart");
        }
    }

    /**
     * Restores the earlier state and zeroes the change time, so the next setViewMatrix counts as a
     * new change, then does a full redraw with fresh tools.
     */
    private void onMatrixChangeFinished() {
        mStateMachine = mPreStateMachine;
        mMatricChangeTime = 0;
        redrawAllPaths();
        invalidate();
        if (DEBUG) Log.i(TAG, "onMatrixChangeFinished");
    }

    public PaintViewHolder getHolder() {
        return mPaintViewHolder;
    }

    /**
     * Stores each callback in the view's fields, replacing any earlier one.
     */
    private PaintViewHolder mPaintViewHolder = new PaintViewHolder() {

        @Override
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback) {
            mOndeleteCallback = onDeleteCallback;
        }

        @Override
        public void setOnTouchCallback(OnTouchCallback onTouchCallback) {
            mOntouchCallback = onTouchCallback;
        }

        @Override
        public void setOnSelectCallback(OnSelectCallback onSelectCallback) {
            mOnSelectCallback = onSelectCallback;

        }
    };

    //保存点时间；
     long mPreTime = -1;
     /**
      * mPreTime is the time of the previous curve sample, or -1 before the first move of a stroke;
      * intervalTime is the gap in milliseconds used for speed.
      */
     long intervalTime = 1;
    private PointF mPrevPoint = new PointF();

    private PointF mPrevMovePoint = new PointF();
    private float mPrevVelocity = 0;

    /**
     * Returns the live point object, which each move sample replaces.
     */
    public PointF getPrevMovePoint() {
        return mPrevMovePoint;
    }

    private float distanceBetween(PointF previousPoint, PointF currentPoint) {

        return (float) Math.sqrt((currentPoint.y - previousPoint.y)
                * (currentPoint.y - previousPoint.y)
                + (currentPoint.x - previousPoint.x)
                * (currentPoint.x - previousPoint.x));
    }

    float mEraserX = 0;
    float mEraserY = 0;

    /**
     * Picks the tool type of the last pointer with a known type, rejects types the pen mode does
     * not accept, and then routes by state. Any pending transform is applied whenever an event is
     * rejected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int motionEventToolType = 0;
        int reallyPointerIndex = 0;

        int pointerCount = event.getPointerCount();

        for (int i = 0; i < pointerCount; ++i) {
            int curToolType = event.getToolType(i);
            if ((MotionEvent.TOOL_TYPE_STYLUS == curToolType) ||
                    (MotionEvent.TOOL_TYPE_ERASER == curToolType) ||
                    (MotionEvent.TOOL_TYPE_FINGER == curToolType) ||
                    (MotionEvent.TOOL_TYPE_MOUSE == curToolType)) {
                motionEventToolType = curToolType;
                reallyPointerIndex = i;
            }
        }

        // whether the tool type is accepted by the current pen mode
        boolean toolAccepted;
        // The mode is compared directly with the tool type: mode STYLUS (2) accepts only a stylus
        // (2), ALL accepts any known type, and type 0 means no pointer had a known type.
        if (((mPenMode != motionEventToolType) && (mPenMode != PEN_MODE.ALL))
                || (motionEventToolType == 0)) {
            toolAccepted = false;
        } else {
            toolAccepted = true;
        }

        // Rejected non-eraser events are consumed.
        if ((MotionEvent.TOOL_TYPE_ERASER != motionEventToolType) &&
                (toolAccepted == false)) {
            if (DEBUG) {
                Log.i(TAG, "transfer event to lower view, invalid motionEventToolType = " + motionEventToolType);
            }

            mPathInfo.applyPendingTransform();

            return true;
        } else if ((MotionEvent.TOOL_TYPE_ERASER == motionEventToolType) &&
                (mPenMode == PEN_MODE.FINGER)) {
            if (DEBUG) {
                Log.i(TAG, "transfer event to lower view, invalid motionEventToolType = " + motionEventToolType);
            }
            mPathInfo.applyPendingTransform();

            return false;
        }
        // A stylus is swallowed while the watcher runs, whereas other types reach the next check
        // and are returned unconsumed.
        if (motionEventToolType == MotionEvent.TOOL_TYPE_STYLUS) {
            if (mIsMatrixChange) {
                return true;
            }
        }
        if (isLockCanvas() || (STATE_MATRIX == mStateMachine)) {
            if (DEBUG) {
                Log.i(TAG, "consume motion event, invalid mStateMachine = "+mStateMachine);
            }
            return false;
        }

        // Folds pointer actions onto the basic ones: POINTER_DOWN (5) becomes DOWN (0), POINTER_UP
        // (6) becomes UP (1), and HOVER_MOVE (7) becomes MOVE (2).
        int action = event.getActionMasked() % 5;

        // Touch up in the transform states returns straight away; every other handled path ends by
        // consuming the event.
        switch (mStateMachine) {
            case STATE_MOVE:
            case STATE_ROTATE:
            case STATE_SCALE: {
                float x = event.getX();
                float y = event.getY();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        statemachineTouchDown(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        statemachineTouchMove(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        statemachineTouchUp(x, y);
                        return true;
                    default:
                        break;
                }
                break;
            }

            case STATE_DRAW:
                // The tool types are tested as bits: a mouse (3) shares the stylus bit, so it
                // takes this branch and keeps its reported pressure.
                if ((motionEventToolType & MotionEvent.TOOL_TYPE_STYLUS) != 0) {

                    if (!getEraserMode()) {
                        // historical events
                        int loopCount = event.getHistorySize();
                        for (int j = 0; j < loopCount; j++) {
                            float historicalX = event.getHistoricalX(j);
                            float historicalY = event.getHistoricalY(j);
                            float historicalPressure = event.getHistoricalPressure(j);
                            touchEventStylus(event, action, historicalX, historicalY, historicalPressure, event.getHistoricalEventTime(j));
                        }

                        // current events
                        float x = event.getX(reallyPointerIndex);
                        float y = event.getY(reallyPointerIndex);
                        float pressure = event.getPressure(reallyPointerIndex);

                        touchEventStylus(event, action, x, y, pressure, event.getEventTime());
                    } else {
                        float x = event.getX();
                        float y = event.getY();

                        touchEventEraser(action, x, y);
                    }
                } else if ((motionEventToolType & MotionEvent.TOOL_TYPE_FINGER) != 0) {
                    if (!getEraserMode()) {
                        // historical events
                        int loopCount = event.getHistorySize();
                        float fingerPressure = DEFAUT_FINGER_PRESSURE;
                        for (int j = 0; j < loopCount; j++) {
                            float historicalX = event.getHistoricalX(j);
                            float historicalY = event.getHistoricalY(j);
                            touchEventStylus(event, action, historicalX, historicalY, fingerPressure, event.getHistoricalEventTime(j));
                        }

                        // current events
                        float x = event.getX();
                        float y = event.getY();
                        touchEventStylus(event, action, x, y, fingerPressure, event.getEventTime());
                    } else {
                        float x = event.getX();
                        float y = event.getY();

                        touchEventEraser(action, x, y);
                    }
                } else if ((motionEventToolType & MotionEvent.TOOL_TYPE_MOUSE) != 0) {
                    if (!getEraserMode())
                        touchEventStylus(event, action, event.getX(), event.getY(), 1.0f, event.getEventTime());
                    else {
                        float x = event.getX();
                        float y = event.getY();

                        touchEventEraser(action, x, y);
                    }
                } else if (MotionEvent.TOOL_TYPE_ERASER == motionEventToolType) {
                    float x = event.getX();
                    float y = event.getY();

                    touchEventEraser(action, x, y);
                }
                break;

            default:
                break;
        }
        return true;

    }

    /**
     * Passes an external event straight to the stroke handler with its raw action and pressure,
     * skipping the tool-type, lock and state checks in onTouchEvent.
     */
    private void dealData(MotionEvent event) {
        touchEventStylus(event, event.getAction(), event.getX(), event.getY(), event.getPressure(), event.getEventTime());
    }

    public void onBluetoothDeviceDataReceived(MotionEvent event) {
        dealData(event);
    }

    /**
     * Finishes a transform. It pushes history, applies the layer's move, rotation or scale to the
     * tagged paths in the path manager, drops the layer and leaves selection mode without a
     * rebuild. The select callback hears every up in these states.
     */
    private void statemachineTouchUp(float x, float y) {
        if (bInRectSelect) {
            mViewLayer.onTouchUp(x, y);
            mPathInfo.pushStack();
            if (STATE_MOVE == mStateMachine) {
                mPathInfo.applyMove(mViewLayer.getOrigin().x, mViewLayer.getOrigin().y);
            } else if (STATE_ROTATE == mStateMachine) {
                mPathInfo.applyRotate(mViewLayer.getCenter().x, mViewLayer.getCenter().y, ((RotateViewLayer) mViewLayer).getAngle());
            } else if (STATE_SCALE == mStateMachine) {
                mPathInfo.applyScale(mViewLayer.getCenter().x, mViewLayer.getCenter().y, ((ScaleViewLayer) mViewLayer).getScaleX(), ((ScaleViewLayer) mViewLayer).getScaleY());
            }
            if (mViewLayer != null) {
                mViewLayer = null;
            }
            rectCancelSelectBitmap();

        }
        if (mOnSelectCallback != null) {
            mOnSelectCallback.onTouchUp(x, y);
        }


    }

    /**
     * A drag that started outside the rectangle is treated as a fresh press on each move, so
     * entering the rectangle starts the transform, and any point outside cancels the selection.
     */
    private void statemachineTouchMove(float x, float y) {
        if (bInRectSelect) {
            mViewLayer.onTouchMove(x, y);
            invalidate();
        } else {
            statemachineTouchDown(x, y);
        }
    }


    /**
     * A press inside the rectangle builds the layer for the current state, and only the move layer
     * gets the bitmap and canvas as a cache. A press outside cancels the selection.
     */
    private void statemachineTouchDown(float x, float y) {
        if (this.inRectSelect(x, y)) {
            bInRectSelect = true;

            // Keeps the layer at least 10 pixels wide and tall, even for a near-empty selection.
            int width = Math.max(gRectSelect.right - gRectSelect.left, 10);
            int height = Math.max(gRectSelect.bottom - gRectSelect.top, 10);
            if (STATE_MOVE == mStateMachine) {
                mViewLayer = new MoveViewLayer(gRectSelect.left, gRectSelect.top, width, height, mBitmapWidth, mBitmapHeight);
                mViewLayer.setCacheBitmap(mBitmap);
                mViewLayer.setCacheCanvas(mCanvas);
            } else if (STATE_ROTATE == mStateMachine) {
                mViewLayer = new RotateViewLayer(gRectSelect.left, gRectSelect.top, width, height, mBitmapWidth, mBitmapHeight);
            } else if (STATE_SCALE == mStateMachine) {
                mViewLayer = new ScaleViewLayer(gRectSelect.left, gRectSelect.top, width, height, mBitmapWidth, mBitmapHeight);
            }

            // The tools outlined by rectSelect go to the layer; after rectSelectBitmap this is the
            // list from the last rectSelect, or null if none ran.
            mViewLayer.attachTools(gPenToolsToEdit, 0, 0);
            mViewLayer.onTouchDown(x, y);
        } else {
            rectCancelSelectBitmap();
        }
    }
}
