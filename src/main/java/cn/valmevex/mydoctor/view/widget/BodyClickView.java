/*
 * Draws a body image through a matrix and lets the user touch regions of it, outlining the touched
 * region and reporting it to a listener on release. setImageStreams loads a BodyArea tree and
 * decodes the bitmap, then layoutImage centres and scales the image and flattens the tree into
 * areaMap and checkAreaMap, keyed by areaId. On each touch, hitTestArea turns view coordinates
 * back into image coordinates using the matrix's translation and scale, and keeps at most one
 * matching id in selectedAreaIds. onDraw outlines that area, and notifyAreaClick reports it on
 * ACTION_UP. The view and image sizes are static fields, so every instance shares them.
 */
package cn.valmevex.mydoctor.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.BodyArea;
import cn.valmevex.mydoctor.utils.BodyAreaLoader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class BodyClickView extends View {

	// view x、y
	static int viewWidth = 0;
	static int viewHeight = 0;

	// 图片x、y
	private static int imageWidth = 0;
	private static int imageHeight = 0;

	Bitmap bitmap = null;
	private BodyArea rootArea;
	/**
	 * Holds only areas whose check area is non-null; hitTestArea iterates this map, so an area
	 * without one can never be selected.
	 */
	private Map<String, BodyArea.CheckArea> checkAreaMap;
	private Map<String, BodyArea> areaMap;
	/**
	 * hitTestArea stops at its first hit, so this set holds at most one id; notifyAreaClick
	 * reports its first element.
	 */
	private Set<String> selectedAreaIds;

	private float verticalPadding = 0;
	private PointF downPoint;
	private PointF movePoint;
	private Matrix tempMatrix;
	private Matrix imageMatrix;
	private float[] matrixValues;

	// 缩放模式：0 不缩放，1 按宽适配，2 按高适配，3 宽高都适配
	private short scaleMode = 0;

	/**
	 * One rectangle is reused for every isInArea call rather than allocated per touch.
	 */
	private final RectF hitRect = new RectF();
	private Context context;
	private BodyAreaClickListener clickListener;

	private float maxScale;
	private float minScale;

	private long downTime;
	private MotionEvent lastEvent = null;

	public BodyClickView(Context context) {
		super(context);
		initView();
	}

	public BodyClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BodyClickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BodyClickView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		context = getContext();
		checkAreaMap = new HashMap<String, BodyArea.CheckArea>();
		areaMap = new HashMap<String, BodyArea>();
		selectedAreaIds = new LinkedHashSet<String>();
		downPoint = new PointF();
		tempMatrix = new Matrix();
		imageMatrix = new Matrix();
		movePoint = new PointF();
		matrixValues = new float[9];
		// minScale starts at 1 and scaleImageToFit replaces it with the fitted scale; reset
		// restores both starting values.
		maxScale = 4;
		minScale = 1;
		// scaleImageToFit subtracts this twice from the view height, once for the top margin and
		// once for the bottom, when fitting by height.
		verticalPadding = getResources().getDimension(R.dimen.pictrue_v_margin);
		getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutChangeListener(this));
	}

	/**
	 * Returns the matrix to identity and clears areas and selection, but keeps bitmap and
	 * rootArea; setImageWithMode and setImageStreams call it before installing new content.
	 */
	public void reset() {
		scaleMode = 0;
		areaMap.clear();
		checkAreaMap.clear();
		selectedAreaIds.clear();
		downPoint.x = 0;
		downPoint.y = 0;

		movePoint.x = 0;
		movePoint.y = 0;

		tempMatrix.reset();

		minScale = 1;
		maxScale = 4;
		imageMatrix.reset();
		for (int i = 0; i < 9; i++) {
			matrixValues[i] = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			// imageMatrix applies the centring translate and fit scale; outlines are drawn
			// afterwards so they sit on top of the image.
			canvas.drawBitmap(bitmap, imageMatrix, null);
			drawCheckedAreas(canvas);
		}
	}

	private void drawCheckedAreas(Canvas canvas) {
		for (String id : selectedAreaIds) {
			float scale = getCurrentScale();

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setARGB(255, 255, 175, 109);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(getContext().getResources()
					.getDimensionPixelSize(R.dimen.body_stroke_width));
			// Paths are in image pixels, so the canvas is scaled by the current scale and shifted
			// by half the leftover space in image units. For example, view 1080, image 540, scale
			// 1.5 gives (720 − 540) / 2 = 90 units, which is 135 pixels and matches the matrix
			// translation.
			canvas.scale(scale, scale);
			canvas.translate((viewWidth / scale - imageWidth) / 2,
					(viewHeight / scale - imageHeight) / 2);// translate
															// 实际上是修改了画布的坐标系统x,y轴坐标的原点，一开始原点在（0，0），经过这一步translate之后，原点变为（a,b）
			canvas.drawPath(checkAreaMap.get(id).getPath(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The super result is kept only when there is no bitmap; with a bitmap every event is
		// consumed, so later MOVE and UP events keep arriving.
		boolean result = super.onTouchEvent(event);
		int actionCode = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if (bitmap != null) {
			switch (actionCode) {
			// 手指压下屏幕,第一个点，用户开始触屏的时候只执行一次
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				// There is no break here: ACTION_DOWN falls into the MOVE case, so a press
				// hit-tests and highlights at once.
				downPoint.set(x, y);
			// 滑动,用户在触屏上滑动时会不断的执行
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			// 离开屏幕，最后一个点，用户停止触屏的时候只执行一次
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL also re-runs the hit test, but notifyAreaClick reports only on ACTION_UP.
				onTouchEnd(event);
				break;
			}
			result = true;
		}
		return result;
	}

	/**
	 * 触摸结束
	 * 
	 * @param event
	 */
	protected void onTouchEnd(MotionEvent event) {
		hitTestArea(event);
		notifyAreaClick(event);
		invalidate();
	}

	/**
	 * 滑动
	 * 
	 * @param event
	 */
	protected void onTouchMove(MotionEvent event) {
		hitTestArea(event);
		invalidate();
	}

	/**
	 * 回调监听结果
	 * 
	 * @param event
	 */
	private void notifyAreaClick(MotionEvent event) {
		// The report uses the selection that the release point itself produced; a release outside
		// every area empties the selection, so nothing is reported.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& !selectedAreaIds.isEmpty()) {
			Iterator<String> idIterator = selectedAreaIds.iterator();
			if (idIterator.hasNext()) {
				String id = idIterator.next();
				BodyArea area = areaMap.get(id);
				clickListener.onBodyClick(this, area);
			}
		}
	}

	/**
	 * 点击了那一块地址
	 * 
	 * @param event
	 */
	protected void hitTestArea(MotionEvent event) {
		// The selection is rebuilt from scratch on each event, so moving off an area removes its
		// outline.
		selectedAreaIds.clear();
		float[] moveXY = getCurrentMoveXY();
		float scale = getCurrentScale();
		for (String areaId : checkAreaMap.keySet()) {
			// Undoes the matrix by subtracting the translation and dividing by the scale. For
			// example, translation 135, scale 1.5 and touch x 285 give (285 − 135) / 1.5 = 100
			// image pixels.
			if (checkAreaMap.get(areaId).isInArea(hitRect,
					(event.getX() - moveXY[0]) / scale,
					(event.getY() - moveXY[1]) / scale)) {
				selectedAreaIds.add(areaId);
				lastEvent = event;
				// The first match wins, in HashMap key order, so for overlapping areas the
				// insertion order does not decide which one is selected.
				break;
			}
		}
	}

	public void setImageBitmap(final Bitmap bitmap) {
		// This path skips layoutImage and reset empties the area maps, so the bitmap is drawn
		// untransformed at the origin with nothing to hit.
		setImageWithMode(bitmap, (short) 0);
	}

	public void setImageWithMode(final Bitmap bitmap,
			final short imageScaleMode) {
		reset();
		scaleMode = imageScaleMode;
		this.bitmap = bitmap;
		if (this.bitmap != null) {
			imageWidth = this.bitmap.getWidth();
			imageHeight = this.bitmap.getHeight();
		}
		invalidate();
	}

	public void setImageStreams(InputStream dataInput, InputStream imageInput,
			short imageScaleMode) {
		reset();
		scaleMode = imageScaleMode;
		rootArea = BodyAreaLoader.get(context).load(dataInput);
		bitmap = BitmapFactory.decodeStream(imageInput);
		// layoutImage reads the static view size; if it is still 0, centring and fitting are
		// skipped but the areas are still registered.
		layoutImage();
	}

	protected void layoutImage() {
		try {
			// 计算图片显示的位置
			if (bitmap != null) {
				// Sizes are refreshed before centring and fitting read them. Centring must come
				// first, because the fit is a postScale about the view centre, which keeps an
				// already centred image centred.
				imageHeight = bitmap.getHeight();
				imageWidth = bitmap.getWidth();
			}

			// 设置bodyImage置中
			centerImage(bitmap);

			// 缩放图片以适配view
			scaleImageToFit(bitmap);

			// 读取相应的区域
			registerArea(rootArea);

			invalidate();
		} catch (Exception e) {

		}
	}

	/**
	 * Walks the tree depth-first, with each parent registered before its children; a repeated
	 * areaId overwrites the earlier entry in both maps.
	 */
	protected void registerArea(BodyArea area) {
		if (area != null) {
			String areaId = area.areaId;
			BodyArea.CheckArea checkArea = area.getCheckArea();
			areaMap.put(areaId, area);
			if (checkArea != null)
				checkAreaMap.put(areaId, checkArea);
			for (BodyArea bodyArea : area.areas) {
				registerArea(bodyArea);
			}
		}
	}

	/**
	 * 获取当前的移动值
	 * 
	 * @return
	 */
	public float[] getCurrentMoveXY() {
		// Fills the shared matrixValues array and returns a new two-element array holding the x
		// and y translation.
		imageMatrix.getValues(matrixValues);
		return new float[] { matrixValues[Matrix.MTRANS_X],
				matrixValues[Matrix.MTRANS_Y] };
	}

	/**
	 * 获取当前的缩放比例
	 * 
	 * @return
	 */
	public float getCurrentScale() {
		imageMatrix.getValues(matrixValues);
		// When MSCALE_X is 0, as after a 90-degree rotation, the scale sits in the MSKEW_X slot.
		if (matrixValues[Matrix.MSCALE_X] == 0)
			return Math.abs(matrixValues[Matrix.MSKEW_X]);
		return Math.abs(matrixValues[Matrix.MSCALE_X]);
	}

	/**
	 * center the image in the view
	 * 设置bodyImage置中
	 */
	protected void centerImage(Bitmap b) {

		if (b == null || viewHeight == 0 || viewWidth == 0)
			return;

		// Uses integer division, so an image larger than the view gives a negative offset; view
		// 1080 and image 540 give a translation of 270.
		imageMatrix.setTranslate((viewWidth - imageWidth) / 2,
				(viewHeight - imageHeight) / 2);
	}

	/**
	 * 缩放图片以适配view
	 * 
	 * @param b
	 *            图片
	 */
	protected void scaleImageToFit(Bitmap b) {

		if (b == null || viewHeight == 0 || viewWidth == 0)
			return;

		// 宽、高方向的缩放比例
		float widthScale = minScale;
		float heightScale = minScale;

		// 按缩放模式计算宽、高方向适配view的比例
		if (scaleMode == 1 || scaleMode == 3)
			widthScale = (viewWidth * 1.0F) / imageWidth;

		if (scaleMode == 2 || scaleMode == 3)
			heightScale = ((viewHeight - verticalPadding * 2) * 1.0F)
					/ (imageHeight);

		// 单方向适配取该方向的比例，否则取两者中较小者作为最小缩放比例
		minScale = scaleMode == 1 ? widthScale : scaleMode == 2 ? heightScale
				: Math.min(widthScale, heightScale);

		imageMatrix.postScale(minScale, minScale, viewWidth / 2, viewHeight / 2);
	}

	public void setOnBodyClickListener(BodyAreaClickListener listener) {
		this.clickListener = listener;
	}

	public void clearSelection() {
		// This only hides the outline; the next touch rebuilds the selection.
		this.selectedAreaIds.clear();
		this.invalidate();
	}

}
