/*
 * Shows a photo album in a pull-to-refresh list with a profile header above it: the signed-in
 * user's own album, or a friend's when the launching intent carries a non-empty "uid" extra.
 * Photos come from a paged POST request whose callbacks post message codes to a Handler, and the
 * Handler creates or refreshes the adapter and stops the refresh indicator. In friend mode the
 * friend's profile is requested first, and initMyHeader fills the header before the photo request;
 * in own mode the header comes from SharedPreferences. A popup lets the user take or pick a photo,
 * whose file path is handed to SendTalkActivity, and a successful post reloads the first page.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.adapter.MyAlbumAdapter;
import com.dalvovel.safe.domain.PhotoListBean;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.utils.SetImageUtil;
import com.dalvovel.safe.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumActivity extends Activity implements View.OnClickListener {

	private ImageView iv_myalbum_finish;
	private ImageView iv_head_myalbum;
	private RoundImageView rlv_myalbum_head_userimg;
	private TextView tv_myalbum_head_name;
	private TextView tv_myalbum_head_lable;
	private ImageView iv_myalbum_camera;
	private PullToRefreshListView pull_refresh;
	/** 加载数据对象 */
	private List<PhotoListBean> photoList = new ArrayList<PhotoListBean>();
	/**
	 * Static, so ShowCommentListActivity can read it; true in friend mode, false on one's own
	 * album.
	 */
	public static boolean IS_FRIENT;
	/**
	 * Set by initMyHeader from the friend's profile and kept in static fields, so they still hold
	 * the last friend shown after this screen closes.
	 */
	public static String FRIENT_NAME;
	public static String FRIENT_IMAGE_URL;
	private ListView listView;
	private View headView;
	private MyAlbumAdapter adapter;
	/**
	 * Request code for the photo pager; any result returned under it reloads the first page in
	 * onActivityResult.
	 */
	public static final int OPENPHOTOPAGER = 301;
	private SharedPreferences sp;
	private ProgressBar pb_loading;
	/** 存放token */
	private String uToken;
	/**
	 * One-based page number. downloadData raises it before a next-page request, and the callbacks
	 * lower it again when that page brings nothing.
	 */
	private int page = 1;
	/**
	 * Chooses between appending the next page (true) and reloading from page one (false).
	 * initPhotoJson and its callbacks read it, so it must be set before each call.
	 */
	private boolean IS_DOWNLOAD;
	private Button btn_pop_cancelphoto;
	private Button btn_pop_choicephoto;
	private Button btn_pop_takephoto;
	private PopupWindow popup_window_userphoto;
	private View photoview;
	private LinearLayout ll_myalbum_my;
	/**
	 * Request codes for SendTalkActivity. Their results are not matched by request code: the
	 * result-code switch in onActivityResult handles them.
	 */
	public static final int SENDTALKBYALBUM = 101;
	public static final int SENDTALKBYCAMERA = 102;
	/**
	 * The friend's id from the intent. It is null or empty for one's own album and is sent as
	 * userIdB only when non-empty.
	 */
	private String uid;
	protected static final int FRIENTSEEPHOTO = 103;
	/**
	 * PHOTODATAOK (101), REQUEST_NO_DATA (102) and FRIENTSEEPHOTO (103) share one switch in the
	 * handler, so their values must stay distinct.
	 */
	private final int PHOTODATAOK = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData looks up views in this layout, so the content view must be set first.
		setContentView(R.layout.activity_myalbum);
		initData();
		initPhotoPopupWindow();

	}

	private void initPhotoPopupWindow() {
		photoview = getLayoutInflater().inflate(R.layout.popup_window_userphoto,
				null);

		popup_window_userphoto = new PopupWindow(photoview,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popup_window_userphoto.setOutsideTouchable(true);

		// A non-null background lets setOutsideTouchable take effect, so a touch outside the popup
		// dismisses it.
		popup_window_userphoto.setBackgroundDrawable(new BitmapDrawable());
		popup_window_userphoto.setAnimationStyle(R.style.mypopwindow_anim_style);

		// 打开相机
		btn_pop_takephoto = (Button) photoview.findViewById(R.id.btn_pop_takephoto);
		// 打开相册
		btn_pop_choicephoto = (Button) photoview
				.findViewById(R.id.btn_pop_choicephoto);
		// 取消操作
		btn_pop_cancelphoto = (Button) photoview.findViewById(R.id.btn_pop_cancelphoto);
		// 打开相机
		btn_pop_takephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取图片
				selectPicFromCamera();
				popup_window_userphoto.dismiss();

			}
		});

		// 打开相册
		btn_pop_choicephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取图片
				selectPicFromLocal();
				popup_window_userphoto.dismiss();

			}
		});
		// 取消
		btn_pop_cancelphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_window_userphoto.dismiss();
			}
		});

	}
	/**
	 * 如果是好友，则展示相关内容
	 * @param json
	 */
	protected void initMyHeader(JSONObject json) {
		
		// Any missing key stops the header from filling. uToken is then left unset; the photo
		// list is still loaded.
		try {
			//初始化头像
			String user_headimage = json.getString("uhimgurl");//好友头像
			FRIENT_IMAGE_URL = user_headimage;
			if (!TextUtils.isEmpty(user_headimage)) {
				SetImageUtil.setImageByUrl(user_headimage, rlv_myalbum_head_userimg);
			}
			// 初始化username
			String user_nickname = json.getString("unickname");
			FRIENT_NAME = user_nickname;
			tv_myalbum_head_name.setText(user_nickname);
			// 初始化label
			String user_lable = json.getString("usignname");
			tv_myalbum_head_lable.setText(user_lable);
			//初始化utoken
			uToken = json.getString("utoken");
			initPhotoJson();
		} catch (JSONException e) {
			e.printStackTrace();
			pb_loading.setVisibility(View.GONE);
			initPhotoJson();
		}
		
	}

	/**
	 * 从本地相册中选择图像
	 */
	protected void selectPicFromLocal() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 is matched by case 2 in onActivityResult.
		startActivityForResult(picture, 2);

	}

	/**
	 * 拍照
	 */
	protected void selectPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the "data" extra;
		// getBitmapByCamera reads that.
		startActivityForResult(intent, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code and result code are checked in two separate switches. A result under
		// OPENPHOTOPAGER that also carries SENDSUCCESS therefore reloads the list twice.
		switch (requestCode) {
		case 1:
			// 获取拍照返回的图像
			getBitmapByCamera(resultCode, data);
			break;
		case 2:
			// 从相册中选择一张照片
			getBitmapByAlbum(resultCode, data);
			break;
		case OPENPHOTOPAGER:
			// 刷新界面
			IS_DOWNLOAD = false;
			initPhotoJson();
			break;
		}
		switch (resultCode) {
		case SendTalkActivity.SENDSUCCESS:
			// 获取返回的照片信息
			IS_DOWNLOAD = false;
			initPhotoJson();
			break;

		}
	}

	/**
	 * 从相册中选择图片
	 * 
	 * @param resultCode
	 * @param data
	 */
	private void getBitmapByAlbum(int resultCode, Intent data) {
		// Turns the picked content URI into a file path by reading the MediaStore DATA column of
		// the cursor's first row, then passes the path to SendTalkActivity under the "data" key.
		if (resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			String picturePath = c.getString(columnIndex);
			c.close();

			// 发表文字
			Intent intent = new Intent(this, SendTalkActivity.class);
			intent.putExtra("data", picturePath);
			startActivityForResult(intent, SENDTALKBYALBUM);
		}
	}

	/**
	 * 拍照后获取图像
	 * 
	 * @param resultCode
	 * @param data
	 */
	private void getBitmapByCamera(int resultCode, Intent data) {
		// Saves the returned bitmap into MediaStore, which gives back a content URI string, or
		// null if saving failed. It then looks up that entry's DATA column to get a file path for
		// SendTalkActivity.
		if (resultCode == RESULT_OK && data != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (bitmap != null) {
				String path = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null);
				if (path == null) {
					Toast.makeText(this, "图片保存失败!", Toast.LENGTH_SHORT).show();
					return;
				}

				Uri uri = Uri.parse(path);

				// 跳转到图片发表
				Intent intent = new Intent(this, SendTalkActivity.class);

				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery leaves the cursor's lifetime to the activity, so it is not closed
				// here.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				intent.putExtra("data", cursor.getString(column_index));
				startActivityForResult(intent, SENDTALKBYCAMERA);
			}
		}
	}

	private void initData() {
		sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
		headView = View.inflate(this, R.layout.listview_head_myalbum, null);

		// initUI looks up the header views inside headView, so headView must be inflated just
		// before.
		initUI();

		uid = getIntent().getStringExtra("uid");//好友id
		// A friend id switches to friend mode: the own-album controls are hidden, and the photo
		// request waits until the friend's profile has arrived or failed.
		if(!TextUtils.isEmpty(uid)){
			ll_myalbum_my.setVisibility(View.GONE);
			initFrientInfo(uid);
			IS_FRIENT = true;
		}else{
			IS_FRIENT = false;
			initHeadData();
			initPhotoJson();
		}
		iv_myalbum_finish.setOnClickListener(this);
		iv_myalbum_camera.setOnClickListener(this);
		// BOTH enables a pull from the top and from the bottom. onRefresh tells them apart: the
		// top reloads page one, the bottom appends the next page.
		pull_refresh.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		pull_refresh.getLoadingLayoutProxy(true, false).setPullLabel("");
		pull_refresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新");
		pull_refresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		// 列表的上拉加载控件
		pull_refresh.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				"上拉加载");
		pull_refresh.getLoadingLayoutProxy(false, true).setPullLabel("");
		pull_refresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pull_refresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");

		pull_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					IS_DOWNLOAD = false;
					initPhotoJson();
				} else {
					IS_DOWNLOAD = true;
					downloadData();
				}

			}
			
		});

		listView = pull_refresh.getRefreshableView();
		// adapter is still null here. The handler creates the real adapter and sets it when the
		// first PHOTODATAOK arrives.
		listView.setAdapter(adapter);
		listView.addHeaderView(headView);
		listView.setSelector(android.R.color.transparent);// 隐藏listView的触摸背景图片

	}
	/** 请求好友信息 */
	 private void initFrientInfo(String uid) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", MyUtils.getToken(this));
			
			params.put("userIdB",uid);
			client.post(Constant.GETONEFRIENDSINFO, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody);
								JSONObject jsonObject = new JSONObject(json);
								String data = jsonObject.getString("data");
								JSONObject jo = new JSONObject(data);
								Message msg = handler.obtainMessage();
								msg.obj=jo;
								msg.what = FRIENTSEEPHOTO;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse error goes the same way as a network failure, so the
								// album still loads without the friend's header.
								onFailure(statusCode, headers, responseBody, e);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							pb_loading.setVisibility(View.GONE);
							// 好友资料没拿到,照样加载好友的相册
							Toast.makeText(MyAlbumActivity.this, "获取好友信息失败", Toast.LENGTH_SHORT).show();
							initPhotoJson();
						}
					});
		    }

	/**
	 * 加载下一页
	 */
	protected void downloadData() {
		page++;
		initPhotoJson();
	}

	/**
	 * 初始化HeadData
	 */
	private void initHeadData() {
		// 初始化头像
		String user_headimage = sp.getString(UserinfoActivity.USER_HEADIMAGE, "");
		if (!TextUtils.isEmpty(user_headimage)) {
			 SetImageUtil.setImageByUrl(user_headimage,
			 rlv_myalbum_head_userimg);
		}
		// 初始化username
		String user_nickname = sp
				.getString(UserinfoActivity.USER_NICKNAME, "");
		tv_myalbum_head_name.setText(user_nickname);
		// 初始化label
		String user_lable = sp.getString(UserinfoActivity.USER_LABLE, "");
		tv_myalbum_head_lable.setText(user_lable);

	}

	private final int REQUEST_NO_DATA = 102;
	/**
	 * The list size before a request. When no more data comes, the list scrolls back there.
	 * Example: 20 photos loaded and an empty next page gives setSelection(20).
	 */
	private int position;
	/**
	 * The field is initialised while the activity is built on the main thread, so handleMessage
	 * runs there. The network callbacks use it to hand results to the views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PHOTODATAOK:
				// The adapter wraps photoList itself, so later addAll calls followed by
				// notifyDataSetChanged are enough to show new items.
				if (adapter == null) {
					// 第一次进来创建新的适配器

					adapter = new MyAlbumAdapter(MyAlbumActivity.this, photoList);
					listView.setAdapter(adapter);
					// 停止加载
					pull_refresh.onRefreshComplete();
				} else {
					// 有更新显示
					adapter.notifyDataSetChanged();

					// 停止加载
					pull_refresh.onRefreshComplete();
				}
				pb_loading.setVisibility(View.GONE);
				break;

			case REQUEST_NO_DATA:
				listView.setSelection(position);
				Toast.makeText(MyAlbumActivity.this, "没有更多内容了!", Toast.LENGTH_SHORT).show();
				// 停止加载
				pull_refresh.onRefreshComplete();
				pb_loading.setVisibility(View.GONE);
				break;
			case FRIENTSEEPHOTO:
                JSONObject json = (JSONObject) msg.obj;
				initMyHeader(json);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 加载我的相册的JSon网络数据
	 */
	private void initPhotoJson() {
		// The position is taken before the list may be cleared. On a reload it is then reset to 0.
		position = photoList.size();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		if (!TextUtils.isEmpty(uid)) {
			params.put("userIdB",uid);
		}
		// When IS_DOWNLOAD is false, the list is cleared before the request is sent, and the
		// adapter is told so. It therefore stays empty until a response arrives.
		if(IS_DOWNLOAD){
			params.put("page",page);
		}else{
			//加载第一页
			page = 1;
			photoList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			position=0;
		}
		params.put("type", "1");

		client.post(Constant.GETPHOTO, params,
				new AsyncHttpResponseHandler() {


					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// The response body is decoded as UTF-8 before JSON parsing.
							String json = new String(responseBody,"UTF-8");
							JSONObject jsonObject = new JSONObject(json);
							String data = jsonObject.getString("data");
							Gson gson = new Gson();
							// The "data" field must hold a JSON array of photo objects. An empty
							// array gives an empty list, which takes the PHOTODATAOK branch and
							// adds nothing.
							List<PhotoListBean> list = gson.fromJson(data,
									new TypeToken<List<PhotoListBean>>() {
									}.getType());
							if(list==null){
								page--;
								//当前数据没有更多
								handler.sendEmptyMessage(REQUEST_NO_DATA);
							}else{
								photoList.addAll(list);
								handler.sendEmptyMessage(PHOTODATAOK);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The next page was not taken, so its number is taken back.
							if (IS_DOWNLOAD) {
								page--;
							}
							handler.sendEmptyMessage(REQUEST_NO_DATA);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failure is reported as a success, so the refresh indicator still
						// stops. The list is left unchanged, and a next page's number is taken
						// back so the next pull asks for that page again.
						if (IS_DOWNLOAD) {
							page--;
						}
						handler.sendEmptyMessage(PHOTODATAOK);
						error.printStackTrace();

					}
				});
	}

	/**
	 * The header views come from headView rather than the activity layout, because the header is
	 * not attached to the list yet at this point.
	 */
	private void initUI() {
		pull_refresh = (PullToRefreshListView) findViewById(R.id.pull_refresh);
		iv_myalbum_finish = (ImageView) findViewById(R.id.iv_myalbum_finish);
		iv_head_myalbum = (ImageView) headView
				.findViewById(R.id.iv_head_myalbum);
		rlv_myalbum_head_userimg = (RoundImageView) headView
				.findViewById(R.id.rlv_myalbum_head_userimg);
		tv_myalbum_head_name = (TextView) headView
				.findViewById(R.id.tv_myalbum_head_name);
		tv_myalbum_head_lable = (TextView) headView
				.findViewById(R.id.tv_myalbum_head_lable);
		iv_myalbum_camera = (ImageView) headView
				.findViewById(R.id.iv_myalbum_camera);
		ll_myalbum_my = (LinearLayout) headView.findViewById(R.id.ll_myalbum_my);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_myalbum_finish:
			finish();
			break;
		// 相机的点击事件
		case R.id.iv_myalbum_camera:
			showCamera();
			break;

		default:
			break;
		}

	}

	/**
	 * 照相事件响应
	 */
	private void showCamera() {
		//切换显示
		if(popup_window_userphoto.isShowing()){
			popup_window_userphoto.dismiss();
		}else{
			// The popup is anchored at the bottom of the window; ll_myalbum_my only supplies the
			// window for the popup to attach to.
			popup_window_userphoto.showAtLocation(ll_myalbum_my, Gravity.BOTTOM, 0, 0);
		}
		
	}
	  @Override
	    protected void onResume() {
	        super.onResume();
	        // Analytics session tracking. onResume and onPause must be called as a pair.
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }

}
