// Stand-in for the AMap navi SDK's AMapNaviView: a plain view whose exit button tells onNaviCancel.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
	private AMapNaviViewListener listener;
	private Button exitButton;

	public AMapNaviView(Context context) {
		super(context);
		initView();
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		exitButton = new Button(getContext());
		exitButton.setText("退出导航");
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNaviCancel();
				}
			}
		});
		addView(exitButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** 退出导航按钮（点击即onNaviCancel） */
	public Button getExitButton() {
		return exitButton;
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	/**
	 * onCreate, onResume, onPause and onSaveInstanceState do nothing in this stub, and onDestroy
	 * only drops the listener. The SDK's AMapNaviView needs these calls to run the map it shows.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		listener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
