/*
 * Shows the user's emergency contacts in a list and keeps it in step with the server. A load first
 * posts the session token to the friends endpoint and keeps friends whose status is "2" or "8". It
 * then posts to the phone-list endpoint and puts those phone-book contacts at the top. The lists
 * name, phone, sidList and friendsList belong to the activity; the adapter reads name and phone by
 * position. Adding opens another screen and reloads on return, and a long press asks before
 * deleting, with each successful delete reloading the list.
 */
package com.dalvovel.safe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.activity.PutongMyFriendsActivity;
import com.dalvovel.safe.domain.Friends;
import com.dalvovel.safe.domain.PhoneFriend;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEmergenPersonActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView img_back,img_add;
	/**
	 * Parallel to phone: index i of both lists is one row, so every add or remove must touch both
	 * together.
	 */
	private List<String> name=new ArrayList<String>();
	private List<String> phone=new ArrayList<String>();
	/**
	 * Its size is how many phone-book rows sit at the front of name and phone; getPhoneList relies
	 * on that count to strip them before inserting fresh ones.
	 */
	private List<String> sidList=new ArrayList<String>();
	/**
	 * Ids of rows that came from the friends response; showDeleteDialog checks membership here to
	 * choose which delete request to send.
	 */
	private List<String> friendsList=new ArrayList<String>();
	private MyPhoneListAdapter adapter;
	private ListView lv;
	
	private int firstVisibleItem,visibleItemCount,totalItemCount;
	private boolean is_myFriends;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_emergen_person);
		initView();
		// Starts the first load; initView must run first, since the response handlers refresh the
		// adapter it creates.
		getImportant(lv);
		
	}

	private void initView() {
		img_back=(ImageView) findViewById(R.id.img_emergre_back);
		img_back.setOnClickListener(this);
		img_add=(ImageView) findViewById(R.id.img_emergre_add);
		img_add.setOnClickListener(this);
		lv=(ListView) findViewById(R.id.myemergenlist);
		// The adapter gets the same list objects the activity mutates, so later changes only need
		// a notifyDataSetChanged.
		adapter=new MyPhoneListAdapter(name, phone);
		lv.setAdapter(adapter);
		// pulling down on the list reloads the contacts
		lv.setOnTouchListener(new View.OnTouchListener() {
			private float x;
			private float y;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y=event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float y2=event.getY();
					// A downward drag of more than 100 pixels between press and release counts as
					// a pull; smaller moves are ordinary scrolls.
					if((y2-y)>100){
						Log.e("======================================", "y="+y);
						Log.e("======================================", "y2="+y2);
						Log.e("======================================", "y-y2=");
						getImportant(lv);
					}
					break;

				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls and
				// handles long presses.
				return false;
			}
		});
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		//统计使用时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_emergre_back://返回
			this.finish();
			break;
		case R.id.img_emergre_add://紧急联系人
			Intent intent=new Intent(this, PutongMyFriendsActivity.class);
			// Request code 1 matches the case handled in onActivityResult.
			intent.putExtra("emergen", "emergen");
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reloads for any result code, so backing out of the add screen also refreshes the list.
		case 1:
			updataPerson();
			break;

		default:
			break;
		}
	}
	
	//紧急联系人
	private void updataPerson() {
		// Reloads both the friend rows and the phone-book rows from the server.
		getImportant(null);
	}
	
	
	
	
	private void getPhoneList(String token){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		HttpUtilsLXQ.getNetDataPost(Constant.GETPHONELIST, params, new HttpUtilsLXQ.OnRequestListener() {
			@Override
			public void successed(byte[] data) {
				Log.e("=====================================", "非手机号的手机联系人"+new String(data));
				try {
					JSONObject obj=new JSONObject(new String(data));
					int code=obj.getInt("code");
					// Only code 201 changes the lists; any other code just re-notifies the adapter
					// with the friend rows as they are.
					if(code==201){
						String phonesJson = obj.getString("data");
						List<PhoneFriend> phoneFriends = JSONArray.parseArray(phonesJson, PhoneFriend.class);
						// 先去掉之前插入的手机联系人,重叠的两次刷新不会把它们显示两遍
						name.subList(0, sidList.size()).clear();
						phone.subList(0, sidList.size()).clear();
						sidList.clear();
						// Each contact is inserted at index 0, so the server order is reversed:
						// contacts [a, b] turn name [f1] into [b, a, f1].
						for(PhoneFriend p:phoneFriends){
							name.add(0, p.getSname());
							phone.add(0, p.getSphone());
							sidList.add(0, p.getSid());
						}
					}
					adapter.Refreshable(name, phone);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void failed(String message) {
				
				
			}
		});
		
		
	}

	//重新获取一次联系人
	private void getImportant(final ListView lv){
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", MyUtils.getToken(this)));
		HttpUtilsLXQ.getNetDataPost(Constant.FRIENDSLIST, params, new HttpUtilsLXQ.OnRequestListener() {
			@Override
			public void successed(byte[] data) {
				Log.e("=============================", new String(data));

				 try {
					 JSONObject jsonObject=new JSONObject(new String(data));
					 String friendsJson = jsonObject.getString("data");
					 // Cleared before the empty check, so an empty "data" leaves the list empty
					 // rather than showing stale rows, and the adapter is told so. In that case the
					 // phone-book request is never made.
					 name.clear();
					 phone.clear();
					 sidList.clear();
					 friendsList.clear();
					 if(friendsJson==null||friendsJson.length()==0){
						 adapter.Refreshable(name, phone);
						 return;
					 }
					 List<Friends> list = JSONArray.parseArray(friendsJson, Friends.class);
					 if(list!=null&&list.size()!=0){
						 for(Friends u:list){
							 Log.e("=============================", "u.getRstatus()="+u.getRstatus());
							 // Only statuses "2" and "8" become rows; the nickname is shown, and
							 // rbid fills both the phone column and friendsList.
							 if(u.getRstatus().equals("2")||u.getRstatus().equals("8")){
								name.add(u.getRbnickname());
								phone.add(u.getRbid());
								friendsList.add(u.getRbid());
								adapter.Refreshable(name, phone);
								
							 }
						 }			 
					 }
					 adapter.Refreshable(name, phone);
					 // The phone-book request starts only after the friend rows are rebuilt, and
					 // its rows are then placed in front of them.
					 getPhoneList(MyUtils.getToken(MyEmergenPersonActivity.this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
			}
			
			@Override
			public void failed(String message) {
				
			}
		});

	}
	
	
	private class MyPhoneListAdapter extends BaseAdapter{

		private List<String> name;
		private List<String> phone;
		
		/**
		 * Swaps in the given lists and redraws; every caller here passes the activity's own lists,
		 * so in effect it only calls notifyDataSetChanged.
		 */
		public void Refreshable(List<String> name,List<String> phone){
			this.name=name;
			this.phone=phone;
			notifyDataSetChanged();
		}
		
		public MyPhoneListAdapter(List<String> name, List<String> phone) {
			this.name = name;
			this.phone = phone;
		}

		@Override
		public int getCount() {
			// getView reads phone at every position below this count, so phone must be at least as
			// long as name.
			return name!=null?name.size():0;
		}

		@Override
		public Object getItem(int position) {
			return name.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Myhodle myhodle=null;
			// Inflates a row only when no recycled view is offered; the holder kept in the tag
			// saves repeated findViewById calls.
			if(convertView==null){
				convertView=View.inflate(MyEmergenPersonActivity.this, R.layout.myphoneemergenitem, null);
				myhodle=new Myhodle();
				myhodle.namephone=(TextView) convertView.findViewById(R.id.name);
				myhodle.phonenum=(TextView) convertView.findViewById(R.id.phone);
				myhodle.ll_contact_person=(LinearLayout) convertView.findViewById(R.id.ll_contact_person);
				convertView.setTag(myhodle);
			}else{
				myhodle=(Myhodle) convertView.getTag();
			}
			myhodle.namephone.setText(name.get(position));
			myhodle.phonenum.setText(phone.get(position));
			// The listener is set again on every bind, so a recycled row acts on the item now at
			// this position, not the one it first showed.
			myhodle.ll_contact_person.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Passes the phone-column value: an rbid for friend rows, a phone number for
					// phone-book rows.
					showDeleteDialog(phone.get(position));//删除人员
					return false;
				}
			});
			
			return convertView;
		}
		
		private class Myhodle{
			TextView namephone,phonenum;
			LinearLayout ll_contact_person;
		}
	}
	
	/**
	 * Confirms a delete, then picks the request by whether deleteId appears in friendsList.
	 */
	protected void showDeleteDialog(final String deleteId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("是否删除该紧急联系人?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				is_myFriends=false;
				// Collects the friend ids that remain; for example, friendsList [11, 22, 33] with
				// deleteId 22 gives "[11,33]", and if 22 was the only friend the result is "[]".
				StringBuilder sb=new StringBuilder("[");
				if(friendsList.size()>0){
					for(int x=0;x<friendsList.size();x++){
						String id=friendsList.get(x);
						if(id.equals(deleteId)){
							is_myFriends=true;
						}else{
							if(sb.length()==1){
								sb.append(id);
							}else{
								sb.append(","+id);
							}
						}
					}
					sb.append("]");
				}
				// The built string is sent only on this branch, where a match means friendsList
				// was non-empty and the closing bracket was appended.
				if(is_myFriends){//我的朋友
					deleteFriendsContactPerson(sb.toString());
				}else{//陌生人或者我的手机登陆的用户
					deleteContactPerson(deleteId);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		dialog.show();
	}
	
	/**
	 * Sends the list of friend ids to keep, with type "1", instead of naming the removed id.
	 */
	protected void deleteFriendsContactPerson(String list) {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("token", MyUtils.getToken(this));
		params.put("list", list);
		params.put("type","1");
		client.post(Constant.UPCONTACTPERSONISFRIENDS, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println(new String(responseBody));
				// Reloads after success so the rows match the server; a failure only prints the
				// stack trace and leaves the rows as they were.
				getImportant(null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
		
	}

	protected void deleteContactPerson(String id) {
		
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("token", MyUtils.getToken(this));
		// Wraps the single id in brackets, for example 42 becomes "[42]".
		StringBuilder sb=new StringBuilder("[");
		sb.append(id);
		sb.append("]");
		params.put("listDel",sb.toString());
		client.post(Constant.UPCONTACTPERSON, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println(new String(responseBody));
				// Same reload as after the friend delete, so both delete paths end with a fresh
				// list.
				getImportant(null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
		
	}
	
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		//统计使用时长
		MobclickAgent.onPause(this);
	}
}
