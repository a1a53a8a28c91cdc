/*
 * Shows and edits the signed-in user's profile: head image, sex, birth date, nickname, phone,
 * identity status and referrer. onCreate finds the views and builds three bottom popups, then
 * initData opens the "config" preferences and posts the token to fetch the profile. The server
 * reply only supplies the head image URL; sex, age and nickname are read back from preferences,
 * which each edit path writes before or alongside its upload to Constant.UPUSERINFO. Photos from
 * the camera or the gallery come back through onActivityResult and are uploaded as a file by
 * upImage.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.User;
import com.dalvovel.safe.utils.MyUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most edits post to the server with a fresh AsyncHttpClient per call, and mirror the new value
 * into the "config" preferences under the USER_* keys.
 */
public class UserinfoActivity extends Activity {
	public static final int	REQUEST_CODE_LOCAL	= 19;
	private Context						mContext		= null;
	private ImageView							img_userinfo_activity_back, img_userimage;
	private TextView							tv_usernickname, tv_usersex, tv_userage, tv_usephone, tv_realname, tv_role;
	private PopupWindow							popup_window_userphoto, popup_window_usersex, popup_window_userage;
	View										photoview, sexview, userageView;
	private Button								btn_pop_takephoto, btn_pop_choicephoto, btn_pop_cancelphoto,
			btn_pop_choiceman, btn_pop_choicewoman;
	private SharedPreferences					sp;
	/**
	 * Message code that the fetch callback posts to handler once userJson holds the server's
	 * "data" object.
	 */
	private final int							UPUSERINFO	= 1;
	public static final int	REQUEST_CODE_CAMERA	= 18;
	/**
	 * Date string that the age popup's confirm button stores and uploads; set to a zero-padded
	 * "yyyy-MM-dd" by initCussDate, or to an unpadded "year-month-day" each time the picker
	 * changes.
	 */
	private String								cussDate;
	public static final int	REQUESTCODE_USERNICKNAME	= 51;
	public static final int	RESULTCODE_ETUSERNAME		= 52;
	public static final int	REQUESTCODE_SIGNATURE		= 61;
	public static final int	RESULTCODE_SIGNATURE		= 62;
	public static final int	CONFIRMID					= 101;
	public static final int	RECOMMEND					= 102;
	public static final String	USER_UREFID					= "user_urefid";
	/**
	 * The "data" object from the last successful profile fetch; only initUserHeadImage reads it.
	 */
	private JSONObject			userJson;
	public static String		USER_HEADIMAGE				= "user_headimage";
	public static String		USER_NICKNAME				= "user_nickname";
	public static String		USER_AGE					= "user_age";
	public static String		USER_SEX					= "user_sex";
	public static String		USER_LABLE					= "user_lable";
	public static String		USER_CONFIRM				= "user_confirm";
	private File	cameraFile;
	
	
	
	/**
	 * The popups are built before initData runs, so anything they read from the labels at build
	 * time sees the layout's text, not loaded data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();
		initUserphotoPopupWindow();
		initUserSexPopupWindow();
		initUserAgePopupWindow();

		initData();
	}
	/**
	 * sp must be assigned here before the init calls below, since each of them and every later
	 * edit reads or writes it.
	 */
	private void initData() {
		mContext = getApplicationContext();
		sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);

		initUserInfo();
		initConfirmId();
		initRecommend();
	}
	/**
	 * Shows the bound referrer's phone from preferences, or the "请填写" prompt when none is stored.
	 */
	private void initRecommend() {
		String commendPhone = sp.getString("commendPhone", "");
		if (TextUtils.isEmpty(commendPhone)) {
			tv_role.setText("请填写");
		} else {
			tv_role.setText(commendPhone);
		}

	}
	/**
	 * The identity label follows the confirm_id flag in preferences, which defaults to false.
	 */
	private void initConfirmId() {
		boolean confirm_id = sp.getBoolean("confirm_id", false);
		if (confirm_id) {
			tv_realname.setText("已认证");
		} else {
			tv_realname.setText("未认证");
		}
	}
	private void initPhone() {
		tv_usephone.setText(MyUtils.getUserID(mContext));
	}
	/**
	 * Fetch runs asynchronously; nothing on screen changes until the reply is parsed and
	 * UPUSERINFO reaches handler.
	 */
	private void initUserInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(mContext));
		client.post(Constant.USERINFO, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A 200 reply whose body is not JSON or lacks "data" is only logged, and the
				// labels keep their earlier text.
				if (statusCode == 200) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						userJson = jsonObject.getJSONObject("data");
						handler.sendEmptyMessage(UPUSERINFO);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	private void initUserNikcName() {
		String nikcname = sp.getString(USER_NICKNAME, "");
		if (!TextUtils.isEmpty(nikcname)) {
			tv_usernickname.setText(nikcname);
		}

	}

	private void initUserAge() {
		String age = sp.getString(USER_AGE, "");
		if (!TextUtils.isEmpty(age)) {
			tv_userage.setText(age);
		}
	}

	/**
	 * "0" shows 男; any other non-empty value shows 女, and an empty value leaves the label as it
	 * is.
	 */
	private void initUserSex() {
		String sex = sp.getString(USER_SEX, "");
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("0")) {
				tv_usersex.setText("男");
			} else {
				tv_usersex.setText("女");
			}
		}

	}

	/**
	 * The URL is saved to preferences before the download starts, so it is kept even if the image
	 * request fails.
	 */
	private void initUserHeadImage() {
		try {
			String imageUrl = userJson.getString("uhimgurl");
			sp.edit().putString(USER_HEADIMAGE, imageUrl).commit();
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(imageUrl, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// decodeByteArray returns null for a body that is not an image, and setting
					// null clears the image view.
					Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
					img_userimage.setImageBitmap(bitmap);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity, so handleMessage runs the label updates on the thread that built
	 * it, the UI thread.
	 */
	private Handler	handler	= new Handler() {

								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case UPUSERINFO:
										// Only the head image comes from userJson; the other four
										// calls refresh from preferences and from MyUtils.
										initUserHeadImage();
										initUserSex();
										initUserAge();
										initUserNikcName();
										initPhone();
										break;
									default:
										break;
									}
								}

							};

	/**
	 * Builds the birth-date popup once; its picker's starting date is taken from the age label at
	 * build time.
	 */
	private void initUserAgePopupWindow() {
		userageView = getLayoutInflater().inflate(R.layout.popup_window_userage, null);
		TextView tv_ok = (TextView) userageView.findViewById(R.id.tv_userage_confirm);
		TextView tv_finish = (TextView) userageView.findViewById(R.id.tv_userage_finish);

		DatePicker dp_userage_popup = (DatePicker) userageView.findViewById(R.id.dp_userage_popup);
		String userAge = tv_userage.getText().toString();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// With no usable date in the label, the picker starts at today and cussDate is set to
		// today too, so confirming without touching the picker still saves a date.
		if (TextUtils.isEmpty(userAge) || userAge.equals("请填写")) {
			userAge = simpleDateFormat.format(new Date());
			initCussDate();
		}
		String[] datas = userAge.split("-");
		// DatePicker months are zero-based
		dp_userage_popup.init(Integer.parseInt(datas[0]), Integer.parseInt(datas[1]) - 1, Integer.parseInt(datas[2]),
				new OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based; picking 3 May 1990 gives year 1990,
						// monthOfYear 4 and the string "1990-5-3", which has no zero padding.
						cussDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					}

				});

		popup_window_userage = new PopupWindow(userageView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popup_window_userage.setOutsideTouchable(true);
		popup_window_userage.setAnimationStyle(R.style.mypopwindow_anim_style);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it.
		popup_window_userage.setBackgroundDrawable(new BitmapDrawable());

		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The date is stored locally before the upload, so it persists even if the request
				// below fails.
				sp.edit().putString(USER_AGE, cussDate).commit();
				uploadAge(cussDate);
				popup_window_userage.dismiss();
			}
		});

		tv_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_window_userage.dismiss();
			}
		});
	}

	/**
	 * Posts the birth date as "birth"; the age label changes only in onSuccess, after the server
	 * answers.
	 */
	private void uploadAge(final String cussDate) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("birth", cussDate);
		params.put("token", MyUtils.getToken(mContext));
		client.post(Constant.UPUSERINFO, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				tv_userage.setText(cussDate);
				System.out.println(new String(responseBody));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Splitting and rejoining keeps the padded form, so 5 March 2024 gives "2024-03-05".
	 */
	private void initCussDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] split = simpleDateFormat.format(new Date()).split("-");
		cussDate = split[0] + "-" + split[1] + "-" + split[2];
	}

	/**
	 * Binds the profile labels; must run before any init or popup method that touches them.
	 */
	public void initView() {
		img_userinfo_activity_back = (ImageView) findViewById(R.id.img_userinfo_activity_back);
		img_userimage = (ImageView) findViewById(R.id.img_userimage);
		tv_usernickname = (TextView) findViewById(R.id.tv_usernickname); // 昵称
		tv_usersex = (TextView) findViewById(R.id.tv_usersex); // 性别
		tv_userage = (TextView) findViewById(R.id.tv_userage); // 年龄
		tv_usephone = (TextView) findViewById(R.id.tv_usephone); // 手机号
		tv_realname = (TextView) findViewById(R.id.tv_realname); // 真实姓名
		tv_role = (TextView) findViewById(R.id.tv_role); // 绑定推荐人

	}

	public void activity_back(View view) {
		finish();

	}

	/**
	 * Toggles the photo popup: a second tap while it is showing dismisses it.
	 */
	public void userphoto(View view) {
		if (popup_window_userphoto.isShowing()) {
			popup_window_userphoto.dismiss();
		} else {
			popup_window_userphoto.showAtLocation((View) findViewById(R.id.userphoto), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * The current nickname is passed as "oldusernickname"; the edited value comes back in
	 * onActivityResult under the extra "etusername".
	 */
	public void usernickname(View view) {
		Intent usernicknameIntent = new Intent(this, UsernicknameActivity.class);
		usernicknameIntent.putExtra("oldusernickname", tv_usernickname.getText().toString());
		startActivityForResult(usernicknameIntent, REQUESTCODE_SIGNATURE);
	}
	public void usersex(View view) {
		if (popup_window_usersex.isShowing()) {
			popup_window_usersex.dismiss();
		} else {
			popup_window_usersex.showAtLocation((View) findViewById(R.id.usersex), Gravity.BOTTOM, 0, 0);
		}
	}

	public void userage(View view) {
		if (popup_window_userage.isShowing()) {
			popup_window_userage.dismiss();
		} else {
			popup_window_userage.showAtLocation((View) findViewById(R.id.userage), Gravity.BOTTOM, 0, 0);
		}
	}

	public void usephone(View view) {

	}

	public void userlevel(View view) {
		startActivity(new Intent(this, MyLevelActivity.class));

	}

	/**
	 * Opens the identity screen only while the stored confirm_id flag is false; its result sets
	 * just the label, and this class does not write the flag.
	 */
	public void realname(View view) {
		boolean confirm_id = sp.getBoolean("confirm_id", false);
		if (!confirm_id) {
			startActivityForResult(new Intent(this, ConfirmIdActivity.class), CONFIRMID);
		} else {
			Toast.makeText(this, "您已认证成功!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the referrer screen only when no commendPhone is stored; once one exists, a toast is
	 * shown instead.
	 */
	public void role(View view) {
		String commendPhone = sp.getString("commendPhone", "");
		if (TextUtils.isEmpty(commendPhone)) {
			startActivityForResult(new Intent(this, MyRecommendActivity.class), RECOMMEND);
		} else {
			Toast.makeText(this, "您已绑定推荐人!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the photo popup with three buttons; each one dismisses the popup after doing its
	 * work.
	 */
	private void initUserphotoPopupWindow() {
		photoview = getLayoutInflater().inflate(R.layout.popup_window_userphoto, null);
		popup_window_userphoto = new PopupWindow(photoview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popup_window_userphoto.setOutsideTouchable(true); 
		popup_window_userphoto.setBackgroundDrawable(new BitmapDrawable());
		popup_window_userphoto.setAnimationStyle(R.style.mypopwindow_anim_style);

		btn_pop_takephoto = (Button) photoview.findViewById(R.id.btn_pop_takephoto);
		btn_pop_choicephoto = (Button) photoview.findViewById(R.id.btn_pop_choicephoto);
		btn_pop_cancelphoto = (Button) photoview.findViewById(R.id.btn_pop_cancelphoto);
		btn_pop_takephoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPicFromCamera(); // 拍照
				popup_window_userphoto.dismiss();
			}
		});
		btn_pop_choicephoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPicFromLocal();// 从本地图库中选择
				popup_window_userphoto.dismiss();
			}
		});
		btn_pop_cancelphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_window_userphoto.dismiss();
			}
		});
	}

	/**
	 * Builds the sex popup; each choice sets the label at once and hands "0" or "1" to changeUSEX.
	 */
	public void initUserSexPopupWindow() {
		sexview = getLayoutInflater().inflate(R.layout.popup_window_usersex, null);
		popup_window_usersex = new PopupWindow(sexview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popup_window_usersex.setOutsideTouchable(true);
		popup_window_usersex.setBackgroundDrawable(new BitmapDrawable());
		popup_window_usersex.setAnimationStyle(R.style.mypopwindow_anim_style);

		btn_pop_choiceman = (Button) sexview.findViewById(R.id.btn_pop_choiceman);
		btn_pop_choicewoman = (Button) sexview.findViewById(R.id.btn_pop_choicewoman);

		btn_pop_choiceman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_usersex.setText("男");
				changeUSEX("0");
				popup_window_usersex.dismiss();

			}
		});
		btn_pop_choicewoman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_usersex.setText("女");
				changeUSEX("1");
				popup_window_usersex.dismiss();

			}
		});

	}

	/**
	 * 向服务器修改性别
	 */
	public void changeUSEX(final String U_SEX) {
		// The key holds "0" or "1", the value the server is sent.
		sp.edit().putString(USER_SEX, U_SEX).commit();
		// Posts the value as "sex" with the token; the reply is only printed, and a failure leaves
		// the local value and label changed.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("sex", U_SEX);
		params.put("token", MyUtils.getToken(mContext));
		client.post(Constant.UPUSERINFO, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * 从相机获取
	 */
	public void selectPicFromCamera() {
		// Request code 1 is the literal that onActivityResult checks for the camera result.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 1);
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		// Request code 2 is the literal that onActivityResult checks for a gallery pick.
		Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, 2);

	}

	/**
	 * 发送图片,拍照
	 */
	private void sendPicture(String filePath, String token) {
		// RESULT_OK is set before the upload, so this activity's caller sees OK whatever the
		// outcome.
		setResult(RESULT_OK);
		List<NameValuePair> paramstakephoto = new ArrayList<NameValuePair>();
		paramstakephoto.add(new BasicNameValuePair("token", token));
		// Sends the file path as a form field, URL-encoded as UTF-8, not the image bytes.
		paramstakephoto.add(new BasicNameValuePair("photo", filePath));
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Constant.IMAGEHEAD);
		try {
			post.setEntity(new UrlEncodedFormEntity(paramstakephoto, "UTF-8"));
			// execute blocks until the server answers, so the toasts below go through
			// runOnUiThread in case this runs off the UI thread.
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
				JSONObject jsonObj = new JSONObject(data);
				String code = jsonObj.getString("code");
				// Success is judged by the JSON "code" field, not just the HTTP status; a non-200
				// HTTP status shows no toast at all.
				if (code.equals("200")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(UserinfoActivity.this, "设置头像成功！", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(UserinfoActivity.this, "设置头像失败！", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片,手动选取
	 */
	@SuppressWarnings("deprecation")
	private void sendPicByUri(Uri selectedImage, String token) {
		// A User stored as JSON under "data" in the "name" preferences overrides the token passed
		// in.
		SharedPreferences mySp = getSharedPreferences("name", MODE_PRIVATE);
		String userData = mySp.getString("data", null);
		if (userData != null) {
			User user = com.alibaba.fastjson.JSONObject.parseObject(userData, User.class);
			token = user.getUtoken();
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		String st1 = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			// A literal "null" string is treated the same as a missing path.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, st1, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath, token);
		} else {
			// With no cursor, the Uri's own path is tried as a file path.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, st1, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			sendPicture(file.getAbsolutePath(), token);
		}

	}

	/**
	 * 接收发送图片的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The User parsed here is read from the same "name" preferences as in sendPicByUri.
		SharedPreferences mySp = getSharedPreferences("name", MODE_PRIVATE);
		String userData = mySp.getString("data", null);
		User user = null;
		if (userData != null) {
			user = com.alibaba.fastjson.JSONObject.parseObject(userData, User.class);
		}
		// CONFIRMID and RECOMMEND are separate if tests; the chain below checks request codes 1
		// and 2 first and falls back to result codes only for other requests.
		if (requestCode == CONFIRMID) {
			if (data != null) {
				String code = data.getStringExtra("code");
				if ("200".equals(code)) {
					tv_realname.setText("已认证");
				}
			}
		}
		if (requestCode == RECOMMEND) {
			// Shows whatever commendPhone holds when the referrer screen returns, or "请填写" if it
			// is still absent.
			String commendPhone = sp.getString("commendPhone", "请填写");
			tv_role.setText(commendPhone);
		}
		if (requestCode == 1) { // 发送照片
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The camera returns only a small thumbnail bitmap in the "data" extra.
					Bitmap photo = (Bitmap) data.getExtras().get("data"); //获取缩略图信息
					if(photo!=null){  
				        // The thumbnail is inserted into the media store so it gets a file path,
				        // which the DATA column query below reads back for upImage.
				        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null,null)); 
				        //通过Uri找到这个存储对象的路径(cursor.getString(column_index))  
				        String[] proj={MediaStore.Images.Media.DATA};
				        //好像是android多媒体数据库的封装接口
				        Cursor cursor=getContentResolver().query(uri, proj, null, null, null);
				        int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				        cursor.moveToFirst(); 
				        //最后根据索引值获取图片路径
				        upImage(cursor.getString(column_index), photo);
				        cursor.close();
					}
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					// If no cursor comes back, the Uri path itself is tried as a file path, as in
					// sendPicByUri. decodeFile returns null for a missing or undecodable path, and in
					// that case nothing is uploaded.
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
					// The Uri path is the fallback when no cursor comes back; a cursor's DATA
					// column replaces it.
					String picturePath = selectedImage.getPath();
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
						picturePath = cursor.getString(columnIndex);
						cursor.close();
					}
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
					if(bitmap!=null){
						upImage(picturePath, bitmap);
					}
				}
			}
		} else if (resultCode == RESULTCODE_ETUSERNAME) {
			// The nickname is uploaded, stored and shown at once, without waiting for the server.
			String user_nockName = data.getStringExtra("etusername"); // 昵称
			uploadNockName(user_nockName);
			sp.edit().putString(USER_NICKNAME, user_nockName).commit();
			tv_usernickname.setText(user_nockName);
		} else if (resultCode == RESULTCODE_SIGNATURE) {
			// The signature text is saved under USER_LABLE; no label on this screen shows it.
			String userLable = data.getStringExtra("etsignname"); // 自定义个性签名
			uploadLable(userLable);
			sp.edit().putString(USER_LABLE, userLable).commit();
		}

	}
	private void uploadLable(String userLable) {
		
	}

	/**
	 * Posts the nickname as "U_NICKNAME" with the token; on failure the locally saved nickname
	 * stays.
	 */
	private void uploadNockName(String user_nockName) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("U_NICKNAME", user_nockName);
		params.put("token", MyUtils.getToken(mContext));
		client.post(Constant.UPUSERINFO, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200 ) {
					System.out.println(new String(responseBody));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("修改昵称失败");
				try {
					// 没有网络时没有响应体
					if (responseBody != null) {
						System.out.println(new String(responseBody,"UTF-8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				error.printStackTrace();
			}
		});
	}

	/**
	 * Uploads the image file as multipart field "photo"; the bitmap is only used to update the
	 * head image after the server accepts it.
	 */
	private void upImage(String imageUri,final Bitmap bitmap){
		AsyncHttpClient client = new AsyncHttpClient();
		File file = new File(imageUri);
		RequestParams params = new RequestParams();
		
		try {
			// Putting a File that does not exist throws, the outer catch logs it, and no request
			// is sent.
			params.put("photo",file);
			params.put("token", MyUtils.getToken(mContext));
			client.post(Constant.IMAGEHEAD, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println(new String(responseBody));
						if (statusCode == 200) {
							// The view shows the local bitmap, while the URL the server returns in
							// "data" replaces the stored USER_HEADIMAGE value.
							img_userimage.setImageBitmap(bitmap);
							try {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								String imgUrl = jsonObject.getString("data");
								sp.edit().putString(USER_HEADIMAGE, imgUrl).commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
					// The toast runs inside the response handler, which is not wrapped in
					// runOnUiThread.
					Toast.makeText(UserinfoActivity.this, "上传失败,请检查网络!", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume to the analytics agent; it is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
