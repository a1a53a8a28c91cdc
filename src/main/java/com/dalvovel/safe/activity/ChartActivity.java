/*
 * Shows and sends text messages for one chat group, named by the groupId and groupName extras.
 * onResume and every successful send reload the whole conversation from the chat SDK and refresh
 * the list. Senders appear first as their ids, which are replaced by nicknames fetched from the
 * server with one request per new sender. The group detail screen is opened for a result, and if
 * it reports RESULT_EXIT_GROUP this screen closes too.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊界面:显示群里的文本消息,输入发送;右上角进入群详情
 */
public class ChartActivity extends Activity implements View.OnClickListener {
	/** 群详情退群后返回的结果码 */
	static final int RESULT_EXIT_GROUP = 1001;
	private String groupId;
	private String groupName;
	private ListView lv_message;
	private EditText et_message;
	private MyChartAdapter adapter;
	/**
	 * loadMessages replaces this list as a whole; the adapter reads the field on every call, so it
	 * shows whichever list was loaded last.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	/** 发送者id -> 昵称 */
	private Map<String, String> nicknames = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_groupname)).setText(groupName);
		findViewById(R.id.iv_finish).setOnClickListener(this);
		findViewById(R.id.iv_groupdetail).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		et_message = (EditText) findViewById(R.id.et_message);
		lv_message = (ListView) findViewById(R.id.lv_message);
		adapter = new MyChartAdapter();
		lv_message.setAdapter(adapter);
		// The signed-in user's own entry is filled locally, falling back to the user id when no
		// nickname is set, so no lookup is made for the user's own messages.
		String me = MyUtils.getUserBean(this).getUnickname();
		nicknames.put(MyUtils.getUserID(this), TextUtils.isEmpty(me) ? MyUtils.getUserID(this) : me);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.iv_groupdetail:
			Intent intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("groupid", groupId);
			intent.putExtra("groupname", groupName);
			// Uses request code 1; onActivityResult acts on the result code alone.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_send:
			String text = et_message.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			sendText(text);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 已退出群组,关闭聊天
		if (resultCode == RESULT_EXIT_GROUP) {
			finish();
		}
	}

	/**
	 * 发送群文本消息
	 */
	private void sendText(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.addBody(new TextMessageBody(text));
		// setReceipt takes the group id as the recipient because the chat type is GroupChat.
		message.setReceipt(groupId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The input is cleared only after a successful send, so text that failed to send
				// stays in the box for a retry.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						et_message.setText("");
						loadMessages();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChartActivity.this, "发送失败:" + message, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 从会话中读出群里的全部消息
	 */
	private void loadMessages() {
		messages = EMChatManager.getInstance().getConversation(groupId).getAllMessages();
		for (EMMessage m : messages) {
			// Each new sender id is stored as its own placeholder before the request goes out, so
			// it is looked up only once while this screen lives, even if the lookup fails.
			if (!nicknames.containsKey(m.getFrom())) {
				nicknames.put(m.getFrom(), m.getFrom());
				getNickname(m.getFrom());
			}
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the last message so the newest one is visible.
		lv_message.setSelection(messages.size() - 1);
	}

	/**
	 * 取发送者的昵称,取不到时显示其id
	 */
	private void getNickname(final String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", MyUtils.getToken(this)));
		params.add(new BasicNameValuePair("userIdB", uid));
		HttpUtilsLXQ.getNetDataPost(Constant.GETONEFRIENDSINFO, params, new HttpUtilsLXQ.OnRequestListener() {
			@Override
			public void successed(byte[] data) {
				try {
					JSONObject jb = new JSONObject(new String(data));
					if (jb.getInt("code") == 201) {
						// On a 201 reply the placeholder id is swapped for the nickname and the
						// list is redrawn; other codes and failures leave the id showing.
						nicknames.put(uid, jb.getJSONObject("data").getString("unickname"));
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String fail) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading here picks up messages that arrived while the screen was not in front.
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 消息列表适配器
	 */
	private class MyChartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHodle myHodle;
			if (convertView == null) {
				convertView = View.inflate(ChartActivity.this, R.layout.chart_item, null);
				myHodle = new MyHodle();
				myHodle.from = (TextView) convertView.findViewById(R.id.tv_from);
				myHodle.content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(myHodle);
			} else {
				myHodle = (MyHodle) convertView.getTag();
			}
			EMMessage m = messages.get(position);
			// Every sender has an entry by now, because loadMessages fills one in before notifying
			// the adapter.
			myHodle.from.setText(nicknames.get(m.getFrom()));
			// Expects a TextMessageBody, the kind sendText creates.
			myHodle.content.setText(((TextMessageBody) m.getBody()).getMessage());
			return convertView;
		}

		private class MyHodle {
			TextView from;
			TextView content;
		}
	}
}
