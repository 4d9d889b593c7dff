/*
 * Keeps two matrices whose product, base followed by supplementary, becomes the ImageView matrix.
 * mBaseMatrix fits and centres the drawable and is rebuilt, with the user matrix cleared, whenever
 * the image or the view size changes. mSuppMatrix collects drags, pinches and fling steps from the
 * ScaleDragDetector callbacks. Every change ends in checkAndDisplayMatrix, which shifts the user
 * matrix so the image leaves no gaps and then applies the product. A fling runs on an OverScroller
 * stepped once per animation frame.
 */
package com.garlalin.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.garlalin.view.gesture.GestureDetector;
import com.garlalin.view.gesture.OnGestureListener;
import com.garlalin.view.gesture.ScaleDragDetector;

/**
 * ImageView whose image is fitted to the view and can be zoomed with two fingers (up to
 * MAX_SCALE times), and, while zoomed, dragged and flung. While the image is not zoomed, a parent
 * such as a ViewPager still gets horizontal swipes.
 */
public class PhotoView extends ImageView implements OnGestureListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	/** 图片适应控件大小（居中）的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private final GestureDetector mDetector;
	private final OverScroller mScroller;
	private int mFlingX;
	private int mFlingY;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is required for setImageMatrix to take effect.
		super.setScaleType(ScaleType.MATRIX);
		mScroller = new OverScroller(context);
		mDetector = new ScaleDragDetector(context);
		mDetector.setOnGestureListener(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new finger down stops any running fling, so the image follows the new touch.
			mScroller.forceFinished(true);
		}
		mDetector.onTouchEvent(ev);
		// 放大或正在缩放时不让父控件（如ViewPager）拿走事件
		ViewParent parent = getParent();
		if (parent != null) {
			// The parent may intercept only when there is no pinch and the scale is 1, so
			// horizontal swipes then reach a parent such as a ViewPager.
			parent.requestDisallowInterceptTouchEvent(mDetector.isScaling() || getScale() > MIN_SCALE);
		}
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Centre moves during a pinch are ignored, because scaling around the focus already moves
		// the image.
		if (mDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// At scale 2.5 with a factor of 1.5, the result 3.75 clamps to 3.0.
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		// Dividing gives the factor that lands exactly on the clamped scale: 3.0 / 2.5 = 1.2.
		float factor = newScale / scale;
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// 用“滚动位置”表示图片的偏移：图片左边在控件左边之外多少
		int x = Math.round(-rect.left);
		int y = Math.round(-rect.top);
		// For a 1500-wide image in a 1000-wide view, x may run from 0 to 500. On an axis where the
		// image is not larger than the view, both bounds are pinned to the current position, so
		// there is no movement on that axis.
		int maxX = rect.width() > viewWidth ? Math.round(rect.width() - viewWidth) : x;
		int minX = rect.width() > viewWidth ? 0 : x;
		int maxY = rect.height() > viewHeight ? Math.round(rect.height() - viewHeight) : y;
		int minY = rect.height() > viewHeight ? 0 : y;
		// There is nothing to fling when neither axis can move.
		if (minX == maxX && minY == maxY) {
			return;
		}
		mFlingX = x;
		mFlingY = y;
		mScroller.fling(x, y, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
		postOnAnimation(mFlingRunnable);
	}

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int newX = mScroller.getCurrX();
				int newY = mScroller.getCurrY();
				// Scroller positions grow as the image moves left or up, so the image is
				// translated by old minus new: x going from 100 to 130 shifts it 30 px left.
				mSuppMatrix.postTranslate(mFlingX - newX, mFlingY - newY);
				checkAndDisplayMatrix();
				mFlingX = newX;
				mFlingY = newY;
				// Reposts each frame until the scroller finishes or a new DOWN force-finishes it.
				postOnAnimation(this);
			}
		}
	};

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// The scale is read from the user matrix alone, as the length of the transformed x axis,
		// so 1 means no zoom beyond the fit.
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	/**
	 * 新图片或新大小：图片居中适应控件，取消缩放
	 */
	private void resetMatrix() {
		// 父类构造里设置图片时成员还没初始化
		if (mBaseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// Without a drawable, a laid-out view and a positive intrinsic size, the base matrix stays
		// identity.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the user matrix after the base matrix.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// The drawable's bounds are mapped into view coordinates by the full matrix.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * 不让图片留出空边：比控件小的方向居中，比控件大的方向贴住边
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			float deltaX = 0;
			float deltaY = 0;
			if (rect.width() <= viewWidth) {
				// A 600-wide image in a 1000-wide view with its left edge at 100 gets delta 200 −
				// 100 = 100, which centres it. A wider image with its left edge at 50 gets −50,
				// which pulls that edge to the view's edge.
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			mSuppMatrix.postTranslate(deltaX, deltaY);
		}
		setImageMatrix(getDrawMatrix());
	}
}
