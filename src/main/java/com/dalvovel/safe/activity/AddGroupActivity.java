/*
 * Joins a chat group by the id the user types in. The click handler rejects an empty id. joinGroup
 * then calls the chat SDK on a new thread and posts the outcome back to the UI thread: success
 * shows a toast and closes the screen, and failure shows a message and leaves the screen open for
 * another try.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;

/**
 * 加入群组:输入群号加入
 */
public class AddGroupActivity extends Activity implements View.OnClickListener {
	private EditText et_groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		initView();
	}

	private void initView() {
		et_groupid = (EditText) findViewById(R.id.et_groupid);
		findViewById(R.id.iv_finish).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.btn_add:
			String groupId = et_groupid.getText().toString().trim();
			if (TextUtils.isEmpty(groupId)) {
				Toast.makeText(this, "请输入群号", Toast.LENGTH_SHORT).show();
				// Because the text is trimmed first, no request is made for an empty or
				// whitespace-only id.
				return;
			}
			joinGroup(groupId);
			break;
		default:
			break;
		}
	}

	/**
	 * 加群,网络操作放在子线程
	 */
	private void joinGroup(final String groupId) {
		// The SDK join call blocks on the network, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().joinGroup(groupId);
					// Toasts and finish must run on the UI thread, hence the hop back in both
					// branches.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AddGroupActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 600:群不存在
							String msg = e.getErrorCode() == 600 ? "该群组不存在" : "加入失败:" + e.getMessage();
							Toast.makeText(AddGroupActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
