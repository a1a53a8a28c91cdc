/*
 * Shows the user's saved safe places fetched from a server, and lets them add, open and delete
 * entries. getMyAllsafe posts the stored token and, on code 201, hands the parsed SafePlace list
 * to MyListAdapter; it runs on start, when scrolling stops, and after each successful add or
 * delete. Adding takes two steps: a dialog sends the user to a map or an address-entry screen,
 * onActivityResult stores address, longitude and latitude in fields and reveals the naming form,
 * and the confirm button sends them with the typed name through setSafePlace. Tapping a row opens
 * a detail screen. A long press that reaches the list's listener deletes at once, while a long
 * press on the row's inner layout asks first and uses another endpoint.
 */
package com.dalvovel.safe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.activity.SwitchPositionActivity;
import com.dalvovel.safe.domain.SafePlace;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MySafePlaceActivity extends FragmentActivity implements
		OnClickListener {

	private ImageView anquanplaceback;
	private RelativeLayout safePlaceBack;
	/**
	 * Starts empty so the adapter has a list before the first fetch; getMyAllsafe replaces this
	 * field with each parsed result and hands that same list to the adapter.
	 */
	private List<SafePlace> list = new ArrayList<SafePlace>();
	private ListView safePlaceListview;
	private RelativeLayout safeplaceAdd;
	private LinearLayout setsafeplace;
	private EditText placename;
	private Button safesure;
	private MyListAdapter adapter;
	/**
	 * Request code for the typed-address screen; the map screen uses request code 1 and answers
	 * with result code 5.
	 */
	private static final int MYTURF = 101;
	/**
	 * Address, longitude and latitude of the pending place, filled by onActivityResult; all three
	 * must be non-null before the confirm button sends anything.
	 */
	private String addressName;
	private String C_LONGIT;
	private String C_ALTIT;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_safe_place);
		initView();
		// Loads the list at once; until this answer arrives the adapter shows the empty starting
		// list.
		getMyAllsafe(MyUtils.getToken(this));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initView() {
		anquanplaceback = (ImageView) findViewById(R.id.anquanplaceback);
		anquanplaceback.setOnClickListener(this);
		safePlaceBack = (RelativeLayout) findViewById(R.id.anquanplacebackre);
		safePlaceBack.setOnClickListener(this);
		safeplaceAdd = (RelativeLayout) findViewById(R.id.anquanplaceaddre);
		safeplaceAdd.setOnClickListener(this);
		safePlaceListview = (ListView) findViewById(R.id.mysafeplacelv);
		setsafeplace = (LinearLayout) findViewById(R.id.setsafeplace);
		placename = (EditText) findViewById(R.id.placename);
		safesure = (Button) findViewById(R.id.sure);
		safesure.setOnClickListener(this);
		adapter = new MyListAdapter(list);
		safePlaceListview.setAdapter(adapter);

		safePlaceListview.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each time scrolling comes to rest the whole list is fetched again, so the rows
				// pick up server-side changes.
				if (scrollState == SCROLL_STATE_IDLE) {
					getMyAllsafe(MyUtils.getToken(MySafePlaceActivity.this));
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// 正常监听listviewitem
		safePlaceListview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				SafePlace safePlace = (SafePlace) adapter.getItem(arg2);
				String cname = safePlace.getCname();
				String cplace = safePlace.getCplace();
				String cid = safePlace.getCid();
				// Opens the detail screen only when name and place are non-empty and the id is
				// present; an entry missing any of these does nothing on tap.
				if (cname != null && !"".equals(cname) && cplace != null
						&& !"".equals(cplace) && cid != null) {
					Intent intent = new Intent(MySafePlaceActivity.this,
							MySafePlaceDetailActivity.class);
					intent.putExtra("cname", cname);
					intent.putExtra("cplace", cplace);
					intent.putExtra("cid", cid);
					startActivity(intent);
				}
			}
		});

		// 长按listviewitem删除
		safePlaceListview
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						SafePlace safePlace = (SafePlace) adapter.getItem(arg2);
						String cid = safePlace.getCid();
						// Deletes right away with no confirmation; the list is reloaded only if
						// the request succeeds.
						delectSafePlace(MyUtils.getToken(MySafePlaceActivity.this),cid);
						// 消费长按,否则松手时还会点开刚删除地点的详情
						return true;
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anquanplaceback:
		case R.id.anquanplacebackre:
			finish();
			break;
		// Starts adding a place; the naming form stays hidden until a picked location comes back.
		case R.id.anquanplaceaddre:		
			showSwitchPositionDialog();
			break;
		case R.id.sure:
			// All three location values and a non-blank name are needed; otherwise the tap does
			// nothing and shows no message.
			if (addressName != null && C_ALTIT != null && C_LONGIT != null 
					&& !TextUtils.isEmpty(placename.getText().toString().trim())) {
				setSafePlace(MyUtils.getToken(this), MyUtils.getUserID(this),placename.getText().toString().trim(), addressName, C_LONGIT, C_ALTIT);
				// The field is cleared as soon as the request is sent; a failed save puts the name
				// back.
				placename.setText("");
			}
			break;
		default:
			break;
		}
	}
	// 弹出对话框
	private void showSwitchPositionDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MySafePlaceActivity.this);

		dialog.setMessage("在地图上选择地点,或者直接输入地址?");
		// The map path uses request code 1; its result is read only when the map screen returns
		// result code 5.
		dialog.setPositiveButton("在地图上选择",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(MySafePlaceActivity.this,
								MapActivity.class);
						intent.putExtra("safeplace", "safeplace");
						startActivityForResult(intent, 1);
					}
				});
		// The typed-address path uses MYTURF, and its extras carry different key names from those
		// of the map path.
		dialog.setNegativeButton("直接输入地址",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(MySafePlaceActivity.this,
								SwitchPositionActivity.class);
						intent.putExtra("my_turf", "my_turf");
						startActivityForResult(intent, MYTURF);
					}
				});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);

		// This branch does not check resultcode, only that an intent came back.
		if (requestcode == MYTURF) {
			if (data == null) {
				return;
			}
			// The fields are overwritten before the check, so a result missing any extra clears
			// the earlier pick, and the confirm button stays inert until a complete one arrives.
			C_ALTIT = data.getStringExtra("latitude");
			C_LONGIT = data.getStringExtra("longitude");
			addressName = data.getStringExtra("locationName");
			if (addressName != null && C_ALTIT != null && C_LONGIT != null) {
				setsafeplace.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "参数不正确!", Toast.LENGTH_SHORT).show();
			}

		}
		// Map result: it also overwrites the fields, but an incomplete answer leaves the form's
		// visibility unchanged and shows no message.
		if (requestcode == 1 && resultcode == 5) {
			if (data != null) {
				addressName = data.getStringExtra("addressName");
				C_LONGIT = data.getStringExtra("C_LONGIT");
				C_ALTIT = data.getStringExtra("C_ALTIT");

				Log.e("==========================================",
						"addressName=" + addressName);
				Log.e("==========================================", "C_LONGIT="
						+ C_LONGIT);
				Log.e("==========================================", "C_ALTIT="
						+ C_ALTIT);

				if (addressName != null && C_ALTIT != null && C_LONGIT != null) {
					setsafeplace.setVisibility(View.VISIBLE);
				}

			}

		}

	}

	// 设置一个安全地点
	private void setSafePlace(String token, String uid, final String C_NAME,
			String C_PLACE, String C_LONGIT, String C_ALTIT) {
		// Form fields sent to the server: the user id as CUID, the name, the address text,
		// longitude as CLONGIT and latitude as CALTIT.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("CUID", uid));
		params.add(new BasicNameValuePair("CNAME", C_NAME));
		params.add(new BasicNameValuePair("CPLACE", C_PLACE));
		params.add(new BasicNameValuePair("CLONGIT", C_LONGIT));
		params.add(new BasicNameValuePair("CALTIT", C_ALTIT));
		Log.e("==========================================", "CNAME=" + C_NAME);
		Log.e("==========================================", "uid=" + uid);
		Log.e("==========================================", "CPLACE="
				+ C_PLACE);
		Log.e("==========================================", "CLONGIT="
				+ C_LONGIT);
		Log.e("==========================================", "CALTIT="
				+ C_ALTIT);

		// C_NAME is final so both callbacks can put it back into the name field that the click
		// handler emptied.
		HttpUtilsLXQ.getNetDataPost(Constant.SETSAFEPLACE, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						Log.e("================================", new String(
								data));
						try {
							JSONObject obj = new JSONObject(new String(data));
							// 201为保存成功,其他code提示服务器的msg
							if (obj.getInt("code") != 201) {
								Toast.makeText(MySafePlaceActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
								placename.setText(C_NAME);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached on code 201 and also when parsing the body or reading its fields
						// throws, since the catch only prints the trace; in both cases the list is
						// reloaded and the form hidden.
						getMyAllsafe(MyUtils.getToken(MySafePlaceActivity.this));
						// The naming form is hidden only on success. On failure the form stays
						// open with the name put back.
						setsafeplace.setVisibility(View.GONE);
					}

					@Override
					public void failed(String str) {
						Toast.makeText(MySafePlaceActivity.this, "保存失败,请检查网络", Toast.LENGTH_SHORT).show();
						placename.setText(C_NAME);
					}
				});

	}

	
	//长按listviewitem删除警戒地
	private void delectSafePlace(final String token, String cid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// This endpoint takes the place id under the key cuid.
		params.add(new BasicNameValuePair("cuid", cid));
		
		

		HttpUtilsLXQ.getNetDataPost(Constant.DELECTSAFEPLACE, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						Log.e("=======================================", new String(data));
						getMyAllsafe(token);

					}

					// A network failure here is silent: no message appears, and the row stays.
					@Override
					public void failed(String str) {

					}
				});

	}
	
	
	

	/**
	 * Sends only the token; the reply's data field is a JSON array string of SafePlace objects.
	 */
	private void getMyAllsafe(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));

		HttpUtilsLXQ.getNetDataPost(Constant.GETALLSAFEPLACE, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						Log.e("======================================",
								new String(data));
						try {
							JSONObject obj = new JSONObject(new String(data));
							int code = obj.getInt("code");

							// Only 201 counts as success; any other code shows the server's msg
							// and keeps the rows already on screen.
							if (code == 201) {
								String myplaceStr = obj.getString("data");

								// fastjson maps the array string onto SafePlace objects; the
								// previous list is replaced, not merged.
								list = JSONArray.parseArray(myplaceStr,
										SafePlace.class);

								// 列表为空时也刷新(不能卸下adapter,否则之后添加的地点不显示)
								adapter.reFresh(list);

							} else {
								Toast.makeText(MySafePlaceActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e1) {
							// The same message covers an unparseable body and a 201 reply that has
							// no data field.
							e1.printStackTrace();
							Toast.makeText(MySafePlaceActivity.this, "获取地点失败!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failed(String str) {
						Toast.makeText(MySafePlaceActivity.this, "获取地点失败,请检查网络", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Paired with onPause so the analytics agent can time each visit to this screen.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	/**
	 * The adapter keeps its own reference to the list, so rows change only through reFresh, not by
	 * reassigning the activity's list field alone.
	 */
	private class MyListAdapter extends BaseAdapter {

		private List<SafePlace> data;

		public MyListAdapter(List<SafePlace> list) {
			this.data = list;
		}

		/**
		 * Swaps in the new list, which may be empty, and redraws; the adapter stays attached, so
		 * later fetches keep updating the same ListView.
		 */
		public void reFresh(List<SafePlace> list) {
			this.data = list;
			notifyDataSetChanged();
		}

		/**
		 * A null list counts as zero rows, so getView and getItem are not asked for any item.
		 */
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Ids are just positions; the server id is read from the SafePlace itself.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through the holder stored in the view's tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final MyHodle myHodle;
			// Captured as final so the listeners set below act on the place now shown in this row,
			// even if a recycled view was bound to another place before.
			final SafePlace safePlace = data.get(position);
			if (convertView == null) {
				convertView = View.inflate(MySafePlaceActivity.this,
						R.layout.mysafeplacelistviewitem, null);
				myHodle = new MyHodle();
				myHodle.safeplaceaddress = (TextView) convertView
						.findViewById(R.id.safeaddress);
				myHodle.safeplacename = (TextView) convertView
						.findViewById(R.id.safeplacename);
				myHodle.ll_myturf = (LinearLayout) convertView
						.findViewById(R.id.ll_myturf);
				convertView.setTag(myHodle);
			} else {
				myHodle = (MyHodle) convertView.getTag();
			}

			myHodle.safeplacename.setText(data.get(position).getCname());
			myHodle.safeplaceaddress.setText(data.get(position).getCplace());
			// Listeners are replaced on each bind; tapping the inner layout follows the same rule
			// as the list's item click.
			myHodle.ll_myturf.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String cname = safePlace.getCname();
					String cplace = safePlace.getCplace();
					String cid = safePlace.getCid();
					if (cname != null && !"".equals(cname) && cplace != null
							&& !"".equals(cplace) && cid != null) {
						Intent intent = new Intent(MySafePlaceActivity.this,
								MySafePlaceDetailActivity.class);
						intent.putExtra("cname", cname);
						intent.putExtra("cplace", cplace);
						intent.putExtra("cid", cid);
						startActivity(intent);
					}
				}
			});
			// Unlike the list's own long press, this path asks for confirmation before deleting.
			myHodle.ll_myturf.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialogD(safePlace.getCid());
					// 消费长按,否则列表的长按也会收到并立即删除
					return true;
				}
			});
			
			return convertView;
		}
		//选中长按的列表项弹出删除的dialog的方法
		protected void showDeleteDialogD(final String cid) {
		
			// Confirming runs deleteMyTurf; cancelling only closes the dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(MySafePlaceActivity.this);

			dialog.setMessage("是否删除该地盘?");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							deleteMyTurf(cid);
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog.show();
			
		}
		
		
		// 删除地盘
		private void deleteMyTurf(String cid) {
			// Uses a fresh AsyncHttpClient instead of the HttpUtilsLXQ helper, and sends the id
			// under the key cid to a separate endpoint.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token",MyUtils.getToken(MySafePlaceActivity.this));
			params.put("cid", cid);
			client.post(Constant.DELETEMYTURF, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {
								JSONObject jsonObject = new JSONObject(new String(arg2));
								// getString also returns a numeric code as text, so replies with
								// code 200 or 201 are both treated as success and reload the list.
								String code = jsonObject.getString("code");
								if (!"200".equals(code) && !"201".equals(code)) {
									Toast.makeText(MySafePlaceActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MySafePlaceActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
									System.out.println(new String(arg2));
									getMyAllsafe(MyUtils.getToken(MySafePlaceActivity.this));								
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(MySafePlaceActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// On failure the row stays and the list is not reloaded.
							arg3.printStackTrace();
							Toast.makeText(MySafePlaceActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
						}
					});
		}
		/**
		 * Holds the three views of one row, so they are looked up once per inflated view.
		 */
		private class MyHodle {
			TextView safeplacename, safeplaceaddress;
			LinearLayout ll_myturf;
		}

	}
}
