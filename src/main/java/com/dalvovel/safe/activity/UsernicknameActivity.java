/*
 * Edits the user's nickname. The field is prefilled from the optional "oldusernickname" extra. On
 * save, the trimmed name is returned under "etusername" with UserinfoActivity's result code, and
 * an empty name is rejected with a toast. The back icon closes without setting a result.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;

/**
 * 修改昵称:保存时把新昵称带回个人信息页
 */
public class UsernicknameActivity extends Activity implements View.OnClickListener {
	private ImageView iv_finish;
	private EditText et_usernickname;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usernickname);
		initView();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		et_usernickname = (EditText) findViewById(R.id.et_usernickname);
		btn_save = (Button) findViewById(R.id.btn_save);
		// The extra is optional; when it is absent the field starts empty.
		String old = getIntent().getStringExtra("oldusernickname");
		if (old != null) {
			et_usernickname.setText(old);
		}
		iv_finish.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.btn_save:
			// Trimming rejects names made only of spaces and strips leading and trailing spaces
			// from the value that is saved.
			String name = et_usernickname.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("etusername", name);
			// The result code is the constant defined on UserinfoActivity, so sender and receiver
			// share one value.
			setResult(UserinfoActivity.RESULTCODE_ETUSERNAME, data);
			finish();
			break;
		default:
			break;
		}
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
