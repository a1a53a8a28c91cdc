/*
 * Base screen for static text pages. A subclass passes two string resource ids to the protected
 * constructor, and initView puts them into the title and body of a shared layout. The back icon
 * finishes the activity.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;

/**
 * 文字页面:返回按钮、标题和正文,各页面给出自己的标题和正文
 */
public class TextPageActivity extends Activity implements View.OnClickListener {

	/**
	 * String resource ids, not text; setText(int) resolves them when the views are filled.
	 */
	private final int title, text;

	private ImageView iv_finish;
	private TextView tv_title, tv_text;

	/**
	 * Subclasses need a public no-argument constructor that calls this one, because the platform
	 * creates activities through such a constructor.
	 */
	protected TextPageActivity(int title, int text) {
		this.title = title;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textpage);
		initView();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_title.setText(title);
		tv_text.setText(text);
		iv_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
