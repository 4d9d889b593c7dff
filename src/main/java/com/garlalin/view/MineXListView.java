/*
 * Watches touches on the list only to raise one callback per gesture; the list's own touch
 * handling is unchanged because super always gets the event.
 */
package com.garlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garlalin.view.xlistview.XListView;

/**
 * XListView that tells its CallBack when the user starts dragging the list, so the screen can
 * hide a side panel (processShowHide is called once per drag).
 */
public class MineXListView extends XListView {

	private CallBack mCallBack;
	private boolean mCalledThisTouch;

	public MineXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears the flag, so the next drag can call back again.
			mCalledThisTouch = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Taps with no movement never call back.
			if (!mCalledThisTouch && mCallBack != null) {
				mCalledThisTouch = true;
				mCallBack.processShowHide();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface CallBack {
		public void processShowHide();
	}
}
