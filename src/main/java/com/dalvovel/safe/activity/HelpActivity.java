/*
 * Help screen that sends each tap to a different form of support. Every clickable view is wired to
 * onClick in initUI. Three rows open other activities and the back icon closes the screen. The
 * phone and service rows show pop-ups that are built once in onCreate and reused on every tap. The
 * phone pop-up has a dismiss button and a call button.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;

public class HelpActivity extends Activity implements View.OnClickListener {

	private ImageView iv_finish;
	private TextView tv_safe;
	private LinearLayout ll_phone,ll_service,ll_user_help,ll_hire;
	private PopupWindow pw;
	private PopupWindow pw2;
	private android.app.AlertDialog.Builder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initUI();
		initPopupwindow();
		initPopupwindow2();
	}

	/**
	 * All six views share this activity as their click listener; onClick tells them apart by view
	 * id.
	 */
	private void initUI() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_safe = (TextView) findViewById(R.id.tv_safe);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		ll_user_help = (LinearLayout) findViewById(R.id.ll_user_help);
		ll_hire = (LinearLayout) findViewById(R.id.ll_hire);
		iv_finish.setOnClickListener(this);
		tv_safe.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_service.setOnClickListener(this);
		ll_user_help.setOnClickListener(this);
		ll_hire.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.tv_safe:
			startActivity(new Intent(this, SafeHelpActivity.class));
			break;
		case R.id.ll_user_help:
			startActivity(new Intent(HelpActivity.this, UserHelpActivity.class));
			break;
		case R.id.ll_hire:
			startActivity(new Intent(HelpActivity.this, RecruitActivity.class));

			break;
		case R.id.ll_phone:
			// ll_phone serves only as the anchor that gives the window token; Gravity.CENTER with
			// zero offsets centres the pop-up in the window.
			pw.showAtLocation(ll_phone, Gravity.CENTER, 0, 0);

			break;
		case R.id.ll_service:
			pw2.showAtLocation(ll_service, Gravity.CENTER, 0, 0);
			break;
		}
	}

	private void initPopupwindow2() {
		View pw_view2 = View.inflate(this, R.layout.popupwindow_show_weixin,
				null);
		pw2 = new PopupWindow(pw_view2, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pw2.setOutsideTouchable(true);
		// A background drawable, even an empty one, lets setOutsideTouchable close the pop-up on
		// outside touches on older Android versions; without it, outside taps would not dismiss
		// it.
		pw2.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initPopupwindow() {

		View pw_view = View.inflate(this, R.layout.dialog_help_phone, null);
		pw = new PopupWindow(pw_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		pw_view.findViewById(R.id.tv_dismiss).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
		pw_view.findViewById(R.id.tv_call).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL starts the call at once instead of opening the dialer, and
						// it needs the CALL_PHONE permission. The pop-up stays open after the call
						// starts.
						intent.setAction(Intent.ACTION_CALL);
						Uri uri = Uri.parse("tel:01000000000");
						intent.setData(uri);
						startActivity(intent);
						
					}
				});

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
