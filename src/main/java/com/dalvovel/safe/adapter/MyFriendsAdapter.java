/*
 * Binds a list of Friends to rows that show a round avatar and a name, reusing each row's child
 * views through a holder kept in the row's tag. Tapping an avatar posts the current token and that
 * friend's rbid to the friend-info endpoint. The reply is parsed as JSON, and a code of 201 opens
 * MyfriendDetailActivity with the returned uid, unickname and uhimgurl as extras.
 */
package com.dalvovel.safe.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvovel.safe.Constant;
import com.dalvovel.safe.MyfriendDetailActivity;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.Friends;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.ImageDownLoadWithCache;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsAdapter extends BaseAdapter {

	private Context context;
	private List<Friends> data;

	public MyFriendsAdapter(Context context, List<Friends> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list shows nothing instead of failing.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are inserted or removed before a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHodle myHodle;
		// Views are inflated and looked up only for a fresh row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.myfriendsitem, null);
			myHodle = new MyHodle();
			myHodle.circleImgIcon = (RoundImageView) convertView
					.findViewById(R.id.circle_icon);
			myHodle.textNickName = (TextView) convertView
					.findViewById(R.id.text_nickname);
			convertView.setTag(myHodle);
		} else {
			myHodle = (MyHodle) convertView.getTag();
		}
		if (data.get(position).getRburl() == null
				|| data.get(position).getRburl() == "") {
			// The placeholder is set on every bind, because a recycled row may still show another
			// friend's avatar.
			myHodle.circleImgIcon.setImageResource(R.drawable.car0);
		} else {
			getFriendsIcon(data.get(position).getRburl(), myHodle.circleImgIcon);
		}
		if ((data.get(position).getRbnickname() == null
				|| "".equals(data.get(position).getRbnickname()))) {
			// With no nickname, the raw rbid is shown instead.
			myHodle.textNickName.setText(data.get(position).getRbid());
		} else {
			myHodle.textNickName.setText(data.get(position).getRbnickname());
		}
		// A new listener is attached on each bind so the tap uses this row's position, not the one
		// the recycled view first showed.
		myHodle.circleImgIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getfrienddetail(MyUtils.getToken(context), data
						.get(position).getRbid());
			}
		});
		return convertView;
	}

	private class MyHodle {
		RoundImageView circleImgIcon;
		TextView textNickName;
	}

	/**
	 * 获取头像
	 */
	private void getFriendsIcon(String path, RoundImageView img) {
		// The literal text "null" is handled the same as an empty path, and both get the
		// placeholder.
		if ("".equals(path) || "null".equals(path)) {
			img.setTag(null);
			img.setImageResource(R.drawable.car0);
		} else {
			ImageDownLoadWithCache.ImageDownload(context, path, img);
		}
	}

	/**
	 * The request runs asynchronously, and the outcome arrives only through the listener below.
	 */
	private void getfrienddetail(String token, String userIdB) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("userIdB", userIdB));
		HttpUtilsLXQ.getNetDataPost(Constant.FRIENDSINFO, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						// Bytes are decoded with the platform default charset.
						String datasrc = new String(data);
						Log.e("=======================================", datasrc);
						try {
							JSONObject jobj = new JSONObject(datasrc);
							Log.e("=======================================",
									"new JSONObject");
							// Only code 201 opens the detail screen; any other code does nothing.
							// A missing uid, unickname or uhimgurl makes getString throw, so no
							// screen opens.
							if (jobj.getInt("code") == 201) {
								Log.e("=======================================",
										"201");
								JSONObject jsonData = jobj
										.getJSONObject("data");
								String uid = jsonData.getString("uid");
								String unickname = jsonData
										.getString("unickname");
								String uhimgurl = jsonData.getString("uhimgurl");
								Intent intent = new Intent(context,
										MyfriendDetailActivity.class);
								intent.putExtra("uid", uid);
								intent.putExtra("unickname", unickname);
								intent.putExtra("uhimgurl", uhimgurl);
								Log.e("=======================================",
										"putExtra");
								context.startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failed(String message) {
						// On failure the error is only logged and the user sees nothing.
						Log.e("=======================================", "获取好友信息失败");
					}
				});

	}
}
