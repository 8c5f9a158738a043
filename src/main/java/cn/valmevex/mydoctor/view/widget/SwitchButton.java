/*
 * Draws a two-state slider from five bundled bitmaps and turns taps and horizontal drags into an
 * animated change of its own checked flag. onTouchEvent moves a thumb-centre position between
 * uncheckedPosition and checkedPosition. On release, a tap flips the state through performClick,
 * while a drag settles on whichever half the thumb ended in. Either way startAnimation steps
 * position each frame via AnimateRunnable until an end is reached, then dispatchCheckedChanged
 * runs 10 ms later to store the state and notify both listeners. onDraw reads position only
 * through drawX, so each change to position recomputes drawX and invalidates.
 */
package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.valmevex.mydoctor.R;

public class SwitchButton extends CheckBox {
	/**
	 * Animation speed in pixels per second, derived from animVelocityDp and screen density in
	 * initialize.
	 */
	private float animVelocity;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private final float offsetYDp;
	private Context context;
	private ViewParent parent;

	private float offsetY;
	private float checkedPosition;
	private float animSpeed;
	private PorterDuffXfermode xfermode;
	/**
	 * Kept here instead of in the superclass; isChecked and setChecked read and write only this
	 * field.
	 */
	private boolean checked = true;
	private int touchSlop;
	/**
	 * Current thumb centre in pixels, held between uncheckedPosition and checkedPosition by both
	 * dragging and animation.
	 */
	private float position;
	/**
	 * Set during a drag when the thumb is past the midpoint of its travel; read on release to pick
	 * the target state.
	 */
	private boolean pendingChecked;
	private float uncheckedPosition;
	/**
	 * Left edge of the thumb, which is also the horizontal shift of the sliding background in
	 * onDraw.
	 */
	private float drawX;
	private float thumbWidth;
	private float viewWidth;
	private float animPosition;
	private float downPosition;
	private float viewHeight;
	private float downX;
	private float downY;
	private boolean animating;
	private Bitmap pressedBitmap;
	private Bitmap maskBitmap;
	private Bitmap currentBitmap;
	private Paint paint;
	private Bitmap frameBitmap;
	/**
	 * A gesture shorter than this many milliseconds, and within touchSlop on both axes, counts as
	 * a tap.
	 */
	private int tapTimeout;
	private Bitmap unpressedBitmap;
	private Bitmap backgroundBitmap;
	private ClickRunnable clickRunnable;
	private CompoundButton.OnCheckedChangeListener widgetCheckedListener;
	private final int enabledAlpha = 255;
	private int alpha = enabledAlpha;
	private RectF bounds;
	private final float animVelocityDp = 350.0F;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attributeSet) {
		this(context, attributeSet,
				android.R.attr.checkboxStyle);

	}

	public SwitchButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.offsetYDp = 0;
		this.context = context;
		initialize();
	}

	private void initialize() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		Resources r = context.getResources();
		tapTimeout = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
		backgroundBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_bottom_default);
		pressedBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_pressed);
		unpressedBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_unpressed);
		frameBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_frame);
		maskBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_mask);
		currentBitmap = unpressedBitmap;
		thumbWidth = pressedBitmap.getWidth();
		viewWidth = maskBitmap.getWidth();
		viewHeight = maskBitmap.getHeight();
		// Positions are thumb centres. The checked centre sits half a thumb from the right edge and
		// the unchecked centre half a thumb from the left edge.
		checkedPosition = viewWidth - (thumbWidth / 2.0F);
		uncheckedPosition = thumbWidth / 2.0F;
		// Example: a 100 px wide mask and a 40 px thumb give centres 80 and 20, so drawX starts at
		// 60 when checked and 0 when not.
		this.position = checked ? checkedPosition : this.uncheckedPosition;
		this.drawX = positionToX(this.position);

		// Fix Offset according screen density of each device
		final float scale = getResources().getDisplayMetrics().density;

		// Rounds to the nearest pixel: at density 2.0, 350 * 2 + 0.5 truncates to 700 px per
		// second.
		this.animVelocity = (int) ((this.animVelocityDp * scale) + 0.5f);
		// offsetYDp is 0, so offsetY is 0 and the layer bounds match the mask exactly.
		this.offsetY = (int) ((this.offsetYDp * scale) + 0.5f);
		this.bounds = new RectF(0, offsetY, (float) maskBitmap.getWidth(),
				maskBitmap.getHeight() + offsetY);

		// SRC_IN keeps source pixels only where the destination is opaque, which onDraw uses to
		// clip the background to the mask.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	public void setEnabled(boolean enabled) {
		// Disabled halves the layer alpha to 127 by integer division, dimming the whole switch in
		// onDraw.
		this.alpha = enabled ? enabledAlpha : enabledAlpha / 2;
		super.setEnabled(enabled);
	}

	public boolean isChecked() {
		return this.checked;
	}

	/**
	 * Goes through setChecked, so the thumb jumps without animation and no listener is called.
	 */
	public void toggle() {
		setChecked(!this.checked);
	}

	/**
	 * Defers the state change and listener calls by 10 ms on this view's message queue, so they
	 * run after the current animation step returns.
	 */
	private void setCheckedDelayed(final boolean checked) {
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				SwitchButton.this.dispatchCheckedChanged(checked);
			}
		}, 10L);
	}

	public void setBackgroundResource(int bgResId) {
		this.backgroundBitmap = BitmapFactory.decodeResource(
				this.context.getResources(), bgResId);
		this.invalidate();
	}

	/**
	 * Moves the thumb straight to the matching end and redraws; does nothing if the state is
	 * unchanged, and never calls the listeners.
	 */
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			this.position = checked ? checkedPosition : uncheckedPosition;
			this.drawX = positionToX(this.position);
			invalidate();
		}
	}

	/**
	 * Listeners are called even when setChecked found the state already equal, so settling back
	 * onto the same side is still reported.
	 */
	public void dispatchCheckedChanged(boolean checked) {
		setChecked(checked);
		if (this.checkedChangeListener != null)
			this.checkedChangeListener.onCheckedChanged(this, checked);
		if (this.widgetCheckedListener != null)
			this.widgetCheckedListener.onCheckedChanged(this, checked);
	}

	@Override
	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.checkedChangeListener = onCheckedChangeListener;
	}

	/**
	 * Package-private second listener, called after the public one.
	 */
	void setOnCheckedChangeWidgetListener(
			CompoundButton.OnCheckedChangeListener onCheckedChangeWidgetListener) {
		this.widgetCheckedListener = onCheckedChangeWidgetListener;
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		// Distances from the last ACTION_DOWN point; only ACTION_UP reads them.
		float sx = Math.abs(x - this.downX);
		float sy = Math.abs(y - this.downY);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the gesture once the drag starts.
			disallowParentIntercept();
			this.downX = x;
			this.downY = y;
			this.currentBitmap = pressedBitmap;
			// Drag offsets are measured from the resting end for the current state.
			this.downPosition = checked ? checkedPosition
					: this.uncheckedPosition;
			break;
		case MotionEvent.ACTION_MOVE:
			float z = motionEvent.getEventTime() - motionEvent.getDownTime();
			// Example with ends 20 and 80: starting unchecked at 20 and moving 45 px right gives
			// 65, past the midpoint 50, so pendingChecked becomes true.
			this.position = (this.downPosition + motionEvent.getX() - this.downX);
			if (this.position <= this.uncheckedPosition) {
				this.position = this.uncheckedPosition;
			}
			if (this.position >= this.checkedPosition) {
				this.position = this.checkedPosition;
			}
			this.pendingChecked = this.position > uncheckedPosition
					+ (checkedPosition - uncheckedPosition) / 2.0F;
			this.drawX = positionToX(this.position);
			break;
		case MotionEvent.ACTION_UP:
			this.currentBitmap = unpressedBitmap;
			float t = motionEvent.getEventTime() - motionEvent.getDownTime();
			if ((sy < touchSlop) && (sx < touchSlop) && (t < tapTimeout)) {
				if (this.clickRunnable == null) {
					this.clickRunnable = new ClickRunnable();
				}
				// post returns false when the runnable cannot be queued, so the click then runs
				// directly.
				if (!post(this.clickRunnable)) {
					performClick();
				}
			} else
				startAnimation(this.pendingChecked);
			break;
		default:
			break;
		}
		invalidate();
		// When disabled this returns false, so Android stops delivering the rest of the gesture
		// after ACTION_DOWN.
		return isEnabled();
	}

	public boolean performClick() {
		// Animates toward the opposite state instead of toggling at once; the stored state changes
		// only when the animation reaches an end.
		startAnimation(!this.checked);
		return true;
	}

	private void disallowParentIntercept() {
		this.parent = getParent();
		if (this.parent != null)
			this.parent.requestDisallowInterceptTouchEvent(true);
	}

	private float positionToX(float position) {
		return position - thumbWidth / 2.0F;
	}

	protected void onDraw(Canvas canvas) {
		// Draws everything into one offscreen layer at alpha, so the mask compositing affects only
		// this view's pixels and the dimming applies to the finished result.
		canvas.saveLayerAlpha(bounds, alpha, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// draw mask
		canvas.drawBitmap(maskBitmap, 5.0F, offsetY, paint);

		// set Xfermode
		paint.setXfermode(xfermode);

		// draw background
		canvas.drawBitmap(backgroundBitmap, drawX + 5.0F, offsetY + 5.0F, paint);

		// clear Xfermode
		paint.setXfermode(null);

		// draw frame
		canvas.drawBitmap(frameBitmap, 5.0F, offsetY, paint);

		// draw thumb
		canvas.drawBitmap(currentBitmap, drawX, offsetY, paint);

		// Restoring composites the layer onto the view's canvas.
		canvas.restore();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes from the mask bitmap and does not depend on the parent's measure specs.
		setMeasuredDimension((int) viewWidth, (int) (viewHeight + 2f * offsetY));
	}

	private void startAnimation(boolean newChecked) {
		this.animating = true;
		this.animSpeed = (newChecked ? this.animVelocity : -this.animVelocity);
		this.animPosition = this.position;
		// The first step runs synchronously within this call.
		new AnimateRunnable().run();
	}

	private void stopAnimation() {
		this.animating = false;
	}

	private void stepAnimation() {
		// advance by one 16 ms frame
		this.animPosition += this.animSpeed * 16.0F / 1000.0F;
		if (this.animPosition >= this.checkedPosition) {
			stopAnimation();
			this.animPosition = this.checkedPosition;
			setCheckedDelayed(true);
		} else if (this.animPosition <= this.uncheckedPosition) {
			stopAnimation();
			this.animPosition = this.uncheckedPosition;
			setCheckedDelayed(false);
		}
		setPosition(this.animPosition);
	}

	private void setPosition(float position) {
		this.position = position;
		this.drawX = positionToX(this.position);
		invalidate();
	}

	private final class AnimateRunnable implements Runnable {

		public void run() {
			// After stopAnimation clears the flag, the runnable is posted once more but does
			// nothing on that run, which ends the loop.
			if (SwitchButton.this.animating) {
				SwitchButton.this.stepAnimation();
				AnimationScheduler.postDelayed(this);
			}
		}
	}

	private final class ClickRunnable implements Runnable {

		public void run() {
			SwitchButton.this.performClick();
		}
	}
}
