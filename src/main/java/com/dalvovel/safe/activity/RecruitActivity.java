/*
 * Lets the user apply to be hired, or withdraw, by posting a name, an ID and a sex value to the
 * server. initData reads the "config" preferences to prefill the ID and picks the button label. It
 * prefills the saved name only when both confirm_id and recruit are true. The recruit flag it
 * reads also decides which apply value submitId sends. On a 200 or 201 reply the callback flips
 * the stored flags, so the next visit offers the opposite action, and then closes the screen.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.MyUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitActivity extends Activity implements View.OnClickListener{
	
	private ImageView iv_finish;
	private EditText et_name;
	private EditText et_id;

	private Button bt_submit;
	private RadioGroup rg_sex;
	private ProgressBar pb_sending;
	private SharedPreferences sp;
    /**
     * Set to 0 for rb_man and 1 for rb_woman by the radio listener; it stays at the int default 0
     * until the group reports a change.
     */
    private int sex;
    /**
     * Read once in initData and never updated here, since a successful request finishes the
     * activity.
     */
    private boolean is_recruit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit);
		
		initUI();
		initData();
		
	}

	
	private void initData() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		boolean confirm_id = sp.getBoolean("confirm_id", false);
		is_recruit = sp.getBoolean("recruit", false);
		String id = sp.getString("confirm", "");
		et_id.setText(id);
		// Both flags must be true to restore the saved name; with either one false only the ID is
		// filled and the apply label is shown.
		if(confirm_id&&is_recruit){
			String name = sp.getString("recruit_name", "");
			et_name.setText(name);
			bt_submit.setText("取消雇佣");
		}else{
			bt_submit.setText("申请雇佣");
		}
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_man:
					sex = 0;
					break;
				case R.id.rb_woman:
					sex = 1;
					break;
				default:
					break;
				}
			}
		});
	}

	private void initUI() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_id);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		pb_sending = (ProgressBar) findViewById(R.id.pb_sending);
		
		iv_finish.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.bt_submit:
			submitId();
			break;
		default:
			break;
		}
	}


	private void submitId() {
		// The bar is shown before validation, so the empty-input branch below must hide it again;
		// every outcome path ends with it hidden.
		pb_sending.setVisibility(View.VISIBLE);
		String name = et_name.getText().toString();
		String id = et_id.getText().toString();
		
		
		// TextUtils.isEmpty does not trim, so a name or ID of only spaces passes this check.
		if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(id)){
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", MyUtils.getToken(RecruitActivity.this));
			params.put("name", name);
			params.put("id", id);
			params.put("sex", sex);
			// Both branches send hireable 2; only apply differs, "0" to withdraw an existing hire
			// and "1" to apply.
			if (is_recruit) {
			params.put("hireable ", 2);
			params.put("apply", "0");
			}else{
			params.put("hireable ", 2);
			params.put("apply", "1");
			}
			
			client.post(Constant.CONFRIMID, params , new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						// getString also returns a numeric code as text, so 200 or "200" both
						// match; a missing code key throws and lands in the catch below.
						String code = jsonObject.getString("code");
						if ("200".equals(code) || "201".equals(code)) {
							// Withdrawing clears only recruit and keeps confirm_id and
							// recruit_name; on the next visit confirm_id is true but recruit is
							// false, so the apply label shows and the name is not prefilled.
							if (is_recruit) {
								sp.edit().putBoolean("recruit", false).commit();
							}else {
								// Each edit is committed on its own, so the three values are
								// written as three separate synchronous saves.
								sp.edit().putBoolean("confirm_id", true).commit();
								sp.edit().putBoolean("recruit", true).commit();
								sp.edit().putString("recruit_name", et_name.getText().toString()).commit();
							}
							Toast.makeText(RecruitActivity.this, "雇佣状态更改成功!",Toast.LENGTH_SHORT).show();
							finish();
							pb_sending.setVisibility(View.GONE);
						} else {
							Toast.makeText(RecruitActivity.this, "身份信息有误!",
									Toast.LENGTH_SHORT).show();
							pb_sending.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						pb_sending.setVisibility(View.GONE);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A transport failure is only logged; the user sees the bar disappear with no
					// message.
					error.printStackTrace();
					pb_sending.setVisibility(View.GONE);
				}
			});
		}else{
			Toast.makeText(this, "身份信息有误!", Toast.LENGTH_SHORT).show();
			pb_sending.setVisibility(View.GONE);
		}
		
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees this screen's session start and end.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
