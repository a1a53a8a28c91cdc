/*
 * Shows one photo group (owner, caption, date, up to six thumbnails, comments and the avatars of
 * users who liked it) and lets the user comment, like or unlike the current photo, or delete the
 * group if they own it. onCreate binds the views, then initDate reads the group bean and indexes
 * from the Intent, fills the header and starts the network calls. Each async response either
 * changes fields and posts to the single Handler, which rebuilds the comment adapter and hides the
 * progress bar, or updates the like controls directly. Like state lives in the static flag
 * ShowPhotoViewPageActivity.IS_PHOTO_PRAISE, and static fields of MyAlbumActivity decide between a
 * friend's album and the user's own. The like/comment bar's width is measured once, on first
 * window focus, and then animated between zero and that width.
 */
package com.dalvovel.safe.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.adapter.CommentAdapter;
import com.dalvovel.safe.domain.PhotoListBean;
import com.dalvovel.safe.domain.ZanBean;
import com.dalvovel.safe.utils.ImageLoaderOptions;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.utils.SetImageUtil;
import com.dalvovel.safe.view.RoundImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class ShowCommentListActivity extends Activity implements View.OnClickListener {

	private ImageView iv_finish;
	private RoundImageView riv_user_image;
	private TextView tv_user_name;
	private TextView tv_content;

	private LinearLayout ll_image_list1;
	private LinearLayout ll_image_list2;

	private ImageView iv_list1_image1;
	private ImageView iv_list1_image2;
	private ImageView iv_list1_image3;
	private ImageView iv_list2_image1;
	private ImageView iv_list2_image2;
	private ImageView iv_list2_image3;

	private ListView lv_comment_list;

	private TextView tv_date;
	private TextView tv_delete;

	private SharedPreferences sp;

	private PhotoListBean bean;
	private List<PhotoListBean.Comments> commentsList;
	private CommentAdapter commentAdapter;
	private TextView tv_send;
	private EditText et_comment;
	private ImageView iv_comment;//评论按钮
	private ProgressBar pb_loading;

	private LinearLayout ll_zan;//赞
	private ImageView iv_zan;//赞图标
	private TextView tv_zan;//赞显示的文字
	private boolean is_show_zan_comment = false;//用来判断赞评论的模块现在是否展现
	
	private LinearLayout ll_comment;//评论layout
	private LinearLayout ll_zan_comment;//赞评论layout
	/**
	 * Full width of ll_zan_comment, captured on first window focus. It stays zero until then, and
	 * it is the target width when the bar expands.
	 */
	private int ll_width;
	/**
	 * Saved height, reapplied on every animation frame so that only the width changes while the
	 * bar slides.
	 */
	private int ll_height;

	private LinearLayout ll_zanlist;//赞的列表

	protected static final int FRIENTSEEPHOTO = 102;
	/**
	 * Result code set just before finishing after a successful delete, so the caller can tell that
	 * the group is gone.
	 */
	public static final int DELETESUCCESS = 101;//删除
	/**
	 * Index of this group in the list returned by Constant.GETPHOTO. changeData uses it to pick
	 * the refreshed bean from that list.
	 */
	private int position;
	/**
	 * Index into bean.photoRecords of the photo that a like applies to.
	 */
	private int currentPhotoPosition;
	protected static final int UPDATA = 200;
	/**
	 * Handler message code for the liker list. Comment refreshes post code 0.
	 */
	protected static final int ZANLIST = 103;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_comment_list);
		// initUI has to run first, because initDate and the methods it calls use the views bound
		// there.
		initUI();
		initDate();

	}

	private void initDate() {
		// Same "config" preferences that initUserInfo reads for the user's own avatar and
		// nickname.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// 消除listview的阴影
		lv_comment_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		iv_finish.setOnClickListener(this);
		// 接收图片数据
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which makes changeData pick the first group.
		position = intent.getIntExtra("position", 0);
		// Every later init step dereferences bean, so the starting Intent has to carry it.
		bean = (PhotoListBean) intent.getSerializableExtra("bean");
		//要判断到底赞了第几张照片
		currentPhotoPosition = intent.getIntExtra("currentPhotoPosition", 0);
		// The initial like label comes from the static flag left by ShowPhotoViewPageActivity, not
		// from server data.
		if(ShowPhotoViewPageActivity.IS_PHOTO_PRAISE){
			tv_zan.setText("取消");
			//显示红心
			iv_zan.setImageResource(R.drawable.hongxin);
		}else{
			tv_zan.setText("赞");
			//显示灰心
			iv_zan.setImageResource(R.drawable.zan);
		}
		// These three run synchronously from the Intent bean. Only initZanList waits on the
		// network.
		initImage();
		initListView();
		initUserInfo();
		//初始化赞的数据
		initZanList();
	}

	
	/**
	 * 添加赞的用户
	 * @param zans
	 */
	protected void addZanImage(List<ZanBean> zans) {
		// A null list adds no avatars.
		if(zans != null){
			// Dimension values are in pixels and truncated to int. Each avatar is a width-by-width
			// square with a left margin.
			int width =(int) getResources().getDimension(R.dimen.zan_image_width);
			int left = (int) getResources().getDimension(R.dimen.zan_image_left);
			// A view is added to ll_zanlist only in onLoadingComplete, so an avatar that fails to
			// load is skipped and avatars appear in completion order rather than list order.
			for(int x = 0;x < zans.size();x++){
				final ImageView imageView = new ImageView(ShowCommentListActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
				lp.setMargins(left, 0, 0, 0);
				imageView.setLayoutParams(lp);
				//加载头像,加载完成后添加到赞列表
				ImageLoader.getInstance().loadImage(zans.get(x).luico,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
						ll_zanlist.addView(imageView);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		}
		
		
	}

	/**
	 * 初始化赞的数据
	 */
	private void initZanList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", 1);//1为照片赞
		params.put("token", MyUtils.getToken(this));
		// Likes are fetched for the whole group by groupId, with type 1 as the inline note says.
		params.put("id", bean.groupId);
		client.post(Constant.GETZAN, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Decoded with the platform default charset, unlike changeData, which names
					// UTF-8.
					String json = new String(responseBody);
					JSONObject object = new JSONObject(json);
					String datas = object.getString("data");
					Gson gson = new Gson();
					List<ZanBean> zans = gson.fromJson(datas, new TypeToken<List<ZanBean>>() {
					}.getType());
					// The list goes to the handler under ZANLIST. That message also rebuilds the
					// comment adapter.
					Message msg = handler.obtainMessage();
					msg.what = ZANLIST;
					msg.obj = zans;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	private void initListView() {
		// The first comment list comes straight from the Intent bean. Message 0 then builds the
		// adapter and hides pb_loading.
		commentsList = bean.comments;
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 重新加载数据,即刷新数据
	 */
	protected void changeData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		// Here type is sent as a string, while initZanList sends an int.
		params.put("type", "1");
		// 好友的相册:重新加载该组主人的相册
		if (MyAlbumActivity.IS_FRIENT) {
			params.put("userIdB", bean.ownerId);
		}
		client.post(Constant.GETPHOTO, params,new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only status 200 is parsed. Other success codes leave the current list
						// shown.
						if(statusCode == 200){
							try {
								String json = new String(responseBody,"UTF-8");
								JSONObject object = new JSONObject(json);
								String datas = object.getString("data");
								System.out.println(datas);
								Gson gson = new Gson();
								List<PhotoListBean> list = gson.fromJson(datas, new TypeToken<List<PhotoListBean>>() {
								}.getType());
								// Picks the group at the index this screen was opened with, then
								// refreshes only the comment list. Thumbnails, caption and date
								// are not redrawn. Any parse or index exception is caught and
								// printed.
								bean = list.get(position);
								commentsList = bean.comments;
								//通知handler重新显示数据
								handler.sendEmptyMessage(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					} 
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
					}
				});
		
	
	}

	@SuppressWarnings("deprecation")
	private void initImage() {
		List<PhotoListBean.Photos> images = bean.photoRecords;
		// First row shows for at least one photo, second row for more than three. For example, 4
		// photos fill row one with three and row two with one, and 0 photos hide row one.
		if (images.size() > 0) {
			ll_image_list1.setVisibility(View.VISIBLE);
			if (images.size() > 3) {
				ll_image_list2.setVisibility(View.VISIBLE);
			} else {
				ll_image_list2.setVisibility(View.GONE);
			}
		} else {
			ll_image_list1.setVisibility(View.GONE);
		}
		
		// 添加点击监听器
		OnImageClickListener onImageClickListener = new OnImageClickListener();
		
		// Only indexes 0 to 5 have an ImageView, so any further photos are ignored. Each tag map
		// carries the bean and the index so the one shared listener can open ShowOneImageActivity
		// at that photo.
		for (int x = 0; x < images.size(); x++) {
			switch (x) {
			case 0:
				Map<String, Object> map0 = new HashMap<String, Object>();
				map0.put("bean", bean);
				map0.put("position", x);
				iv_list1_image1.setTag(map0);
				iv_list1_image1.setOnClickListener(onImageClickListener);
				
				ImageLoader.getInstance().displayImage(images.get(x).url, iv_list1_image1,ImageLoaderOptions.list_option);
				
				break;
			case 1:
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("bean", bean);
				map1.put("position", x);
				iv_list1_image2.setTag(map1);
				iv_list1_image2.setOnClickListener(onImageClickListener);
				
				ImageLoader.getInstance().displayImage(images.get(x).url, iv_list1_image2,ImageLoaderOptions.list_option);
				break;
			case 2:
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("bean", bean);
				map2.put("position", x);
				iv_list1_image3.setTag(map2);
				iv_list1_image3.setOnClickListener(onImageClickListener);
				
				ImageLoader.getInstance().displayImage(images.get(x).url, iv_list1_image3,ImageLoaderOptions.list_option);
				break;
			case 3:
				Map<String, Object> map3 = new HashMap<String, Object>();
				map3.put("bean", bean);
				map3.put("position", x);
				iv_list2_image1.setTag(map3);
				iv_list2_image1.setOnClickListener(onImageClickListener);
				
				ImageLoader.getInstance().displayImage(images.get(x).url, iv_list2_image1,ImageLoaderOptions.list_option);
				break;
			case 4:
				Map<String, Object> map4 = new HashMap<String, Object>();
				map4.put("bean", bean);
				map4.put("position", x);
				iv_list2_image2.setTag(map4);
				iv_list2_image2.setOnClickListener(onImageClickListener);
				
				ImageLoader.getInstance().displayImage(images.get(x).url, iv_list2_image2,ImageLoaderOptions.list_option);
				break;
			case 5:
				Map<String, Object> map5 = new HashMap<String, Object>();
				map5.put("bean", bean);
				map5.put("position", x);
				iv_list2_image3.setTag(map5);
				iv_list2_image3.setOnClickListener(onImageClickListener);
				
				ImageLoader.getInstance().displayImage(images.get(x).url, iv_list2_image3,ImageLoaderOptions.list_option);
				break;
			}
		}
	}

	private void initUserInfo() {
		// 设置头像和昵称
		if (MyAlbumActivity.IS_FRIENT) {
			SetImageUtil.setImageByUrl(MyAlbumActivity.FRIENT_IMAGE_URL,
					riv_user_image);
			tv_user_name.setText(MyAlbumActivity.FRIENT_NAME);
		} else {
			String imgUrl = sp.getString(UserinfoActivity.USER_HEADIMAGE, "");
			SetImageUtil.setImageByUrl(imgUrl, riv_user_image);
			tv_user_name.setText(sp.getString(UserinfoActivity.USER_NICKNAME,
					""));
		}
		// The string "无" stands for no caption, so the layout's text stays as it is.
		if (!"无".equals(bean.content)) {
			tv_content.setText(bean.content);
		}
		
		//set 时间
		String date = bean.date;
		// For a date shaped like yyyy-MM-dd HH:mm:ss this drops the part up to the first "-" and
		// the seconds, leaving MM-dd HH:mm.
		String datetime = date.substring(date.indexOf("-") + 1);
		String time = datetime.substring(0, datetime.lastIndexOf(":"));
		tv_date.setText(time);
		
		//是否显示删除按钮
		if(bean.ownerId.equals(MyUtils.getUserID(this))){
			tv_delete.setOnClickListener(this);
		}else{
			tv_delete.setVisibility(View.GONE);
		}
		
		iv_comment.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	private void initUI() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);// 返回
		riv_user_image = (RoundImageView) findViewById(R.id.riv_user_image);// 头像
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);// 昵称
		tv_content = (TextView) findViewById(R.id.tv_content);// 照片标题内容
		// 图片列表
		ll_image_list1 = (LinearLayout) findViewById(R.id.ll_image_list1);
		ll_image_list2 = (LinearLayout) findViewById(R.id.ll_image_list2);
		iv_list1_image1 = (ImageView) findViewById(R.id.iv_list1_image1);
		iv_list1_image2 = (ImageView) findViewById(R.id.iv_list1_image2);
		iv_list1_image3 = (ImageView) findViewById(R.id.iv_list1_image3);
		iv_list2_image1 = (ImageView) findViewById(R.id.iv_list2_image1);
		iv_list2_image2 = (ImageView) findViewById(R.id.iv_list2_image2);
		iv_list2_image3 = (ImageView) findViewById(R.id.iv_list2_image3);

		lv_comment_list = (ListView) findViewById(R.id.lv_comment_list);// 评论列表

		tv_date = (TextView) findViewById(R.id.tv_date);// 日期
		tv_delete = (TextView) findViewById(R.id.tv_delete);// 删除组图

		iv_comment = (ImageView) findViewById(R.id.iv_comment);// 评论
		et_comment = (EditText) findViewById(R.id.et_comment);// 评论输入框
		tv_send = (TextView) findViewById(R.id.tv_send);// 发送
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);// 加载
		
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_zan_comment = (LinearLayout) findViewById(R.id.ll_zan_comment);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);//赞图标
		tv_zan = (TextView) findViewById(R.id.tv_zan);//赞显示的文字
		
		ll_zanlist = (LinearLayout) findViewById(R.id.ll_zanlist);// 赞列表
		
		// iv_finish gets its listener in initDate, and iv_comment, tv_send and tv_delete get
		// theirs in initUserInfo.
		ll_comment.setOnClickListener(this);
		ll_zan.setOnClickListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 只在第一次取得焦点时记下总宽度并收起;再次取得焦点(如关掉对话框)时条已收起或展开,不再改动
		if (ll_width != 0) {
			return;
		}
		//获取赞评论的总宽度
		ll_width = ll_zan_comment.getWidth();
		ll_height = ll_zan_comment.getHeight();
		
		//设置ll_zan_comment布局的宽度为0,高度为原高度
		ViewGroup.LayoutParams params = ll_zan_comment.getLayoutParams();
		params.width = 0;
		params.height = ll_height;
		ll_zan_comment.setLayoutParams(params);
		ll_zan_comment.requestLayout();//强制刷新高度
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.tv_send:
			sendComment();
			break;
		case R.id.tv_delete:
			showDialog();
			break;
		
		case R.id.iv_comment:
			//判断赞评论的模块是否显示出来
			if(!is_show_zan_comment){
				showCommentClick(0, ll_width);
				is_show_zan_comment = true;
			}else{
				showCommentClick(ll_width, 0);
				is_show_zan_comment = false;
			}
			break;
		case R.id.ll_zan:
			zanPhoto();
			break;
		case R.id.ll_comment:
			//获取键盘焦点
			et_comment.requestFocus();
			//弹出键盘
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput shows the keyboard for the focused comment field when it is hidden.
			inputMethodManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
		
	}

	/**
	 * 请求服务器赞或取消赞一张照片
	 */
	private void zanPhoto() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(ShowCommentListActivity.this));
		// currentPhotoPosition has to be a valid index into photoRecords.
		params.put("photoId", bean.photoRecords.get(currentPhotoPosition).photoId);
		//判断当前赞还是取消赞
		if(ShowPhotoViewPageActivity.IS_PHOTO_PRAISE){
			params.put("laud", 1);
		}else{
			params.put("laud", 0);
		}
		// The flag is flipped before the request, so onSuccess can render the new state from it.
		ShowPhotoViewPageActivity.IS_PHOTO_PRAISE = !ShowPhotoViewPageActivity.IS_PHOTO_PRAISE;
		client.post(Constant.PHOTOPRAISE, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The label and icon change only after the server answers with success.
				if(ShowPhotoViewPageActivity.IS_PHOTO_PRAISE){
					tv_zan.setText("取消");
					//显示红心
					iv_zan.setImageResource(R.drawable.hongxin);
				}else{
					tv_zan.setText("赞");
					//显示灰心
					iv_zan.setImageResource(R.drawable.zan);
				}
			}
			
			// On failure the error is logged and the flag is flipped back, matching the state shown.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				ShowPhotoViewPageActivity.IS_PHOTO_PRAISE = !ShowPhotoViewPageActivity.IS_PHOTO_PRAISE;
			}
		});
	}

	/**
	 * 通过动画做出伸缩的动作
	 * @param start
	 * @param end
	 */
	private void showCommentClick(int start, int end) {
		// For example, opening animates from 0 to ll_width and closing from ll_width to 0,
		// linearly over 100 ms. Each frame writes the current value as the width.
		ValueAnimator va = ValueAnimator.ofInt(start,end);
		va.setDuration(100);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				//设置ll_zan_comment布局的宽度为动画当前值,高度为原高度
				ViewGroup.LayoutParams params = ll_zan_comment.getLayoutParams();
				params.width = value;
				params.height = ll_height;
				ll_zan_comment.setLayoutParams(params);
				ll_zan_comment.requestLayout();//强制刷新高度
			}
		});
		va.setInterpolator(new LinearInterpolator());//匀速滚动
		va.start();
	}

	/**
	 * 发送评论到服务端
	 * 
	 */
	private void sendComment() {
		String comment = et_comment.getText().toString();
		// Only empty text is refused. Whitespace-only text is sent.
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, "评论内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", MyUtils.getToken(this));
			// Comments always go to the group's first photo, while likes use currentPhotoPosition.
			params.put("photoId", bean.photoRecords.get(0).photoId);
			params.put("comment", comment);
			client.post(Constant.PHOTOCOMMENT, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody);
								JSONObject object = new JSONObject(json);
								String datas = object.getString("data");
								Gson gson = new Gson();
								// The response holds the full comment list, which replaces
								// commentsList before being reversed.
								commentsList = gson.fromJson(
										datas,
										new TypeToken<List<PhotoListBean.Comments>>() {
										}.getType());
								// 反转集合数据，让最新的评论显示在上面
								Collections.reverse(commentsList);
								et_comment.setText("");
								//隐藏键盘
								InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								// Clears the input and hides the keyboard before the handler
								// rebuilds the list.
								inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
								handler.sendEmptyMessage(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
						}
					});
		}

	}

	/**
	 * 删除组图
	 */
	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("是否删除该组图片?");
		// The positive button is labelled 取消 and only dismisses. The negative button is labelled
		// 确定 and runs deletePhoto.
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePhoto();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 删除照片
	 */
	private void deletePhoto() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		// The whole group is deleted by groupId, not a single photo.
		params.put("groupId", bean.groupId);
		client.post(Constant.DELETEPHOTO, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is only printed. Any response the library treats as success
						// closes the screen.
						System.out.println(new String(responseBody));
						// 通知相册刷新数据
						setResult(DELETESUCCESS);
						ShowCommentListActivity.this.finish();
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
					};
				});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A ZANLIST message adds the avatars and then also falls through to the adapter
			// rebuild below.
			if(msg.what == ZANLIST){
				List<ZanBean> zanList = (List<ZanBean>) msg.obj;
				addZanImage(zanList);
			}
			
			// Every message builds a new adapter. Deleting a comment inside it calls changeData,
			// which refetches the groups and posts here again.
			if (commentsList != null) {
				commentAdapter = new CommentAdapter(
						ShowCommentListActivity.this, commentsList, new CommentAdapter.OnItemStateChangeListener() {
							
							@Override
							public void onItemDelete() {
								changeData();
							}
					
				});
				lv_comment_list.setAdapter(commentAdapter);
			} else {
				lv_comment_list.setAdapter(null);
			}
			// pb_loading is hidden after the first message of any kind.
			pb_loading.setVisibility(View.GONE);
		};
	};

	public class OnImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) v.getTag();
			Intent intent = new Intent(ShowCommentListActivity.this,ShowOneImageActivity.class);
			PhotoListBean b = (PhotoListBean) map.get("bean");
			int currenPosition = (Integer) map.get("position");
			intent.putExtra("bean", b);
			intent.putExtra("position", currenPosition);
			startActivity(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with MobclickAgent.onPause below, following the
		// activity lifecycle.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
