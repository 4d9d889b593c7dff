/*
 * Turns a ListView's touch stream into pull-down-to-refresh and pull-up-to-load-more. onTouchEvent
 * tracks the finger's vertical moves and grows either the zero-height header, by its layout
 * height, or the footer content, by its bottom margin. On release it decides from the pulled
 * distance whether to call the listener's onRefresh or onLoadMore. mPullRefreshing and
 * mPullLoading hold the busy state from that release until the caller's stopRefresh or
 * stopLoadMore, and block a second request meanwhile.
 */
package com.garlalin.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlalin.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表顶部有一个刷新头（总是作为第一个header加入，所以条目的position从1开始），
 * 设置adapter时在底部加入“查看更多”的footer。下拉过头部高度后松手调用
 * {@link IXListViewListener#onRefresh()}，上拉footer或点击footer调用
 * {@link IXListViewListener#onLoadMore()}；数据回来后由调用方stopRefresh()/stopLoadMore()。
 */
public class XListView extends ListView {

	/** 手指移动距离与头/尾被拉开距离之比 */
	private final static float OFFSET_RADIO = 1.8f;
	/** footer被上拉超过这个距离(px)松手即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	/**
	 * Raw Y of the previous event; -1 means none yet, so the next event takes its own Y and yields
	 * a zero delta instead of a jump.
	 */
	private float mLastY = -1;

	private IXListViewListener mListViewListener;

	// 刷新头
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * False until setPullLoadEnable(true); until then the footer is never pulled open and a tap on
	 * it does nothing.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// 头部平时高度为0，下拉时增高
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The pull distance past which a release starts a refresh, and also the height the header
		// rests at while refreshing.
		mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// Added in the constructor, so this header is always list position 0, and
		// getFirstVisiblePosition() == 0 below means it is on screen.
		addHeaderView(mHeaderView);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 未开启加载更多前footer不显示
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footer只加一次，放在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Not selectable, so taps on it reach only the click listener set in initWithContext.
			// Added before super.setAdapter, so it is part of the adapter that ListView wraps.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 开启或关闭加载更多；关闭时footer隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Both branches drop mPullLoading, so a later stopLoadMore for a load already under
			// way finds nothing to stop.
			mPullLoading = false;
			setFooterBottomMargin(0);
			mFooterContent.setVisibility(View.GONE);
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 停止刷新，收起刷新头
	 */
	public void stopRefresh() {
		// The flag must be cleared before resetHeaderHeight, because reset keeps the header open
		// while refreshing and collapses it to 0 only once the flag is false.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置刷新头上显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public View getFooterView() {
		return mFooterView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. The pull is damped: a 90 px drag opens the
			// header by 90 / 1.8 = 50 px, and a move under 1.8 px adds nothing once cast to int.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is checked first. It opens on a downward move while its row is on screen,
			// and once open it tracks moves both ways, so moving up closes it again. The footer
			// works the same way mirrored for upward moves, but only while the last row, which is
			// the footer itself because getCount() includes header and footer, is on screen and no
			// load is running.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开刷新头
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉开footer
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than down and move, including up and cancel, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release with the header pulled past mHeaderHeight starts one refresh; a
				// release while a refresh is already running only resets the height.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the flag is set, so a new refresh snaps the header to mHeaderHeight
				// instead of collapsing it.
				resetHeaderHeight();
			}
			if (getFooterBottomMargin() > 0) {
				// For example, a 108 px upward drag leaves a 60 px margin, above 50, so loading
				// starts. Either way the margin returns to 0, and a started load keeps its LOADING
				// hint.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While refreshing, the header keeps its loading hint however far it is pulled.
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// 保持列表在顶部
		setSelection(0);
	}

	/**
	 * 松手后：刷新中停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// Refreshing and pulled beyond the rest height: the header snaps back to mHeaderHeight.
		// Refreshing and at or below it: the height is left as is. Not refreshing: the header
		// collapses.
		if (mPullRefreshing && height > mHeaderHeight) {
			setHeaderVisibleHeight(mHeaderHeight);
		} else if (!mPullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamped so that an upward move over a closed header cannot produce a negative layout
		// height.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		switch (state) {
		case STATE_READY:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private void updateFooterHeight(float delta) {
		// The margin grows by the damped delta, and the hint turns to ready above
		// PULL_LOAD_MORE_DELTA, mirroring the header.
		int height = getFooterBottomMargin() + (int) delta;
		setFooterBottomMargin(height);
		setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
	}

	private int getFooterBottomMargin() {
		// The cast relies on the footer content carrying LinearLayout params, which its parent
		// layout decides.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
			break;
		default:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	private void startLoadMore() {
		// Shared by the tap and the release paths; the guard means onLoadMore fires once per load
		// until stopLoadMore or setPullLoadEnable clears the flag.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
