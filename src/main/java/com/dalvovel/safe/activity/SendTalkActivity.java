/*
 * Builds a post of text plus up to six images and uploads it in one multipart POST. The screen
 * starts with one image path from the launching intent's "data" extra. A bottom popup adds more
 * images from the camera (request code 1) or the gallery (request code 2), and onActivityResult
 * turns each result into a file path appended to ImageUrlList. ImageUrlList is the shared state:
 * showImage2View redraws the thumbnails from it by index, and sendImgText turns each path into a
 * File for the "photo" field. After a successful upload the activity hands SENDSUCCESS back to its
 * caller and finishes.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SendTalkActivity extends Activity implements OnClickListener {

	private ImageView iv_sendtalk_finish;
	private ImageView iv_sendtalk_img1;
	private ImageView iv_sendtalk_img2;
	private ImageView iv_sendtalk_img3;
	private ImageView iv_sendtalk_img4;
	private ImageView iv_sendtalk_img5;
	private ImageView iv_sendtalk_img6;
	private ImageView iv_sendtalk_addimg;
	private TextView tv_sendtalk_ok;
	private EditText et_sendtalk_content;
	private LinearLayout ll_sendtalk_position;
	private PopupWindow popup_window_userphoto;
	/**
	 * Local file paths of the chosen images, in order; entry x is shown in the (x+1)th thumbnail
	 * view and sent as the (x+1)th file. The six-entry cap is kept by addImage and both result
	 * handlers.
	 */
	private List<String> ImageUrlList;
	private ProgressBar pb_sending;
	/**
	 * Set while an upload is in flight so a second tap on OK shows a toast instead of sending the
	 * same post twice; both upload callbacks clear it, and so does a request that fails to build.
	 */
	private boolean is_requestNet;// 判断是否正在发送请求
	/**
	 * Result code given to setResult when an upload succeeds, so the launching screen can tell a
	 * post was made; it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int SENDSUCCESS = 201;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendtalk);
		initPhotoPopupWindow();//初始化popupwindow
		// initUI has to run before initData, because initData registers listeners on the found
		// views and showImage2View draws into them.
		initUI();
		initData();
	}
	private void initData() {
			ImageUrlList = new ArrayList<String>();
			iv_sendtalk_finish.setOnClickListener(this);
			tv_sendtalk_ok.setOnClickListener(this);
			iv_sendtalk_addimg.setOnClickListener(this);			
			String url = getIntent().getStringExtra("data");
			// The intent's path is added without a check, so the list always starts with one entry
			// and leaves room for five more.
			ImageUrlList.add(url);
			showImage2View();
	}

	private void initUI() {
		iv_sendtalk_finish = (ImageView) findViewById(R.id.iv_sendtalk_finish);
		iv_sendtalk_img1 = (ImageView) findViewById(R.id.iv_sendtalk_img1);
		iv_sendtalk_img2 = (ImageView) findViewById(R.id.iv_sendtalk_img2);
		iv_sendtalk_img3 = (ImageView) findViewById(R.id.iv_sendtalk_img3);
		iv_sendtalk_img4 = (ImageView) findViewById(R.id.iv_sendtalk_img4);
		iv_sendtalk_img5 = (ImageView) findViewById(R.id.iv_sendtalk_img5);
		iv_sendtalk_img6 = (ImageView) findViewById(R.id.iv_sendtalk_img6);
		
		iv_sendtalk_addimg = (ImageView) findViewById(R.id.iv_sendtalk_addimg);
		tv_sendtalk_ok = (TextView) findViewById(R.id.tv_sendtalk_ok);
		et_sendtalk_content = (EditText) findViewById(R.id.et_sendtalk_content);
		ll_sendtalk_position = (LinearLayout) findViewById(R.id.ll_sendtalk_position);
		pb_sending = (ProgressBar) findViewById(R.id.pb_sending);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sendtalk_finish:
			finish();
			break;
		case R.id.tv_sendtalk_ok:
			if(!is_requestNet){
				sendImgText();
			}else {
				Toast.makeText(this, "正在发送中...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_sendtalk_addimg:
			addImage();
			break;
		default:
			break;
		}

	}
	/**
	 * 显示popupwindow
	 */
	private void addImage() {
		// The popup opens only while fewer than six paths are stored; a tap while it is showing
		// closes it instead, so the add button toggles it.
		if (ImageUrlList.size() < 6) {
			if (popup_window_userphoto.isShowing()) {
				popup_window_userphoto.dismiss();
			} else {
				popup_window_userphoto
						.showAtLocation(
								(View) findViewById(R.id.iv_sendtalk_addimg),
								Gravity.BOTTOM, 0, 0);
			}

		} else {
			Toast.makeText(this, "最多可以上传六张图片!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These request codes match the ones passed in selectPicFromCamera (1) and
		// selectPicFromLocal (2).
		switch (requestCode) {
		case 1:// 从相机获取图片
			getBitmapByCamera(resultCode, data);
			break;
		case 2:// 从本地相册获取图片
			getBitmapByAlbum(resultCode, data);
			break;
		default:
			break;
		}
	}

	/**
	 * 从本地获取bitmap
	 */
	private void getBitmapByAlbum(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			// The media provider is asked for the DATA column, the file path on disk, because the
			// upload needs a File rather than a content Uri.
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			String picturePath = c.getString(columnIndex);
			c.close();
			// The count is checked again on return. When this add brings the list to exactly six
			// the add button is hidden; for example, five paths plus one makes six and the button
			// goes away.
			if (ImageUrlList.size() >= 6) {
				Toast.makeText(this, "最多可以上传六张图片!", Toast.LENGTH_SHORT).show();
			} else {
				ImageUrlList.add(picturePath);
				if (ImageUrlList.size() >= 6) {
					iv_sendtalk_addimg.setVisibility(View.GONE);
				}
				showImage2View();
			}
		}
	}
	/**
	 * 从相机获取bitmap
	 */
	private void getBitmapByCamera(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			// Without an output Uri the camera app returns only a small Bitmap in the "data"
			// extra. It is saved to the media store so it gets a file path, the same as a gallery
			// pick.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (bitmap != null) {
				String path = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null);
				// insertImage returns null if saving fails
				if (path == null) {
					Toast.makeText(this, "图片保存失败!", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = Uri.parse(path);
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery ties the cursor to the activity's lifecycle, so unlike the gallery
				// path it is not closed here.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filePath = cursor.getString(column_index);
				if (ImageUrlList.size() >= 6) {
					Toast.makeText(this, "最多可以上传六张图片!", Toast.LENGTH_SHORT)
							.show();
				} else {
					ImageUrlList.add(filePath);
					if (ImageUrlList.size() >= 6) {
						iv_sendtalk_addimg.setVisibility(View.GONE);
					}
					showImage2View();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showImage2View() {
		// Every slot is redrawn from index 0 on each call, so earlier images are decoded again.
		// Views are only ever made visible here, and the first slot gets no visibility change.
		for (int x = 0; x < ImageUrlList.size(); x++) {
			String url = ImageUrlList.get(x);
			Bitmap bitmap = zommBitmap(url);
			switch (x) {
			case 0:
				iv_sendtalk_img1.setBackgroundDrawable(new BitmapDrawable(bitmap));
				break;
			case 1:
				iv_sendtalk_img2.setVisibility(View.VISIBLE);
				iv_sendtalk_img2.setBackgroundDrawable(new BitmapDrawable(bitmap));
				break;
			case 2:
				iv_sendtalk_img3.setVisibility(View.VISIBLE);
				iv_sendtalk_img3.setBackgroundDrawable(new BitmapDrawable(bitmap));
				break;
			case 3:
				iv_sendtalk_img4.setVisibility(View.VISIBLE);
				iv_sendtalk_img4.setBackgroundDrawable(new BitmapDrawable(bitmap));
				break;
			case 4:
				iv_sendtalk_img5.setVisibility(View.VISIBLE);
				iv_sendtalk_img5.setBackgroundDrawable(new BitmapDrawable(bitmap));
				break;
			case 5:
				iv_sendtalk_img6.setVisibility(View.VISIBLE);
				iv_sendtalk_img6.setBackgroundDrawable(new BitmapDrawable(bitmap));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 加载图片
	 */
	private Bitmap zommBitmap(String path) {
		// Decodes at sample size 4, so each side is a quarter and the pixel count a sixteenth; for
		// example, 4000×3000 becomes 1000×750. inJustDecodeBounds is false when decodeFile runs,
		// so a real bitmap is returned, or null if the file cannot be decoded.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inSampleSize = 4;
		opts.inJustDecodeBounds = false;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 创建选择图片的popupwindow
	 */
	private void initPhotoPopupWindow() {
		View photoview = getLayoutInflater().inflate(
				R.layout.popup_window_userphoto, null);
		popup_window_userphoto = new PopupWindow(photoview,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popup_window_userphoto.setOutsideTouchable(true);// 点击外部消失
		popup_window_userphoto.setBackgroundDrawable(new BitmapDrawable());// 点击外部消失
		popup_window_userphoto.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画效果
		// 设置各个按钮的监听
		Button btn_pop_takephoto = (Button) photoview
				.findViewById(R.id.btn_pop_takephoto);
		Button btn_pop_choicephoto = (Button) photoview
				.findViewById(R.id.btn_pop_choicephoto);
		Button btn_pop_cancelphoto = (Button) photoview
				.findViewById(R.id.btn_pop_cancelphoto);
		btn_pop_takephoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从相机获取
				selectPicFromCamera();
				// The popup is dismissed after the camera launch call. The result comes back later
				// through onActivityResult with code 1.
				popup_window_userphoto.dismiss();
			}
		});
		btn_pop_choicephoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从相册获取
				selectPicFromLocal();
				popup_window_userphoto.dismiss();

			}
		});
		btn_pop_cancelphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				popup_window_userphoto.dismiss();
			}
		});

	}

	/**
	 * 获取本地照片
	 */
	protected void selectPicFromLocal() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 sends the picked image to getBitmapByAlbum.
		startActivityForResult(picture, 2);
	}

	/**
	 * 从相机获取图片
	 */
	protected void selectPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 1);// 采用ForResult打开
	}
	
	/**
	 * 上传图片和文字
	 */
	private void sendImgText() {
		// The spinner and the busy flag are set before the request is built. If building the
		// request throws, the catch below resets them, so a later send can try again.
		pb_sending.setVisibility(View.VISIBLE);
		is_requestNet = true;
		String content = et_sendtalk_content.getText().toString();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		
		try {
			// One File per stored path, in list order. An exception while adding them to the
			// params lands in the catch below.
			File[] files = new File[ImageUrlList.size()];
			for (int x = 0; x < ImageUrlList.size(); x++) {
				files[x] = new File(ImageUrlList.get(x));//从url创建文件
			}
			params.put("photo", files);
			params.put("token",MyUtils.getToken(this));
			params.put("note", content);
			// The callbacks run after sendImgText has returned, so the busy flag stays set for the
			// whole request.
			client.post(Constant.UPIMGTEXT, params,
					new AsyncHttpResponseHandler() {
						// 请求成功
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println(new String(responseBody));
							// The screen finishes on any 2xx response, with SENDSUCCESS for the
							// caller. The response body is printed but never checked for a
							// server-side error code.
							setResult(SENDSUCCESS, new Intent(SendTalkActivity.this, MyAlbumActivity.class));
							SendTalkActivity.this.finish();
							// Both callbacks hide the spinner and clear the flag, so the OK button
							// works again after either outcome.
							pb_sending.setVisibility(View.GONE);
							is_requestNet = false;
						}

						// 请求失败
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// 当Http请求失败的时候调用
							System.out.println("上传失败!");
							// A failure only logs. The text and images stay on screen, so the user
							// can tap OK again to retry.
							pb_sending.setVisibility(View.GONE);
							is_requestNet = false;
							error.printStackTrace();// 将错误的跟踪输出

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			pb_sending.setVisibility(View.GONE);
			is_requestNet = false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired, so the analytics SDK can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
