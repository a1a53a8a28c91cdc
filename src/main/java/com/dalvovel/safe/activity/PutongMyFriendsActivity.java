/*
 * Shows the signed-in user's friend list and a list of saved phone contacts, both fetched from the
 * server, and changes its behaviour to match the intent extra that launched it. In the picker
 * modes (main is true), tapping a row returns that friend's id, nickname and avatar URL through
 * setResult with code 2, 3 or 5. In the other modes, the user ticks friends into importantFriends,
 * and the confirm button (cancle) dispatches on confirmMode: it saves the ticked friends to the
 * server, invites them to a chat group, or hands them back to the caller. The phone-contact panel
 * adds a number through addEmergen and deletes one on long press. Adapter data is replaced by the
 * network callbacks and by the search filter, so initView must create both adapters before any
 * reply arrives.
 */
package com.dalvovel.safe.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.Friends;
import com.dalvovel.safe.domain.PhoneFriend;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.ImageDownLoadWithCache;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.view.RoundImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通用户的我的好友
 *
 */
public class PutongMyFriendsActivity extends FragmentActivity implements OnClickListener, TextWatcher {

	private TextView cancle;
	private ListView lv;
	private EditText search;
	private TextView searchHint;
	/**
	 * Full friend list from the last successful fetch. The search filter builds new lists from it
	 * and never overwrites it, so clearing the search can restore every row.
	 */
	private List<Friends> friends = new ArrayList<Friends>();
	/**
	 * Friends whose checkbox is ticked. The row listeners and the confirm handler share it; in
	 * important mode it is pre-filled from the server reply.
	 */
	private List<Friends> importantFriends = new ArrayList<Friends>();
	private PuTongFriendsAdapter adapter;
	private String groupId;
	private EMGroup group;
	/**
	 * Chooses the confirm branch in onClick: 0 important (the default), 1 safe or emergen, 2
	 * group, 3 zhaoji.
	 */
	private int confirmMode = 0;
	/**
	 * 添加紧急联系人所需要的View
	 */
	private ListView phonelv;
	private LinearLayout ll;
	private EditText phone;
	private EditText name;
	private TextView phonesure;
	private MyPhoneListAdapter myPhoneListAdapter;
	private List<PhoneFriend> phoneFriends = new ArrayList<PhoneFriend>();
	/**
	 * True in the picker modes (safety, main, follow, safeplace), where rows hide their checkbox
	 * and a tap returns the friend; initView sets it to false first.
	 */
	private Boolean main;

	private EditText et_phone;
	private Boolean flag;
	/**
	 * Guards against sending a second add request while one is in flight. It is cleared when any
	 * reply or failure comes back.
	 */
	private boolean is_requestNet;

	/**
	 * The zhaoji extra with its first and last characters removed, used in onClick to reject
	 * friends already in the caller's list.
	 */
	private String list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_putong_my_friends);

		// initView creates myPhoneListAdapter, which the getPhoneList reply refreshes, so it has
		// to run first.
		initView();
		// 获取手机联系人列表
		getPhoneList(MyUtils.getToken(this));
	}

	private void initView(){
		findViewById(R.id.iv_finish).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 添加紧急手机联系人的view
		 */
		phonelv = (ListView) findViewById(R.id.phonelv);
		ll = (LinearLayout) findViewById(R.id.ll);
		phone = (EditText) findViewById(R.id.phone);
		phonesure = (TextView) findViewById(R.id.textadd);

		name = (EditText) findViewById(R.id.name);

		/**
		 * 添加我的手机联系人
		 */
		phonesure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: phone not blank, remark not blank, then exactly 11
				// characters after trimming; the characters are not checked to be digits.
				if(!TextUtils.isEmpty(phone.getText().toString().trim())){
					if(!TextUtils.isEmpty(name.getText().toString().trim())){
						if(phone.getText().toString().trim().length() == 11){
							// Builds the request value as "[phone:remark]"; for example, phone
							// 12345678901 with remark Tom gives "[12345678901:Tom]".
							String listAdd = "["+ phone.getText().toString().trim()+":"+name.getText().toString().trim()+"]";
							if(!is_requestNet){
								is_requestNet = true;
								addEmergen(MyUtils.getToken(PutongMyFriendsActivity.this), listAdd);
							}else{
								Toast.makeText(PutongMyFriendsActivity.this, "正在添加中...", Toast.LENGTH_SHORT).show();
							}
						} else{
							Toast.makeText(PutongMyFriendsActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(PutongMyFriendsActivity.this, "请输入备注", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(PutongMyFriendsActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});


		searchHint = (TextView) findViewById(R.id.searchtext);
		search = (EditText) findViewById(R.id.search);
		// The activity itself is the TextWatcher; only afterTextChanged acts, filtering the friend
		// rows.
		search.addTextChangedListener(this);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchHint.setText("");
				if (searchHint != null) {
					searchHint.setVisibility(View.GONE);
				}
			}
		});
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.putong_lv);
		// Starts with null data, so getCount is 0 until the friends reply calls
		// RefreshFriendsAdapter.
		adapter = new PuTongFriendsAdapter(this, null);
		lv.setAdapter(adapter);
		// 获取我的好友列表
		getFriendsList(MyUtils.getToken(this));
		myPhoneListAdapter = new MyPhoneListAdapter(phoneFriends);
		phonelv.setAdapter(myPhoneListAdapter);

		phonelv.setOnItemLongClickListener(new OnItemLongClickListener() {
			//设置手机联系人长按删除
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				PhoneFriend phoneFriend =	(PhoneFriend) myPhoneListAdapter.getItem(arg2);
				// Sends only the phone number as listDel; returning false leaves the long press
				// unconsumed.
				delectPhone(MyUtils.getToken(PutongMyFriendsActivity.this), phoneFriend.getSphone());
				return false;
			}
		});


		// 根据启动来源设置界面
		Intent intent = getIntent();
		// Stays false unless one of the picker branches below sets it to true.
		main = false;
		if (intent != null) {
			// Each mode is marked by an extra whose key and value are the same word, such as
			// "safety"="safety"; the first branch that matches wins.
			if ("safety".equals(intent.getStringExtra("safety"))) {  //安全界面传过来的请求
				findViewById(R.id.searchll).setVisibility(View.GONE);
				findViewById(R.id.searchll2).setVisibility(View.VISIBLE);
				main = true;
				lv.setFocusable(true);
				et_phone = (EditText) findViewById(R.id.et_phone);
				findViewById(R.id.tv_submit).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String phone = et_phone.getText().toString();
						// A typed number is accepted only if it has exactly 11 characters, and it
						// comes back with result code 3; picking a row in this mode returns code
						// 2.
						if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
							Intent data = new Intent();
							data.putExtra("phone", phone);
							setResult(3, data);
							finish();
						}
						else{
							Toast.makeText(PutongMyFriendsActivity.this, "手机号格式不对!", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// The confirm button is hidden here because the choice ends through a row tap or
				// the submit button.
				cancle.setVisibility(View.GONE);
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// getItem reads the adapter's current list, which while searching is the
						// filtered one, so the position maps to the row the user actually saw.
						Friends friend = (Friends) adapter.getItem(arg2);
						String rburl = friend.getRburl();
						String rbid = friend.getRbid();
						String rbnickname = friend.getRbnickname();

						Intent data = new Intent();
						data.putExtra("rbid", rbid);
						data.putExtra("rbnickname", rbnickname);
						data.putExtra("rburl", rburl);
						setResult(2, data);
						finish();
					}
				});

			} else if ("main".equals(intent.getStringExtra("main"))) {
				main = true;
				lv.setFocusable(true);
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {

						Friends friend = (Friends) adapter.getItem(arg2);
						String rburl = friend.getRburl();
						String rbid = friend.getRbid();
						String rbnickname = friend.getRbnickname();

						Intent data = new Intent();

						data.putExtra("rbid", rbid);
						data.putExtra("rbnickname", rbnickname);
						data.putExtra("rburl", rburl);
						setResult(2, data);
						finish();
					}
				});
			} else if ("follow".equals(intent.getStringExtra("follow"))) {
				main = true;
				lv.setFocusable(true);
				cancle.setVisibility(View.GONE);
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {

						Friends friend = (Friends) adapter.getItem(arg2);
						String rburl = friend.getRburl();
						String rbid = friend.getRbid();
						String rbnickname = friend.getRbnickname();

						Intent data = new Intent();

						data.putExtra("rbid", rbid);
						data.putExtra("rbnickname", rbnickname);
						data.putExtra("rburl", rburl);
						Log.e("==================================", "rbid"+rbid);
						Log.e("==================================", "rbnickname"+rbnickname);
						Log.e("==================================", "rburl"+rburl);
						setResult(3, data);
						finish();
					}
				});
			}  else if ("safe".equals(intent.getStringExtra("safe"))) {
				// Opens the phone-contact panel; confirming saves the ticked friends with type
				// "1".
				ll.setVisibility(View.VISIBLE);
				cancle.setVisibility(View.VISIBLE);

				confirmMode = 1;

				//群传过来的请求
			}  else if ("group".equals(intent.getStringExtra("group"))) {
				// The group id comes from the "groupid" extra and is used by both invite calls on
				// confirm.
				confirmMode = 2;
				groupId = intent.getStringExtra("groupid");
				cancle.setVisibility(View.VISIBLE);
				cancle.setText("确定");

			}  else if ("zhaoji".equals(intent.getStringExtra("zhaoji"))) {
				list = intent.getStringExtra("list");
				// Needs a non-null extra of at least two characters; for example "[\"a\", \"b\"]"
				// becomes "\"a\", \"b\"", and "[]" becomes empty.
				list = list.substring(1, list.length()-1);
				cancle.setVisibility(View.VISIBLE);
				cancle.setText("确定");
				confirmMode = 3;
				//安全地点
			}  else if ("safeplace".equals(intent.getStringExtra("safeplace"))) {
				// Picker mode that returns the chosen friend with result code 5.
				main = true;
				lv.setFocusable(true);
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {

						Friends friend = (Friends) adapter.getItem(arg2);
						String rburl = friend.getRburl();
						String rbid = friend.getRbid();
						String rbnickname = friend.getRbnickname();

						Intent data = new Intent();

						data.putExtra("rbid", rbid);
						data.putExtra("rbnickname", rbnickname);
						data.putExtra("rburl", rburl);
						Log.e("==================================", "rbid"+rbid);
						Log.e("==================================", "rbnickname"+rbnickname);
						Log.e("==================================", "rburl"+rburl);
						setResult(5, data);
						finish();
					}
				});
				//添加紧急联系人
			}  else if ("emergen".equals(intent.getStringExtra("emergen"))) {

				ll.setVisibility(View.VISIBLE);
				// 是紧急联系人界面过来的
				cancle.setVisibility(View.VISIBLE);
				confirmMode = 1;
				//添加重要人员
			}  else if ("important".equals(intent.getStringExtra("important"))) {
				// Checkboxes stay visible; getFriendsList pre-ticks friends whose rstatus is 4 or
				// 8, and confirming saves them with type "0".
				confirmMode = 0;
				cancle.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Keeps friends whose nickname contains the typed text, case-sensitive: "an" keeps "Tang"
		// but not "Anna". Every nickname must be non-null.
		if (s.length() != 0) {
			List<Friends> newFriends = new ArrayList<Friends>();
			for (Friends f : friends) {
				if (f.getRbnickname().contains(s)) {
					newFriends.add(f);
				}
			}
			adapter.RefreshFriendsAdapter(this, newFriends);
		} else {
			adapter.RefreshFriendsAdapter(this, friends);
		}

	}
	/**
	 * A message with what == 1 closes the activity; every other value is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Log.e("=========================================","挂界面");
					finish();
					break;
				default:
					break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancle:
				Log.e("=====================================", "importantFriends="+importantFriends);

				// Runs on a worker thread because setImportantPerson performs a blocking
				// HttpClient call; toasts are posted back with runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {

						// data0 holds raw ids, data holds quoted ids and data1 holds quoted avatar
						// URLs. For ids a and b, data0.toString() is "[a, b]" and data.toString()
						// is "[\"a\", \"b\"]".
						List<String> data = new ArrayList<String>();
						List<String> data1 = new ArrayList<String>();
				          List<String> data0 = new ArrayList<String>();
						  for(Friends fid:importantFriends){
							  data0.add(fid.getRbid());
							  data.add("\""+fid.getRbid() + "\"");
							  		data1.add("\""+fid.getRburl() + "\"");
						  }

						if(confirmMode == 0){
							cancle.setVisibility(View.VISIBLE);
							// Modes 0 and 1 post to the same SETEMERGEN URL and differ only in the
							// type value, "0" or "1".
							setImportantPerson(Constant.SETEMERGEN, MyUtils.getToken(PutongMyFriendsActivity.this), data0, "0");
						}
						else if(confirmMode == 1){
							setImportantPerson(Constant.SETEMERGEN, MyUtils.getToken(PutongMyFriendsActivity.this), data0,"1");
						}else if(confirmMode == 2){
							// The chat SDK call takes a String array of raw ids, while the server
							// invite below takes the quoted id list.
							String[] members = new String[importantFriends.size()];
							for(int x = 0; x < importantFriends.size(); x++){
								members[x] = importantFriends.get(x).getRbid();
							}
							inviteFriendToGroup(groupId, members);

							inviteFriendToGroup(MyUtils.getToken(PutongMyFriendsActivity.this),data, groupId);
						}else if(confirmMode == 3){
							Intent intent = new Intent();
							// The ids and URLs are returned as List.toString strings, which keeps
							// the same bracketed, quoted format the caller sent in.
							intent.putExtra("zhaoji", data.toString());
							intent.putExtra("zhaoji1", data1.toString());
							Log.e("======================================", "data= "+data.toString());
							// 检查所选好友是否已在列表中;没勾选好友时没有可比的
							if ((list.length()>2) && data.size() > 0) {
								String[] strs = list.split(",");

						           for(int x = 0; x < strs.length; x++){
										String str = strs[x].trim();
										// Each caller entry is trimmed and loses one character at
										// each end, which removes its quotes: "\"a\"" becomes "a".
										String s = str.substring(1, str.length()-1);
										// Strips the brackets from the quoted ids and splits them
										// in the same way. For example, list "\"a\", \"b\"" with
										// data "[\"b\"]" matches on b and stops.
										String[] phones = data.toString().substring(1, data.toString().length() - 1).split(",");
										for(int y = 0; y < phones.length; y++){
											String phone = phones[y].trim();
											phone = phone.substring(1, phone.length() - 1);
											if(s.equals(phone)){
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(PutongMyFriendsActivity.this, "请不要重复添加好友!", Toast.LENGTH_SHORT).show();
													}
												});
												// Returning leaves the activity open with no result
												// set, so the user can change the selection.
												return;
											}
										}
						           }
							}
							setResult(2, intent);
							finish();
						}
					}
				}).start();
			Log.e("=====================================", "importantFriends="+importantFriends);
			break;

			default:
				break;
		}
	}

	/**
	 * 获取联系人列表
	 *
	 */
	private void getFriendsList(String token) {
		// The token is the only parameter.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		HttpUtilsLXQ.getNetDataPost(Constant.FRIENDSLIST, params, new HttpUtilsLXQ.OnRequestListener() {

			@Override
			public void successed(byte[] data) {

				try {
					JSONObject obj = new JSONObject(new String(data));

					Log.e("=======================================", "201");
					Log.e("=======================================", new String(data));
					int code = obj.getInt("code");
					// Only code 201 is treated as success; other codes, JSON errors and failures
					// leave the list as it was and are only logged.
					if( code == 201){
						String s = obj.getString("data");
						// fastjson replaces the whole friends list, and the loop below ticks
						// entries only when the activity was opened in important mode.
						friends = com.alibaba.fastjson.JSONObject.parseArray(s, Friends.class);
						// 特别关心:先勾上已是特别关心(4或8)的好友
						for (Friends f : friends) {
							if ("important".equals(getIntent().getStringExtra("important"))
									&& ("4".equals(f.getRstatus()) || "8".equals(f.getRstatus()))) {
								importantFriends.add(f);
							}
						}
						Log.e("=======================================", "friends = "+friends.toString());
						// Shows the full list, whatever text is in the search box.
						adapter.RefreshFriendsAdapter(PutongMyFriendsActivity.this, friends);
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			}

			@Override
			public void failed(String message) {
				Log.e("=======================================", "failed" );
				
			}
		});
		
	}


	/**
	 * Friend rows with an avatar, a nickname and a checkbox that adds or removes the friend in
	 * importantFriends.
	 */
	public class PuTongFriendsAdapter extends BaseAdapter {

		private Context context;
		private List<Friends> data;

		public PuTongFriendsAdapter(Context context, List<Friends> data) {
			this.context = context;
			this.data = data;
		}

		/**
		 * Stores the given list reference without copying it, then redraws.
		 */
		public void RefreshFriendsAdapter(Context context,
										  List<Friends> data) {
			this.context = context;
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a row is inflated once and its child views are cached in its
			// tag for reuse.
			Myhodle myhodle = null;
			if (convertView == null) {
				convertView = View
						.inflate(context, R.layout.putongfrienditem, null);
				myhodle = new Myhodle();
				myhodle.icon = (RoundImageView) convertView
						.findViewById(R.id.putong_icon);
				myhodle.name = (TextView) convertView
						.findViewById(R.id.putong_name);
				myhodle.isImportant = (CheckBox) convertView
						.findViewById(R.id.isimportant);

				convertView.setTag(myhodle);
			} else {
				myhodle = (Myhodle) convertView.getTag();
			}
			// If the URL is empty, the bundled car0 drawable is shown and the icon's tag is
			// cleared.
			if (!TextUtils.isEmpty(data.get(position).getRburl())) {
				ImageDownLoadWithCache.ImageDownload(context,data.get(position).getRburl(), myhodle.icon);
			}else {
				myhodle.icon.setTag(null);
				myhodle.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.car0));
			}

			myhodle.name.setText(data.get(position).getRbnickname());
			// Visibility is reset on every bind because recycled rows may carry the state of
			// another row.
			myhodle.isImportant.setVisibility(View.VISIBLE);
			if (main) {
				myhodle.isImportant.setVisibility(View.GONE);
				myhodle.isImportant.setFocusable(false);
			}
			// The listener is replaced on each bind, so the captured position always matches the
			// row now shown; the tick is then restored from importantFriends.
			myhodle.isImportant.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The contains checks go through Friends.equals, so a friend is never added
					// twice.
					if (isChecked) {
						if (!importantFriends.contains(data.get(position))) {
							importantFriends.add(data.get(position));
						}
					} else {
						if (importantFriends.contains(data.get(position))) {
							importantFriends.remove(data.get(position));
						}
					}
					// Going over five only shows a warning and the tick stays; setImportantPerson
					// refuses lists longer than five when the user confirms.
					if (importantFriends.size()>5) {
						Toast.makeText(PutongMyFriendsActivity.this, "特别关心联系人最多5个", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// If this changes the state, the new listener fires, but it only re-adds or removes
			// what importantFriends already says, so the list stays the same.
			myhodle.isImportant.setChecked(importantFriends.contains(data.get(position)));
			return convertView;
		}

		private class Myhodle {
			RoundImageView icon;
			TextView name;
			CheckBox isImportant;
		}
	}

	/**
	 * 设置重点关注联系人，紧急联系人，常用联系人
	 *
	 */
	private void setImportantPerson(String url, final String token, final List<String> data, final String type) {
		// More than five ids shows a toast on the UI thread and sends no request.
		if (data.size() > 5) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PutongMyFriendsActivity.this, "最多只能设置5个常用联系人!", Toast.LENGTH_SHORT).show();
				}
			});

		}else{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			// The ids are sent as List.toString text, for example "[a, b]".
			params.add(new BasicNameValuePair("list", data.toString()));
			params.add(new BasicNameValuePair("type", type));
			Log.e("=========================================", "url="+url);
			Log.e("=========================================", "data="+data.toString());
			Log.e("=========================================", "type="+type);

			// A blocking request, so this method must be called off the main thread, as onClick
			// does.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);

				// Only HTTP 200 counts as success; the body is logged but not parsed.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entityResponse = response.getEntity();
					Log.e("=========================================", "SETIMPORTANT"+	EntityUtils.toString(entityResponse));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new Intent(PutongMyFriendsActivity.this, MainActivity.class).putExtra("important", "important");
							// Type "0" (important) sets result code 6 before closing; type "1"
							// closes without setting a result.
							if(type.equals("0")){
								setResult(6);
							}
							finish();
						}
					});

					return;
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "出问题了，请重新尝试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (UnsupportedEncodingException e) {
				// Encoding and protocol errors are only printed; an IOException also shows a retry
				// toast.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "出问题了，请重新尝试", Toast.LENGTH_SHORT).show();
					}
				});
			}

		}

	}


//   群组聊天


	/**
	 * 添加群成员
	 */
	private void inviteFriendToGroup(final String groupId,final String[] newmembers) {

		// Reads the group from the chat SDK's manager; for a public group, the members are added
		// on a new thread because addUsersToGroup blocks.
		group = EMGroupManager.getInstance().getGroup(groupId);

		if (group.isPublic()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers); // 需异步处理
					} catch (final EaseMobException e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else {

			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();

		}
	}
	/**
	 * 邀请好友进群
	 *
	 */
	private void inviteFriendToGroup(String token, List<String> members, String groupId) {
		// Posts the token, the quoted member ids as List.toString text and the group id to the app
		// server.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("members", members.toString()));
		params.add(new BasicNameValuePair("groupId", groupId));


		HttpUtilsLXQ.getNetDataPost(Constant.INVITEGROUP, params, new HttpUtilsLXQ.OnRequestListener() {

			@Override
			public void successed(byte[] data) {
				Log.e("=======================================", new String(data));
				Toast.makeText(getApplicationContext(), "邀请成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void failed(String message) {

			}
		});
	}
	/**
	 * 设置紧急联系人的界面
	 *
	 */
	private class MyPhoneListAdapter extends BaseAdapter {

		/**
		 * Rows of saved phone contacts, each showing a remark (sname) and a number (sphone).
		 */
		private List<PhoneFriend> data;

		public MyPhoneListAdapter(List<PhoneFriend> data) {
			this.data = data;
		}

		/**
		 * Replaces the list reference and redraws. getPhoneList passes its own parsed list, so the
		 * activity's phoneFriends field keeps its first, empty list.
		 */
		public void Refreshable(List<PhoneFriend> data) {
			this.data = data;
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Myhodle myhodle = null;
			if (convertView == null) {
				convertView = View.inflate(PutongMyFriendsActivity.this, R.layout.myphoneemergenitem, null);
				myhodle = new Myhodle();
				myhodle.namephone = (TextView) convertView.findViewById(R.id.name);
				myhodle.phonenum = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(myhodle);
			}else {
				myhodle = (Myhodle) convertView.getTag();
			}
			myhodle.namephone.setText(data.get(position).getSname());
			myhodle.phonenum.setText(data.get(position).getSphone());

			return convertView;
		}

		private class Myhodle{
			TextView namephone;
			TextView phonenum;
		}
	}


	/**
	 * Posts the "[phone:remark]" value as listAdd; any reply or failure clears is_requestNet so
	 * the add button works again.
	 */
	private void addEmergen(String token, String listAdd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("listAdd", listAdd));
		HttpUtilsLXQ.getNetDataPost(Constant.ADDPHONE, params, new HttpUtilsLXQ.OnRequestListener() {

			@Override
			public void successed(byte[] data) {
				Log.e("=====================================", new String(data));
				is_requestNet = false;
				try {
					JSONObject obj = new JSONObject(new String(data));
					int code = obj.getInt("code");
					// Unlike the list fetches, which expect 201, this call treats code 200 as
					// success, then closes the activity and requests the phone list again.
					if(code == 200){
						finish();
						getPhoneList(MyUtils.getToken(PutongMyFriendsActivity.this));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String message) {
				is_requestNet = false;
			}
		});

	}

	/**
	 * 删除手机中的联系人
	 */
	private void delectPhone(String token, String listDel){
		// Uses the same ADDPHONE endpoint as addEmergen, with the parameter named listDel instead
		// of listAdd; the reply is ignored.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("listDel", listDel));
		HttpUtilsLXQ.getNetDataPost(Constant.ADDPHONE, params, new HttpUtilsLXQ.OnRequestListener() {

			@Override
			public void successed(byte[] data) {

			}

			@Override
			public void failed(String message) {
			}
		});
	}

	/**
	 * 获取手机联系人的列表
	 */
	private void getPhoneList(String token){
		// On code 201, the data array is parsed with fastjson into PhoneFriend objects and given
		// to the phone adapter; other codes and failures change nothing.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		HttpUtilsLXQ.getNetDataPost(Constant.GETPHONELIST, params, new HttpUtilsLXQ.OnRequestListener() {

			@Override
			public void successed(byte[] data) {
				Log.e("=====================================", "非手机号的手机联系人"+new String(data));
				try {
					JSONObject obj = new JSONObject(new String(data));
					int code = obj.getInt("code");
					if (code ==201) {
						List<PhoneFriend> phoneFriends = JSONArray.parseArray(obj.getString("data"), PhoneFriend.class);
						myPhoneListAdapter.Refreshable(phoneFriends);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String message) {

			}
		});
	}
}
