/*
 * Shows one album entry's photos as swipeable pages, starting at the photo index given in the
 * launching intent, with a counter and a like icon that follow the selected page. The entry
 * arrives as a serialized bean, and its photo list backs both the pager adapter and
 * showPhotoState. The static IS_PHOTO_PRAISE flag is set from the current photo on every page
 * change. When the comment screen returns, onActivityResult copies the flag back into that photo.
 * A delete result from the comment screen is passed on to this activity's caller with the same
 * code, and the pager closes.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.PhotoListBean;
import com.dalvovel.safe.utils.ImageLoaderOptions;

import java.util.List;

/**
 * 浏览一组照片, 左右滑动翻页; 评论按钮打开评论列表
 */
public class ShowPhotoViewPageActivity extends Activity implements View.OnClickListener {

	/** 当前显示的照片是否已被我赞过, 评论界面读取并修改它 */
	public static boolean IS_PHOTO_PRAISE;
	/**
	 * Request code for the comment screen; onActivityResult ignores results that carry any other
	 * request code.
	 */
	private static final int OPENCOMMENT = 401;

	private ImageView iv_finish;
	private TextView tv_photo_count;
	private ViewPager vp_photo;
	private ImageView iv_photo_zan;
	private TextView tv_photo_comment;

	private PhotoListBean bean;
	/**
	 * Same list object as bean.photoRecords, so writing isMyLaud through it also changes the bean
	 * that is later handed to the comment screen.
	 */
	private List<PhotoListBean.Photos> photos;
	/** 这组照片在相册中的位置 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo_view_page);
		initView();
		initData();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_photo_count = (TextView) findViewById(R.id.tv_photo_count);
		vp_photo = (ViewPager) findViewById(R.id.vp_photo);
		iv_photo_zan = (ImageView) findViewById(R.id.iv_photo_zan);
		tv_photo_comment = (TextView) findViewById(R.id.tv_photo_comment);
		iv_finish.setOnClickListener(this);
		tv_photo_comment.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		bean = (PhotoListBean) intent.getSerializableExtra("bean");
		// Both indexes default to 0 when their extras are absent; position is never used here
		// except to be forwarded to the comment screen.
		position = intent.getIntExtra("position", 0);
		int currentPhotoPosition = intent.getIntExtra("currentPhotoPosition", 0);
		photos = bean.photoRecords;
		vp_photo.setAdapter(new PhotoPagerAdapter());
		// The page listener is attached only after this call, so the starting page's counter and
		// icon come from the explicit showPhotoState call on the next line rather than from
		// onPageSelected.
		vp_photo.setCurrentItem(currentPhotoPosition);
		showPhotoState(currentPhotoPosition);
		vp_photo.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				showPhotoState(arg0);
			}
		});
	}

	/**
	 * 显示第几张, 赞的状态跟随当前照片
	 */
	private void showPhotoState(int current) {
		// The counter is 1-based: index 2 of a 5-photo list shows "3/5".
		tv_photo_count.setText((current + 1) + "/" + photos.size());
		// Only the exact string "1" counts as liked; null, "0" or any other value shows the plain
		// icon. The shared static flag is overwritten on every page change.
		IS_PHOTO_PRAISE = "1".equals(photos.get(current).isMyLaud);
		iv_photo_zan.setImageResource(IS_PHOTO_PRAISE ? R.drawable.hongxin : R.drawable.zan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.tv_photo_comment:
			Intent intent = new Intent(this, ShowCommentListActivity.class);
			intent.putExtra("bean", bean);
			intent.putExtra("position", position);
			// The comment screen gets the page being viewed now, which may differ from the page
			// this activity opened on.
			intent.putExtra("currentPhotoPosition", vp_photo.getCurrentItem());
			startActivityForResult(intent, OPENCOMMENT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != OPENCOMMENT) {
			return;
		}
		if (resultCode == ShowCommentListActivity.DELETESUCCESS) {
			// 这组照片已删除, 通知相册刷新
			setResult(ShowCommentListActivity.DELETESUCCESS);
			finish();
		} else {
			// 评论界面可能赞过或取消了赞
			int current = vp_photo.getCurrentItem();
			// Writes the flag back as "1" or "0" before redrawing, because showPhotoState reads
			// isMyLaud again and would otherwise restore the state from before the comment screen
			// opened.
			photos.get(current).isMyLaud = IS_PHOTO_PRAISE ? "1" : "0";
			showPhotoState(current);
		}
	}

	/**
	 * 每页一张照片
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A null list gives zero pages instead of failing.
			return photos != null ? photos.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the ImageView that instantiateItem returned for it.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView is built for every page, and destroyItem removes it from the pager
			// again.
			ImageView imageView = new ImageView(ShowPhotoViewPageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(photos.get(position).url, imageView,
					ImageLoaderOptions.list_option);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
