/*
 * A LinearLayout that paints a growing circle over whichever clickable child is pressed, clipped
 * to that child's bounds. On ACTION_DOWN, dispatchTouchEvent picks the child and startRipple sets
 * the centre, speed and end radius. dispatchDraw then grows the radius on each frame and reposts
 * itself every 80 ms until the circle passes maxRadius and the finger is up. performClick on the
 * layout itself returns at once and runs the real click 400 ms later through run.
 */
package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;

import java.util.List;

public class RevealLayout extends LinearLayout implements Runnable {

	private int minSize;
	private int targetWidth, targetHeight;
	private int maxRadius, maxSize;
	private int radius = 0;
	private float touchX, touchY;
	private Paint ripplePaint;
	private boolean pressed = false;
	private ResetRippleTask resetTask = new ResetRippleTask(this);
	private int rippleSpeed;
	private boolean animating = false;
	View targetView;
	private int[] locationOnScreen;

	public RevealLayout(Context context) {
		super(context);
		initPaint();
	}

	public RevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public RevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		this.locationOnScreen = new int[2];
		this.ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setWillNotDraw(false);
		ripplePaint.setColor(getResources().getColor(R.color.ripple_color));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The layout's screen position is cached here so startRipple can convert a child's screen
		// position into layout coordinates.
		this.getLocationOnScreen(locationOnScreen);
	}

	/**
	 * 对Touch事件的屏蔽和处理需要重写此方法（拦截Touch事件）
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Raw screen coordinates are used because isTouchInside compares them with
		// getLocationOnScreen values.
		int downX = (int) event.getRawX();
		int downY = (int) event.getRawY();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			View hitView = findTouchedView(this, downX, downY);
			if (hitView != null && hitView.isClickable() && hitView.isEnabled()) {
				this.targetView = hitView;
				startRipple(event, hitView);
				postInvalidateDelayed(80);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			pressed = false;
			postInvalidateDelayed(80);
			// ACTION_UP returns true without calling super, so children do not get the UP through
			// this path; resetTask receives the event and runs 400 ms later.
			resetTask.event = event;
			this.postDelayed(resetTask, 400);
			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			// 按的时候松开 触发
			pressed = false;
			postInvalidateDelayed(80);
		}
		return super.dispatchTouchEvent(event);
	}

	private View findTouchedView(View parentView, int x, int y) {
		// Returns the first touchable in getTouchables order whose bounds contain the point, so
		// when views overlap the earlier one wins.
		List<View> touchables = parentView.getTouchables();
		for (View touchable : touchables) {
			if (isTouchInside(touchable, x, y)) {
				return touchable;
			}
		}
		return null;
	}

	final boolean isTouchInside(View view, int x, int y) {
		int[] pointOnScreen = new int[2];
		view.getLocationOnScreen(pointOnScreen);
		int left = pointOnScreen[0];
		int top = pointOnScreen[1];
		// Bounds use the measured size and include their edges, so a point exactly on the right or
		// bottom edge counts as inside.
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();
		if (view.isClickable() && y >= top && y <= bottom && x >= left
				&& x <= right) {
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!animating || targetWidth <= 0 || targetView == null) {
			return;
		}

		// The radius speeds up fourfold once it passes half the shorter side. For a 200×80 child,
		// speed is 10, so the radius runs 10, 20, …, 50 and then grows by 40 per frame.
		if (radius > minSize / 2) {
			radius += rippleSpeed * 4;
		} else {
			radius += rippleSpeed;
		}

		int[] pointOnScreen = new int[2];
		// Both positions are re-read each frame, so the clip follows the child if it moves.
		this.getLocationOnScreen(locationOnScreen);
		targetView.getLocationOnScreen(pointOnScreen);
		int left = pointOnScreen[0] - locationOnScreen[0];
		int top = pointOnScreen[1] - locationOnScreen[1];
		int right = left + targetView.getMeasuredWidth();
		int bottom = top + targetView.getMeasuredHeight();
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		canvas.drawCircle(touchX, touchY, radius, ripplePaint);
		canvas.restore();

		// Invalidate status
		if (radius <= maxRadius) {
			// Redraws continue while the radius is within maxRadius. Past it, a held press stops
			// reposting, and the redraw posted on UP grows the radius once more and clears
			// animating; the final redraw then returns early, which removes the circle.
			postInvalidateDelayed(80, left, top, right, bottom);
		} else if (!pressed) {
			animating = false;
			postInvalidateDelayed(80, left, top, right, bottom);
		}
	}

	@Override
	public boolean performClick() {
		// Posts this Runnable, so run calls the real performClick 400 ms later while this call
		// reports the click as handled at once.
		this.postDelayed(this, 400);
		return true;
	}

	@Override
	public void run() {
		super.performClick();

	}

	private void startRipple(MotionEvent event, View hitView) {
		// These coordinates are relative to this layout, whose dispatchTouchEvent receives the
		// event, and the circle is drawn in the same coordinates.
		touchX = event.getX();
		touchY = event.getY();
		targetWidth = hitView.getMeasuredWidth();
		targetHeight = hitView.getMeasuredHeight();
		minSize = Math.min(targetWidth, targetHeight);
		maxSize = Math.max(targetWidth, targetHeight);
		radius = 0;
		animating = true;
		pressed = true;
		// Integer division means a child shorter than 8 pixels on its smaller side gets speed 0,
		// so the radius stays at 0.
		rippleSpeed = minSize / 8;

		int[] pointOnScreen = new int[2];
		hitView.getLocationOnScreen(pointOnScreen);
		int left = pointOnScreen[0] - locationOnScreen[0];
		int touchXInTarget = (int) touchX - left;
		// Only horizontal distance is used: child left 100, width 200 and touch x 150 give 50
		// inside, so maxRadius is max(50, 150) = 150.
		maxRadius = Math.max(touchXInTarget, targetWidth - touchXInTarget);
	}

}
