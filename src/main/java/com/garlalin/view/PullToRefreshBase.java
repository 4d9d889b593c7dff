/*
 * A vertical LinearLayout that holds a header, whose height is set directly through its layout
 * params, followed by the refreshable view with weight 1 filling the rest. Touch handling runs in
 * two steps: onInterceptTouchEvent watches moves and takes over the gesture once startPull fires,
 * then onTouchEvent sizes the header at half the finger travel and on release chooses
 * setRefreshing or reset. mState goes from RESET to PULLING, then to REFRESHING or back to RESET.
 * Mode and the superclass state are saved and restored through PullRefreshStatus.
 */
package com.garlalin.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.PullRefreshStatus;

/**
 * Wraps a refreshable view (see {@link #getRefreshableView()}) under a pull-to-refresh header.
 * When the refreshable view is at its top, pulling down opens the header (the listener's onStart);
 * releasing it past the header's height calls onRefresh and keeps the header showing until
 * {@link #onRefreshComplete()}, otherwise the header closes. Each time the header closes the
 * listener's onEnd is called. Children given in a layout go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 手指移动距离与头部被拉开距离之比 */
	private static final float FRICTION = 2.0f;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	private Mode mMode = Mode.PULL_FROM_START;
	private int mState = STATE_RESET;

	private T mRefreshableView;
	private View mHeaderView;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;

	private OnRefreshListener<T> mOnRefreshListener;

	private final int mTouchSlop;
	private float mDownY;
	/**
	 * True from startPull until the finger lifts; while true, onInterceptTouchEvent claims the
	 * event stream from the child.
	 */
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Inflated without attaching and added through super.addView, because this class's own
		// addView sends children into the refreshable view.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// Starts at height 0, so the header stays hidden until a pull gives it height.
		super.addView(mHeaderView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context);
		// Height 0 with weight 1 lets the refreshable view take all the height the header leaves.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Creates the view that this one wraps.
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether the refreshable view is scrolled to its top, so a pull down opens the header.
	 */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends a refresh: closes the header.
	 */
	public void onRefreshComplete() {
		// The guard means that calling this while idle does not fire onEnd a second time.
		if (mState != STATE_RESET) {
			reset();
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// 布局里写在本控件中的子控件放进可刷新的控件里
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			// A layout that puts children inside this view fails at inflation when the refreshable
			// view is not a ViewGroup.
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, both touch methods return false at once, so the header cannot be
		// pulled again until onRefreshComplete.
		if (mMode != Mode.PULL_FROM_START || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only on a downward move larger than the touch slop while the
			// refreshable view is at its top. Upward moves, and moves while it is scrolled down,
			// stay with the child.
			if (!mIsBeingDragged && isReadyForPullStart() && ev.getY() - mDownY > mTouchSlop) {
				startPull(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true once dragging sends later events to this view's onTouchEvent instead of
		// the child.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode != Mode.PULL_FROM_START || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// DOWN is claimed only at the top; claiming it keeps the following moves coming here
			// when no child took the touch.
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				if (isReadyForPullStart() && ev.getY() - mDownY > mTouchSlop) {
					startPull(ev.getY());
				}
				return true;
			}
			// The header grows at half the finger travel, counted from the point where startPull
			// moved mDownY: a 300 px move gives a 150 px header.
			int height = (int) ((ev.getY() - mDownY) / FRICTION);
			setHeaderHeight(height);
			// The hint switches to "ready" once the header is taller than its normal height, the
			// same test used on release.
			mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// With an 80 px header height, a release at 81 px or more starts a refresh, and at
				// 80 px or less the header closes.
				if (getHeaderHeight() > mHeaderHeight) {
					setRefreshing();
				} else {
					reset();
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void startPull(float y) {
		mIsBeingDragged = true;
		// Moving mDownY to the point where the slop was crossed starts the header at 0 instead of
		// jumping by the slop.
		mDownY = y;
		mState = STATE_PULLING;
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onStart();
		}
	}

	private void setRefreshing() {
		mState = STATE_REFRESHING;
		// The header snaps to its normal height and stays there while refreshing.
		setHeaderHeight(mHeaderHeight);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void reset() {
		// 先改状态，onEnd里再调onRefreshComplete时不会重复
		mState = STATE_RESET;
		setHeaderHeight(0);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderProgress.setVisibility(View.GONE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onEnd();
		}
	}

	private int getHeaderHeight() {
		// The header's layout-param height is the only record of how far it is pulled.
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights from an upward finger move clamp to 0.
		lp.height = Math.max(0, height);
		// Setting the params back requests a new layout, so the header resizes.
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		PullRefreshStatus status = new PullRefreshStatus();
		// The mode is stored by ordinal; restore indexes Mode.values() with it.
		status.setSTATE_MODE(mMode.ordinal());
		status.setSTATE_SUPER(super.onSaveInstanceState());
		return status;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof PullRefreshStatus) {
			PullRefreshStatus status = (PullRefreshStatus) state;
			// This relies on the saved ordinal being a valid index into Mode.values().
			mMode = Mode.values()[status.getSTATE_MODE()];
			// The wrapped superclass state is passed on so the LinearLayout restores its own state
			// too.
			super.onRestoreInstanceState(status.getSTATE_SUPER());
			return;
		}
		super.onRestoreInstanceState(state);
	}

	/**
	 * Where a pull may start from.
	 */
	public static enum Mode {
		/** 只能从顶部下拉 */
		PULL_FROM_START
	}

	public static interface OnRefreshListener<V extends View> {
		/** 下拉松手后开始刷新 */
		public void onRefresh(PullToRefreshBase<V> refreshView);

		/** 开始下拉，刷新头出现 */
		public void onStart();

		/** 刷新头收起 */
		public void onEnd();
	}
}
