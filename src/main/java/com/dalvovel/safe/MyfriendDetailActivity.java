/*
 * Shows a friend's avatar and nickname from the launching intent's uid, unickname and uhimgurl
 * extras, and opens that friend's album. The only network work here is the avatar download. The
 * uid is kept so the album screen opens for the same user.
 */
package com.dalvovel.safe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.activity.MyAlbumActivity;
import com.dalvovel.safe.utils.ImageDownLoadWithCache;
import com.dalvovel.safe.view.RoundImageView;

/**
 * 好友详情:头像、昵称,可以查看好友的相册
 */
public class MyfriendDetailActivity extends FragmentActivity implements View.OnClickListener {
	private RoundImageView friendIcon;
	private TextView friendName;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriend_detail);
		initView();
	}

	private void initView() {
		findViewById(R.id.iv_finish).setOnClickListener(this);
		findViewById(R.id.friend_album).setOnClickListener(this);
		friendIcon = (RoundImageView) findViewById(R.id.friend_icon);
		friendName = (TextView) findViewById(R.id.friend_name);
		Intent intent = getIntent();
		// Kept in a field because onClick passes it on to the album screen.
		uid = intent.getStringExtra("uid");
		String unickname = intent.getStringExtra("unickname");
		String uhimgurl = intent.getStringExtra("uhimgurl");
		// 没有昵称时显示好友id
		friendName.setText(TextUtils.isEmpty(unickname) ? uid : unickname);
		// 没有头像时显示默认头像
		if (TextUtils.isEmpty(uhimgurl) || "null".equals(uhimgurl)) {
			// The literal text "null" also counts as no avatar.
			friendIcon.setImageResource(R.drawable.car0);
		} else {
			ImageDownLoadWithCache.ImageDownload(this, uhimgurl, friendIcon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.friend_album:// 好友的相册
			Intent intent = new Intent(this, MyAlbumActivity.class);
			// MyAlbumActivity receives the uid from this screen's intent, which is the friend's
			// id.
			intent.putExtra("uid", uid);
			startActivity(intent);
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
