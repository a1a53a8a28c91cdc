/*
 * Lets the user pick a date and a 24-hour time. On confirm it returns both to the caller as one
 * 12-digit string under the extra "date", with result code 3. The back icon closes without setting
 * a result.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;

/**
 * 选择召集时间：确定后以结果码3返回 date(yyyyMMddHHmm)
 */
public class TimeChoiceActivity extends Activity implements OnClickListener {
	private ImageView iv_finish;
	private DatePicker dp_date;
	private TimePicker tp_time;
	private Button btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_choice);
		initView();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);
		dp_date = (DatePicker) findViewById(R.id.dp_date);
		tp_time = (TimePicker) findViewById(R.id.tp_time);
		// The 24-hour view matches the 0-23 hour that is written into the returned string.
		tp_time.setIs24HourView(true);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		// Every field is zero-padded to a fixed width: day 5 of picker month 2 at 9:07 gives month
		// "03", day "05", hour "09" and minute "07" after the four-digit year.
		case R.id.btn_sure:
			// 月份从0开始
			String date = String.format("%04d%02d%02d%02d%02d", dp_date.getYear(), dp_date.getMonth() + 1,
					dp_date.getDayOfMonth(), tp_time.getHour(), tp_time.getMinute());
			Intent data = new Intent();
			data.putExtra("date", date);
			// The caller receives result code 3 with the "date" extra.
			setResult(3, data);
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
