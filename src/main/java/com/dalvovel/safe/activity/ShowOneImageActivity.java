/*
 * Full-screen viewer for one photo. It reads a PhotoListBean and an index from the intent and
 * loads that record's url with the shared list display options. A tap on the image closes the
 * screen.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.PhotoListBean;
import com.dalvovel.safe.utils.ImageLoaderOptions;

/**
 * 全屏显示一张照片, 点击关闭
 */
public class ShowOneImageActivity extends Activity {

	private ImageView iv_one_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_one_image);
		initView();
	}

	private void initView() {
		iv_one_image = (ImageView) findViewById(R.id.iv_one_image);
		// Both extras are preconditions. A missing bean, or an index outside photoRecords, fails
		// at get(position); position defaults to 0 when absent.
		PhotoListBean bean = (PhotoListBean) getIntent().getSerializableExtra("bean");
		int position = getIntent().getIntExtra("position", 0);
		ImageLoader.getInstance().displayImage(bean.photoRecords.get(position).url,
				iv_one_image, ImageLoaderOptions.list_option);
		// 点击关闭
		iv_one_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
