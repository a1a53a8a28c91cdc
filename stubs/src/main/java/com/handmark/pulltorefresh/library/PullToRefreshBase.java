// Stand-in for the pull-to-refresh library's base view: a vertical layout with a label header, the refreshable view and a label footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 在顶部下拉（或在底部上拉）超过 PULL_DISTANCE_DP 后松手即刷新：稍后在主线程回调 onRefresh，
 * getCurrentMode() 为 PULL_FROM_START 或 PULL_FROM_END；onRefreshComplete() 结束刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permits(Mode direction) {
			return this == BOTH || this == direction;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 触发刷新所需的拖动距离 */
	static final int PULL_DISTANCE_DP = 60;

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;
	private final int pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release point is a fixed dp distance of finger travel; the library instead switches
		// to release once its scroll passes the size of the header or footer.
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context, true);
		footer = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部，可下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已在底部，可上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** 设置顶部和/或底部的提示文字 */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) header.setLastUpdatedLabel(label);
				if (includeEnd) footer.setLastUpdatedLabel(label);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.setPullLabel(label);
				if (includeEnd) footer.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.setRefreshingLabel(label);
				if (includeEnd) footer.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.setReleaseLabel(label);
				if (includeEnd) footer.setReleaseLabel(label);
			}
		};
	}

	/** 结束刷新，收起提示 */
	public final void onRefreshComplete() {
		refreshing = false;
		dragging = false;
		// The labels vanish at once here, while the library animates its header or footer back out
		// of view.
		hideLabels();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDragIfNeeded(event.getY());
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接下按下事件时由这里接手
			downY = event.getY();
			dragging = false;
			return !refreshing && mode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDragIfNeeded(event.getY())) {
				labelFor(currentMode).setState(
						pulled(event.getY()) ? LoadingLayout.RELEASE : LoadingLayout.PULL);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (pulled(event.getY())) {
					startRefreshing();
				} else {
					hideLabels();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				hideLabels();
				return true;
			}
			return false;
		default:
			return dragging;
		}
	}

	/** 拖动超过 touchSlop 且内容已在顶部（下拉）或底部（上拉）时开始拖动 */
	private boolean startDragIfNeeded(float y) {
		if (dragging) {
			return true;
		}
		if (refreshing) {
			return false;
		}
		float dy = y - downY;
		if (Math.abs(dy) <= touchSlop) {
			return false;
		}
		if (dy > 0 && mode.permits(Mode.PULL_FROM_START) && isReadyForPullStart()) {
			currentMode = Mode.PULL_FROM_START;
		} else if (dy < 0 && mode.permits(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
			currentMode = Mode.PULL_FROM_END;
		} else {
			return false;
		}
		dragging = true;
		LoadingLayout label = labelFor(currentMode);
		label.setState(LoadingLayout.PULL);
		// Here the label just becomes visible and the content stays where it is, while the library
		// scrolls its header or footer into view, following the finger.
		label.setVisibility(VISIBLE);
		return true;
	}

	private boolean pulled(float y) {
		float dy = y - downY;
		return currentMode == Mode.PULL_FROM_START ? dy >= pullDistance : -dy >= pullDistance;
	}

	private void startRefreshing() {
		refreshing = true;
		labelFor(currentMode).setState(LoadingLayout.REFRESHING);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (refreshing && onRefreshListener != null) {
					onRefreshListener.onRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	private LoadingLayout labelFor(Mode direction) {
		return direction == Mode.PULL_FROM_END ? footer : header;
	}

	private void hideLabels() {
		header.setVisibility(GONE);
		header.setState(LoadingLayout.PULL);
		footer.setVisibility(GONE);
		footer.setState(LoadingLayout.PULL);
	}
}
