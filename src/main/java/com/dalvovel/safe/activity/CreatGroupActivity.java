/*
 * Collects a group name and an optional description, then creates a public group on the chat
 * server from a background thread. On success it shows a toast and closes, returning to the screen
 * that opened it. On failure it shows the error message and stays open, so the user can edit and
 * retry. Only the name is required.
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
 * 新建群组:输入群名称(和简介),在IM服务器上建一个公开群,建好后回到群组列表
 */
public class CreatGroupActivity extends Activity implements View.OnClickListener {
	private EditText et_groupname;
	private EditText et_groupdesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_group);
		initView();
	}

	private void initView() {
		et_groupname = (EditText) findViewById(R.id.et_groupname);
		et_groupdesc = (EditText) findViewById(R.id.et_groupdesc);
		findViewById(R.id.iv_finish).setOnClickListener(this);
		findViewById(R.id.btn_creat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.btn_creat:
			// Both fields are trimmed, so a name made only of spaces counts as empty and is
			// rejected below.
			final String name = et_groupname.getText().toString().trim();
			final String desc = et_groupdesc.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "群组名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			creatGroup(name, desc);
			break;
		default:
			break;
		}
	}

	/**
	 * 建公开群(好友可以直接被拉进来),网络操作放在子线程
	 */
	private void creatGroup(final String name, final String desc) {
		// The group manager call throws EaseMobException on failure and runs off the main thread.
		// Each toast and finish() is therefore posted back with runOnUiThread, because views may
		// only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The empty member array means no one is added when the group is created.
					EMGroupManager.getInstance().createPublicGroup(name, desc, new String[0], false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CreatGroupActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CreatGroupActivity.this, "创建失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
