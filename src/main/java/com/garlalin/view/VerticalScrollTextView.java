/*
 * Draws a vertically scrolling list of text rows. The entry at index sits on a highlighted band at
 * mid-height, earlier entries are drawn above it, and as many later entries are drawn below as
 * were drawn above, wrapping to the list start when later entries run out. A background thread
 * started by updateUI advances index through updateIndex, posts an invalidate through mHandler,
 * then sleeps a growing delay; past the list end it restarts from firstIndex, which onDraw sets
 * from the rows it wrapped. onSizeChanged supplies the centre and height that drawing relies on,
 * and detaching stops the thread and drops pending redraws.
 */
package com.garlalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.tool.DPIUtils;

import java.util.ArrayList;
import java.util.List;

public class VerticalScrollTextView extends TextView {
	public float mTouchHistoryY;
	private Paint mPaint;
	private Paint mPathPaint;

	private int mLineWidth;
	private int mY;
	private float mX;
	private float middleY;
	/**
	 * Height of one row in pixels; every row above or below the highlight is stepped by this
	 * amount.
	 */
	private static final int DY = DPIUtils.dip2px(26);
	private static final int MainPadding = DPIUtils.dip2px(6);
	private int padding = 0;
	private List<String> list;
	private Context context;
	/**
	 * Index the update thread jumps back to after reaching the list end; written by onDraw when
	 * rows wrap.
	 */
	private int firstIndex = 0;
	// 默认开始第一个
	public int index = 0;

	private Paint mBackPathPaint;
	private Paint mLinePaint;
	/**
	 * Rows drawn above the highlight in the latest draw, which caps how many rows are drawn below
	 * it.
	 */
	private int half_columns = 0;
	Handler mHandler = new Handler();
	/**
	 * Posted from the update thread so that invalidate runs on the thread whose looper the Handler
	 * was created with.
	 */
	Runnable mUpdateResults = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public VerticalScrollTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		setFocusable(true);
		if(list==null){
			list = new ArrayList<String>();
			list.add(0, "暂无通告");
		}
		half_columns = 0;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(DPIUtils.sp2px(context, 14));
		mPaint.setColor(Color.argb(250, 98, 98, 98));
		mPaint.setTypeface(Typeface.SERIF);

		mPathPaint = new Paint();// 用于显示路径的画笔
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(Color.WHITE);
		mPathPaint.setTextSize(DPIUtils.sp2px(context, 16));
		mPathPaint.setTypeface(Typeface.SANS_SERIF);

		mBackPathPaint = new Paint();// 画路径覆盖的矩形的paint
		mBackPathPaint.setColor(Color.argb(250, 92, 189, 253));

		// Half the space a row leaves around its text, used to offset each baseline from its
		// separator line; for instance a 78 px row with 42 px text gives 18. It depends on
		// mPaint's text size, so it must come after setTextSize.
		padding = (int) ((DY - mPaint.getTextSize()) / 2);

		mLinePaint = new Paint(); // 用于画线的
		mLinePaint.setColor(Color.argb(250, 98, 98, 98));
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(DPIUtils.dip2px(context, 0.5f));
	}

	/**
	 * An index of -1 draws only the background tint.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x0EFEFFFF);

		mPaint.setTextAlign(Paint.Align.CENTER);

		if (index != -1) {
			mPathPaint.setTextAlign(Paint.Align.CENTER);

			canvas.drawRect(0, (int) (middleY - DY / 2.0),
					DPIUtils.getWidth(), (int) (middleY +
					DY / 2.0), mBackPathPaint);

			// Baseline of the highlighted text, MainPadding above the bottom of the band.
			int text_middle = (int) (middleY + DY / 2.0 - MainPadding);

			canvas.drawText(
					list.get(index)
							+ context.getResources().getString(
									R.string.item_participation), mX, text_middle,
					mPathPaint);

			float tempY = text_middle - padding;
			half_columns = 0;
			int end_draw_line = mLineWidth - DPIUtils.dip2px(10);
			int start_draw_line = DPIUtils.dip2px(10);

			// 以middle为中心向前画行数的一半
			for (int i = index - 1; i >= 0; i--) {
				tempY -= DY;
				// Stops once a row's text would reach past the top edge, so half_columns counts
				// only rows that fit.
				if (tempY - mPaint.getTextSize() < 0) {
					break;
				}
				canvas.drawLine(start_draw_line,
						tempY,
						end_draw_line,
						tempY + DPIUtils.dip2px(context, 1),
						mLinePaint);
				canvas.drawText(
						list.get(i)
								+ context.getResources().getString(
										R.string.item_participation), mX, tempY
								- padding, mPaint);
				half_columns++;
			}

			int over_flow_col = 0;
			tempY = text_middle + padding;
			for (int i = index + 1; i < list.size(); i++) {
				tempY += DY;
				// Stops at the bottom edge or once as many rows are below as above, keeping the
				// list symmetric around the band.
				if (tempY > mY || over_flow_col>=half_columns) {
					break;
				}
				over_flow_col++;
				canvas.drawText(list.get(i)+context.getResources().getString(R.string.item_participation), mX, tempY - padding,
						mPaint);
				canvas.drawLine(start_draw_line,
						tempY,
						end_draw_line,
						tempY + DPIUtils.dip2px(context, 1),
						mLinePaint);;
			}

			// 后面的行数不足时，从列表开头接着画
			if (over_flow_col<half_columns) {
				// Wraps to the list start for the rows still owed below; with 5 entries, index 3
				// and 3 rows above, only entry 4 follows, so entries 0 and 1 are drawn and
				// firstIndex becomes 2.
				for (int i = 0; i < half_columns - over_flow_col; i++) {
					tempY += DY;
					if (tempY > mY) {
						break;
					}
					canvas.drawText(
							list.get(i) +context.getResources().getString(R.string.item_participation), mX, tempY - padding,
							mPaint);
					canvas.drawLine(start_draw_line,
							tempY,
							end_draw_line,
							tempY + DPIUtils.dip2px(context, 1),
							mLinePaint);
				}
				firstIndex = half_columns - over_flow_col;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Horizontal centre, used as x for all text since both paints align to the centre.
		mX = (float) (w * 0.5);
		mLineWidth = w;
		mY = h;
		middleY = (float) (h * 0.5);
	}

	/**
	 * Returns the new index so the update thread can add it to its delay; -1 leaves index
	 * unchanged and tells the thread to stop.
	 */
	public long updateIndex(int i) {// 调用update时，下一次将要更新的项
		if (i == -1) {
			return -1;
		} else {
			index = i;
			return i;
		}
	}

	public List<String> getList() {
		if(list==null){
			list = new ArrayList<String>();
			list.add(0, "暂无通告");
		}
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
		// Index and firstIndex are reset only when the current index falls outside the new list; a
		// null list is stored as is.
		if (list != null && index >= list.size()) {
			index = 0;
			firstIndex = 0;
		}
	}

	private Thread updater;
	private boolean updating = false;

	public void updateUI(){
		// Interrupting the previous thread keeps a single thread advancing index; updating
		// remembers that updates were requested.
		if (updater != null) {
			updater.interrupt();
		}
		updating = true;
		updater = new Thread(new updateThread());
		updater.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts updates on reattach if updateUI had been called earlier.
		if (updating) {
			updateUI();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (updater != null) {
			updater.interrupt();
			updater = null;
		}
		mHandler.removeCallbacks(mUpdateResults);
		super.onDetachedFromWindow();
	}

	// update的线程
	class updateThread implements Runnable {

		/**
		 * The delay grows by the index each step. Starting from i = 0, the sleeps are 1000, 1001,
		 * 1003, 1006 ms and so on, and start again from 1000 ms when the list wraps.
		 */
		long time = 1000;
		int i = 0;

		@Override
		public void run() {
			// The redraw is posted before the -1 check, so a stop still triggers one last draw.
			while (true) {
				long sleeptime = updateIndex(i);
				time = time + sleeptime;

				mHandler.post(mUpdateResults);

				if (sleeptime == -1) {
					break;
				}
				try {
					Thread.sleep(time);
					i++;
					// getList replaces a null list with the placeholder, so the size check always
					// has a list; the delay also resets to 1000 ms.
					if (i >= getList().size()) {
						i = firstIndex;
						time = 1000;
					}
				} catch (InterruptedException e) {
					// An interrupt, from updateUI or detaching, ends the thread.
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
