/*
 * Stand-in for the PullToRefresh library base: a vertical LinearLayout holding the refreshable
 * view between two spinners. Dragging past the top (or bottom) edge of the view, or a call to
 * pull(Mode), starts a refresh from that end; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final ProgressBar mStartSpinner;
	private final ProgressBar mEndSpinner;
	private final float mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = 60 * getResources().getDisplayMetrics().density;
		mStartSpinner = new ProgressBar(context);
		mEndSpinner = new ProgressBar(context);
		mRefreshableView = createRefreshableView(context);
		mStartSpinner.setVisibility(GONE);
		mEndSpinner.setVisibility(GONE);
		addView(mStartSpinner, centered());
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mEndSpinner, centered());
	}

	private static LayoutParams centered() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		return lp;
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** The end the current (or last) refresh was pulled from. */
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** Starts a refresh as a pull from that end would, if the mode allows it and none is running. */
	public void pull(Mode from) {
		if (mRefreshing || mListener == null || (mMode != Mode.BOTH && mMode != from)) return;
		mRefreshing = true;
		mCurrentMode = from;
		(from == Mode.PULL_FROM_START ? mStartSpinner : mEndSpinner).setVisibility(VISIBLE);
		mListener.onRefresh(this);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		// The spinners vanish at once, whereas the library animates its header back out of sight.
		mStartSpinner.setVisibility(GONE);
		mEndSpinner.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			// A refresh starts as soon as a move goes more than 60dp past the down point (90
			// pixels at density 1.5) while the view is at that edge. The library instead waits for
			// the finger to lift past its threshold.
			if (dy > mPullDistance && !mRefreshableView.canScrollVertically(-1)) {
				pull(Mode.PULL_FROM_START);
			} else if (dy < -mPullDistance && !mRefreshableView.canScrollVertically(1)) {
				pull(Mode.PULL_FROM_END);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
