// Stand-in for the pull-to-refresh library's loading header/footer: a TextView showing the label of the current state.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingLayout extends TextView implements ILoadingLayout {
	static final int PULL = 0;
	static final int RELEASE = 1;
	static final int REFRESHING = 2;

	private CharSequence lastUpdatedLabel = "";
	private CharSequence pullLabel;
	private CharSequence refreshingLabel;
	private CharSequence releaseLabel;
	private int state = PULL;

	LoadingLayout(Context context, boolean start) {
		super(context);
		pullLabel = start ? "下拉刷新" : "上拉加载";
		releaseLabel = start ? "放开以刷新" : "放开以加载";
		refreshingLabel = start ? "正在刷新..." : "正在加载...";
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER);
		// A plain centred TextView with no arrow or progress image, unlike the library's loading
		// layout, which shows an icon beside its labels.
		setVisibility(GONE);
	}

	void setState(int state) {
		this.state = state;
		CharSequence label = state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel;
		StringBuilder text = new StringBuilder(label == null ? "" : label);
		if (lastUpdatedLabel != null && lastUpdatedLabel.length() != 0) {
			if (text.length() != 0) {
				text.append('\n');
			}
			text.append(lastUpdatedLabel);
		}
		setText(text);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
		setState(state);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		setState(state);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		setState(state);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		setState(state);
	}
}
