/*
 * Binds album entries to rows showing a date, optional text and up to six thumbnails in two rows
 * of three. Each visible thumbnail gets a click listener holding the entry index and the photo
 * index. The listener starts the photo pager for result with MyAlbumActivity.OPENPHOTOPAGER, so
 * the context given to the adapter must be an Activity. Photos past the sixth are not in the grid,
 * but the pager still gets them through the whole bean.
 */
package com.dalvovel.safe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvovel.safe.R;
import com.dalvovel.safe.activity.MyAlbumActivity;
import com.dalvovel.safe.activity.ShowPhotoViewPageActivity;
import com.dalvovel.safe.domain.PhotoListBean;
import com.dalvovel.safe.utils.ImageLoaderOptions;

import java.util.List;

/**
 * 相册列表: 每组显示日期、文字和最多六张缩略图, 点击缩略图打开图片浏览
 */
public class MyAlbumAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoListBean> data;

	public MyAlbumAdapter(Context context, List<PhotoListBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHodle myHodle;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.myalbumitem, null);
			myHodle = new MyHodle();
			myHodle.tv_album_date = (TextView) convertView.findViewById(R.id.tv_album_date);
			myHodle.tv_album_content = (TextView) convertView.findViewById(R.id.tv_album_content);
			myHodle.ll_album_list1 = (LinearLayout) convertView.findViewById(R.id.ll_album_list1);
			myHodle.ll_album_list2 = (LinearLayout) convertView.findViewById(R.id.ll_album_list2);
			// Array order is thumbnail order: photo x is always drawn into images[x].
			myHodle.images = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.iv_album_image1),
					(ImageView) convertView.findViewById(R.id.iv_album_image2),
					(ImageView) convertView.findViewById(R.id.iv_album_image3),
					(ImageView) convertView.findViewById(R.id.iv_album_image4),
					(ImageView) convertView.findViewById(R.id.iv_album_image5),
					(ImageView) convertView.findViewById(R.id.iv_album_image6) };
			convertView.setTag(myHodle);
		} else {
			myHodle = (MyHodle) convertView.getTag();
		}
		PhotoListBean bean = data.get(position);
		myHodle.tv_album_date.setText(bean.date);
		// "无"表示这组照片没有文字
		myHodle.tv_album_content.setText("无".equals(bean.content) ? "" : bean.content);
		List<PhotoListBean.Photos> photos = bean.photoRecords;
		// A null photo list is treated as zero photos.
		int size = photos != null ? photos.size() : 0;
		// 一行三张, 多于三张时显示第二行
		myHodle.ll_album_list1.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
		// With 4 photos both rows show, thumbnails 0-3 are visible and 4-5 are hidden; with 2
		// photos only the first row shows.
		myHodle.ll_album_list2.setVisibility(size > 3 ? View.VISIBLE : View.GONE);
		for (int x = 0; x < myHodle.images.length; x++) {
			ImageView imageView = myHodle.images[x];
			if (x < size) {
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(photos.get(x).url, imageView,
						ImageLoaderOptions.list_option);
				// A new listener per bind holds indexes only; the bean is looked up from the list
				// at click time.
				imageView.setOnClickListener(new OnPhotoClickListener(position, x));
			} else {
				// INVISIBLE rather than GONE, so empty slots still take their place in the row.
				imageView.setVisibility(View.INVISIBLE);
				// Recycled rows keep listeners from earlier entries, so hidden slots must drop
				// theirs.
				imageView.setOnClickListener(null);
			}
		}
		return convertView;
	}

	private class MyHodle {
		TextView tv_album_date;
		TextView tv_album_content;
		LinearLayout ll_album_list1;
		LinearLayout ll_album_list2;
		ImageView[] images;
	}

	/**
	 * 点击缩略图, 打开这组照片的浏览界面, 返回时相册刷新
	 */
	private class OnPhotoClickListener implements View.OnClickListener {
		private int position;
		private int photoPosition;

		OnPhotoClickListener(int position, int photoPosition) {
			this.position = position;
			this.photoPosition = photoPosition;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ShowPhotoViewPageActivity.class);
			intent.putExtra("bean", data.get(position));
			intent.putExtra("position", position);
			intent.putExtra("currentPhotoPosition", photoPosition);
			((Activity) context).startActivityForResult(intent, MyAlbumActivity.OPENPHOTOPAGER);
		}
	}
}
