/*
 * Builds and sends a gathering invitation to friends, made of a theme, the chosen friends, a
 * destination, a meeting time and an optional photo. Taps in onClick open pickers through
 * startActivityForResult, and onActivityResult sorts their replies by request code and result code
 * into shared fields: friendIds/friendUrls, place/lat/lon, date and file. On send, check validates
 * those fields, then file picks the path: a multipart post with the image through AsyncHttpClient,
 * or a form post through HttpUtilsLXQ. Both paths raise is_requestNet and show pb_sending until
 * their callbacks run. GridViewAdapter draws avatars from the same friend lists the activity
 * mutates.
 */
package com.dalvovel.safe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.activity.PutongMyFriendsActivity;
import com.dalvovel.safe.activity.SwitchPositionActivity;
import com.dalvovel.safe.activity.TimeChoiceActivity;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.ImageDownLoadWithCache;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTogetherActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView zhaojiBack;
	private TextView zhaojiSend;
	private EditText zhaojiTheme;
	private ImageView zhaojiFriendList;
	private RelativeLayout zhaojiDestynation;
	private RelativeLayout zhaojiTime;
	/**
	 * Parallel to friendUrls: index i in both lists is the same friend, so every add and remove
	 * touches both lists together.
	 */
	private List<String> friendIds=new ArrayList<String>();
	private List<String> friendUrls=new ArrayList<String>();
	/**
	 * Request code for the typed-address picker; its reply carries latitude, longitude and
	 * locationName extras.
	 */
	private static final int SENDCALL = 201;
	private TextView tv_objective;//显示当前目的地
	private String lat;//目的地的纬度
	private String lon;//目的地的经度
	/**
	 * May be preset from the launching intent, but check also requires lat and lon, so a preset
	 * place alone does not allow sending.
	 */
	private String place;
	private ImageView add_image;
	private PopupWindow popup_window_userphoto;//拍照的pop
	/**
	 * Null means a text-only send; an album or camera pick sets it, which switches sending to the
	 * multipart path.
	 */
	private File file;
	private ProgressBar pb_sending;
	private Boolean is_requestNet=false;
	private TextView zhaojiDelete;
	private GridViewAdapter  adapter;
	private GridView zhaojiFriend;
	/**
	 * Holds a digit string whose first 12 characters are year, month, day, hour and minute, as
	 * sliced in onActivityResult; check requires it non-null.
	 */
	private String date;
	private TextView tv_time;//显示当前时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_together);
		initView();
		place = getIntent().getStringExtra("place");
		initPhotoPopupWindow();
	}
	private void initView() {
		pb_sending=(ProgressBar) findViewById(R.id.pb_sending);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_objective=(TextView) findViewById(R.id.tv_objective);
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
		zhaojiBack=(ImageView) findViewById(R.id.zhaojiback);
		zhaojiBack.setOnClickListener(this);
		zhaojiSend=(TextView) findViewById(R.id.zhaojisend);
		zhaojiSend.setOnClickListener(this);
		zhaojiTheme=(EditText) findViewById(R.id.zhaojitheme);
		zhaojiFriendList=(ImageView) findViewById(R.id.zhaojifriendlist123);
		zhaojiFriendList.setOnClickListener(this);
		zhaojiDelete = (TextView) findViewById(R.id.zhaojifriendlistdelete);
		zhaojiDelete.setOnClickListener(this);
		//初始化gridview
		zhaojiFriend=(GridView) findViewById(R.id.friendgridview);
		// Starts with null lists so getCount returns 0; the first refresh hands it the activity's
		// own lists.
		adapter = new GridViewAdapter(null,null);
		zhaojiFriend.setAdapter(adapter);
		
		zhaojiDestynation=(RelativeLayout) findViewById(R.id.zhaojidestination);
		zhaojiDestynation.setOnClickListener(this);
		zhaojiTime=(RelativeLayout) findViewById(R.id.zhaojitime);
		zhaojiTime.setOnClickListener(this);
		zhaojiTheme.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Most CJK characters take 3 bytes in UTF-8, so 90 bytes is about 30
					// characters. For example, 31 Chinese characters make 93 bytes and raise the
					// toast, while 60 ASCII letters make 60 bytes and do not. The toast only
					// warns; the text is neither cut nor blocked from sending.
					if(s.toString().getBytes("UTF-8").length>90){
						Toast.makeText(CallTogetherActivity.this, "主题不能超过30个字", Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhaojiback:
			finish();
			break;
		case R.id.zhaojisend:
			// is_requestNet is set when a send starts and cleared in that request's callbacks. While
			// it is set, taps only show a toast, so one call is never sent twice.
			if (!is_requestNet) {
				if (check()) {
					List<String> list=new ArrayList<String>();
					for (String i : friendIds) {
						list.add("\""+i+"\"");
					}
			Log.e("=======================================", date);
			Log.e("=======================================", friendIds.toString());
			Log.e("=======================================", zhaojiTheme.getText().toString());
			// With no picked image the plain form request is used; otherwise the image goes as a
			// multipart upload.
			if(file==null){
				if(place!=null){
					friendCallTogether(MyUtils.getToken(this),friendIds,date,zhaojiTheme.getText().toString(),lon,lat,place);//召集的朋友,时间,主题,目的地
				}
			}else{
				if(place!=null){
				sendCall2Image(MyUtils.getToken(this),friendIds,date,zhaojiTheme.getText().toString(),lon,lat,place);
				}
			}			
				}
			}else{
				Toast.makeText(this, "您点击太频繁了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zhaojifriendlist123:
			// The picker receives the current selection as the list's toString text. Request code
			// 1 is shared with the map and time pickers; this one replies with result code 2.
			Intent intent=new Intent(this, PutongMyFriendsActivity.class);
			intent.putExtra("zhaoji", "zhaoji");
			intent.putExtra("list", friendIds.toString());
			startActivityForResult(intent,1);
			break;
		case R.id.zhaojifriendlistdelete:// 删除最后选的好友
			if (friendIds.size() > 0) {
				// Removing the last entry from both lists keeps ids and avatar URLs aligned before
				// the grid is refreshed.
				friendIds.remove(friendIds.size() - 1);
				friendUrls.remove(friendUrls.size() - 1);
				adapter.refresh(friendIds, friendUrls);
			}
			break;
		case R.id.add_image://点击进入popupwindow
			addImage();
			break;
		case R.id.zhaojidestination:
			showSwitchPositionDialog();
			break;
		case R.id.zhaojitime:
			startActivityForResult(new Intent(this, TimeChoiceActivity.class), 1);
			break;
		default:
			break;
		}
	}
	/**
	 * 弹出更改目的地的对话框
	 */
	private void showSwitchPositionDialog() {
		// Map selection returns under request code 1 with a location result code; typed input
		// returns under SENDCALL. The two routes land in different onActivityResult branches with
		// different extra keys.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("在地图上选择地点,或者直接输入地址?");
			dialog.setPositiveButton("在地图上选择", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(CallTogetherActivity.this,MapActivity.class);
					intent.putExtra("safeplace", "safeplace");
					startActivityForResult(intent, 1);
				}
			});
			dialog.setNegativeButton("直接输入地址", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(CallTogetherActivity.this,SwitchPositionActivity.class);
					intent.putExtra("my_turf", "my_turf");
					startActivityForResult(intent, SENDCALL);
				}
			});
			dialog.show();
	}
	/**
	 * 有图片的召集朋友
	 * @param gotoken
	 * @param list
	 * @param meetTime
	 * @param note
	 * @param longitude
	 * @param altitude
	 * @param place
	 */
	private void sendCall2Image(String gotoken,List<String> list,
			String meetTime, String note, String longitude, String altitude,
			String place) {
		// Set before the request so further send taps are refused until onSuccess or onFailure
		// clears it.
		is_requestNet=true;
		pb_sending.setVisibility(View.VISIBLE);
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("token", gotoken);
		// The list is sent as its toString text, such as [id1, id2]; the altitude parameter
		// receives the latitude value the caller passes in.
		params.put("list", list.toString());
		params.put("meetTime", meetTime);
		params.put("note", note);
		params.put("longitude", longitude);
		params.put("altitude", altitude);
		params.put("pos", place);
		// If the file cannot be opened, the exception is only logged and the request is still
		// posted without the images part.
		try {
			params.put("images", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
		client.post(Constant.SENDCALL2IMAGE, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					String code=json.getString("code");
					// The server code is read as a string, and both 200 and 201 count as success;
					// on success the activity closes, otherwise the spinner is hidden so the user
					// can retry.
					if("200".equals(code)||"201".equals(code)){
						Toast.makeText(CallTogetherActivity.this, "发送召集成功!", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(CallTogetherActivity.this, "发送召集失败,请重试!", Toast.LENGTH_SHORT).show();
						pb_sending.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CallTogetherActivity.this, "发送召集失败,请重试!", Toast.LENGTH_SHORT).show();
					pb_sending.setVisibility(View.GONE);
				}
				is_requestNet = false;
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure hides the spinner and re-enables sending, but shows no
				// toast.
				error.printStackTrace();
				is_requestNet=false;
				pb_sending.setVisibility(View.GONE);
			}
		});
	}
	
	//选择手机或者拍照
	private void addImage() {
		// The same image button opens the photo chooser and closes it again.
		if(popup_window_userphoto.isShowing()){
			popup_window_userphoto.dismiss();
		}else{
			popup_window_userphoto.showAtLocation(
					(View) findViewById(R.id.add_image),
					Gravity.BOTTOM, 0, 0);
		}
	}
	private void initPhotoPopupWindow() {
		View photoview = getLayoutInflater().inflate(R.layout.popup_window_userphoto, null);
		//第三个参数可以控制pop的高度,-2是自适应
		popup_window_userphoto = new PopupWindow(photoview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置点击window外边可关闭
		popup_window_userphoto.setOutsideTouchable(true);
		// 设置背景
		popup_window_userphoto.setBackgroundDrawable(new BitmapDrawable());
		popup_window_userphoto.setAnimationStyle(R.style.mypopwindow_anim_style);
		Button btn_pop_takephoto = (Button) photoview.findViewById(R.id.btn_pop_takephoto);
		Button btn_pop_choicephoto = (Button) photoview.findViewById(R.id.btn_pop_choicephoto);
		Button btn_pop_cancelphoto = (Button) photoview.findViewById(R.id.btn_pop_cancelphoto);
		btn_pop_takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicFromCamera();
				popup_window_userphoto.dismiss();
			}
		});
		btn_pop_choicephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicFromLocal();
				popup_window_userphoto.dismiss();
			}
		});
		btn_pop_cancelphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window_userphoto.dismiss();
			}
		});
	}
	//从本地获取图片
	protected void selectPicFromLocal() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 101 is routed to getBitmapByAlbum in onActivityResult.
		startActivityForResult(picture, 101);
	}
	//拍照
	protected void selectPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With no output URI supplied, the camera app returns only a small thumbnail Bitmap under
		// the "data" extra, which is what getBitmapByCamera reads; 102 routes it there.
		startActivityForResult(intent, 102);
	}
	/**
	 * 从相册返回的数据中取得图片
	 */
	private void getBitmapByAlbum(Intent data) {
		// A cancelled pick delivers null data, which leaves file and the preview unchanged.
		if (data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			//从系统表中查询指定Uri对应的照片
			Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
			c.moveToFirst();
			//获取图片的路径
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			String picturePath = c.getString(columnIndex);
			file=new File(picturePath);
			c.close();
			// 按80dp的小图缩小采样,整张大图解码会耗尽内存
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, opts);
			// The sample size is the shorter image side divided by the view's layout width in
			// pixels. For example, a 3000x4000 photo shown at 240 px gives 3000/240 = 12, so it
			// decodes at about 250x333. A negative width from MATCH_PARENT or WRAP_CONTENT drives
			// the quotient to 0 or below, and max turns it into 1, a full-size decode.
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight)
					/ add_image.getLayoutParams().width);
			opts.inJustDecodeBounds = false;
			add_image.setImageBitmap(BitmapFactory.decodeFile(picturePath, opts));
			System.out.println("picturePath: " + picturePath);
		}
	}
	/**
	 * 从拍照返回的数据中取得图片
	 */
	private void getBitmapByCamera(Intent data) {
		if (data != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (bitmap != null) {
				//获得由BITMAP转换URI的路径
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
				String[] proj = { MediaStore.Images.Media.DATA };
				// 不用managedQuery:下面手动关闭的游标会在界面重新显示时被requery而崩溃
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filePath = cursor.getString(column_index);
				System.out.println("filePath: " + filePath);
				cursor.close();
				//获得照片的路径
				file=new File(filePath);
				add_image.setImageBitmap(BitmapFactory.decodeFile(filePath));
			}
		}
	}
	/**
	 * 检查输入框是否都有内容
	 * @return
	 */
	private Boolean check() {
		// Checks run in a fixed order (theme, friends, place with both coordinates, date), and
		// only the first failure is reported. A missing date fails without any toast.
		Boolean b;
		if(TextUtils.isEmpty(zhaojiTheme.getText().toString())){
			Toast.makeText(this, "请输入召集的主题", Toast.LENGTH_SHORT).show();
			b=false;
		}else{
				if(friendIds==null||friendIds.size()==0){
					Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
					b=false;
				}else{
					if (place==null||lat==null||lon==null) {
						Toast.makeText(this, "请选择地点", Toast.LENGTH_SHORT).show();
						b=false;
					}else{
						if (date==null) {
							b=false;
						}else{
							b=true;
						}
					}
				}
		}
		return b;
	}
	/**
	 * 发送召集的请求
	 * @param gotoken
	 * @param list
	 * @param meetTime
	 * @param note
	 * @param longitude
	 * @param altitude
	 * @param place
	 */
	private void friendCallTogether(String gotoken,List<String> list,String meetTime,
									String note,String longitude,String altitude,
									String place) {
		// Same guard as the image path, but here each callback clears the flag first, before
		// parsing the reply.
		is_requestNet=true;
		pb_sending.setVisibility(View.VISIBLE);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", gotoken));
		params.add(new BasicNameValuePair("list", list.toString()));
		params.add(new BasicNameValuePair("meetTime", meetTime));
		params.add(new BasicNameValuePair("note", note));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("altitude", altitude));
		params.add(new BasicNameValuePair("pos", place));
		Log.e("===========================================", "list="+list.toString());
		Log.e("===========================================", "meetTime="+meetTime);
		Log.e("===========================================", "note="+note);
		Log.e("===========================================", "altitude="+altitude);
		HttpUtilsLXQ.getNetDataPost(Constant.FRIENDCALLTOGETHER, params, new HttpUtilsLXQ.OnRequestListener() {
			
			@Override
			public void successed(byte[] data) {
				is_requestNet=false;
				Log.e("=================================", new String(data));
				try {
					JSONObject obj = new JSONObject(new String(data));
					// Code 102 gets its own message saying the meeting time is earlier than now;
					// any other code except 200 and 201 gets the generic retry message and keeps
					// the activity open.
					if(obj.getInt("code")!=200&&obj.getInt("code")!=201){
						if(obj.getInt("code")==102){
							Toast.makeText(CallTogetherActivity.this, "召集时间不能小于当前时间,请重新设置!", Toast.LENGTH_SHORT).show();
							pb_sending.setVisibility(View.GONE);
						}else{
							Toast.makeText(CallTogetherActivity.this, "召集消息发送失败,请重试!", Toast.LENGTH_SHORT).show();
							pb_sending.setVisibility(View.GONE);
						}
					}else{
					Toast.makeText(CallTogetherActivity.this, "召集消息发送成功", Toast.LENGTH_SHORT).show();
					finish();
					}
				} catch (JSONException e) {
					Toast.makeText(CallTogetherActivity.this, "召集消息发送失败,请重试!", Toast.LENGTH_SHORT).show();
					pb_sending.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
			
			@Override
			public void failed(String message) {
				is_requestNet=false;
				Toast.makeText(CallTogetherActivity.this, "请检查网络状况", Toast.LENGTH_SHORT).show();
				pb_sending.setVisibility(View.GONE);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// The typed-address reply; a null intent, such as after a cancel, leaves the current
		// destination unchanged.
		if(requestcode==SENDCALL){
			if(data==null)
				return;
			lat=data.getStringExtra("latitude");
			lon=data.getStringExtra("longitude");
			place=data.getStringExtra("locationName");
			tv_objective.setText(place);
		}
		//获取图片
		if (requestcode == 101) {
			getBitmapByAlbum(data);
		} else if (requestcode == 102) {
			getBitmapByCamera(data);
		}
		// Friend, map and time pickers all use request code 1 and are told apart by result code: 2
		// for friends, 3 for time, and 4 or 5 for a location with different extra keys.
		if(requestcode==1){			
			if(resultcode==2){//从我的好友页面返回的结果是2
				if(data!=null){
					String friends=data.getStringExtra("zhaoji");//好友信息的编号集合
					String friendsUrl=data.getStringExtra("zhaoji1");//好友信息的头像地址Url的集合
					// Length above 2 skips an empty bracket pair. For example, "[12,34]" has its
					// brackets turned into spaces and trimmed to "12,34", then splits into "12"
					// and "34". The URL string is split the same way and read at the same index,
					// so it needs at least as many entries as the ids.
					if (friends!=null&&friends.length()>2) {
						zhaojiFriend.setVisibility(View.VISIBLE);
							Log.e("======================================", friends);
							//将"["和"]"替换为空格 
							String [] ids=friends.replace("[", " ").replace("]", " ").trim().split(",");
							//同上
							String [] urls=friendsUrl.replace("[", " ").replace("]", " ").trim().split(",");
							
							Log.e("======================================", ids.toString());
							// Appends to the existing selection without checking whether an id is
							// already present.
							for (int i = 0; i < ids.length; i++) {
								friendIds.add(ids[i]);
								friendUrls.add(urls[i]);
								Log.e("=========================================", "onActivityResult"+ids[i]);
								Log.e("=========================================", "onActivityResult"+urls[i]);
							}
						if (adapter!=null) {
							adapter.refresh(friendIds,friendUrls);//从我的好友页面触发添加好友的Gridview中信息的改变
						}
						Log.e("=================================", friendIds.toString());
					}
				}
			}else if(resultcode==4){
				if(data!=null){
					place = data.getStringExtra("address");
					lat = data.getStringExtra("lat");
					lon = data.getStringExtra("lon");
					tv_objective.setText(place);
				}
			}else if(resultcode==3){
				if(data!=null){
					date = data.getStringExtra("date");
					// Slices fixed positions: 0–3 year, 4–5 month, 6–7 day, 8–9 hour, 10–11
					// minute. A string shorter than 12 characters throws
					// StringIndexOutOfBoundsException.
					String year = date.substring(0, 4);
					String month = date.substring(4, 6);
					String day = date.substring(6, 8);
					String hour = date.substring(8, 10);
					String minute = date.substring(10, 12);
					tv_time.setText(year+"年"+month+"月"+day+"日"+hour+"时"+minute+"分");
				}
			}else if(resultcode==5){
				place=data.getStringExtra("addressName");
				System.out.println(place);
				// This location reply puts latitude under C_ALTIT and longitude under C_LONGIT.
				lat = data.getStringExtra("C_ALTIT");
				lon = data.getStringExtra("C_LONGIT");
				tv_objective.setText(place);
			}
		}
	}
	
	/**
	 * Keeps references rather than copies, so after refresh it reads the activity's live lists,
	 * and notifyDataSetChanged is what makes their changes visible.
	 */
	private class GridViewAdapter extends BaseAdapter{
		private List<String> friendIds;
		private List<String> friendUrls;
		//使用构造函数赋值
		public GridViewAdapter(List<String> friendIds, List<String> friendUrls) {
			this.friendIds = friendIds;
			this.friendUrls = friendUrls;
		}
		//刷新数据
		public void refresh(List<String> friendIds, List<String> friendUrls) {
			this.friendIds = friendIds;
			this.friendUrls = friendUrls;
			this.notifyDataSetChanged();//刷新
		}

		@Override
		public int getCount() {
			return friendIds!=null?friendIds.size():0;
		}

		@Override
		public Object getItem(int position) {
			return friendIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHodle myHodle;
			if(convertView==null){
				convertView = View.inflate(CallTogetherActivity.this, R.layout.gridviewroundimg, null);
				myHodle = new MyHodle();
				myHodle.img = (RoundImageView) convertView.findViewById(R.id.roundImageView1);
				convertView.setTag(myHodle);
			}else{
				myHodle = (MyHodle) convertView.getTag();
			}
			// Split URLs can keep surrounding double quotes; turning quotes into spaces and
			// trimming leaves the bare address for the cached image loader.
			ImageDownLoadWithCache.ImageDownload(CallTogetherActivity.this, friendUrls.get(position).replace("\"", " ").trim(), myHodle.img);
			return convertView;
		}
		//相当于ViewHoder
		private class MyHodle{
			RoundImageView img;
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track this screen's visible session.
		MobclickAgent.onResume(CallTogetherActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(CallTogetherActivity.this);
	}
}
