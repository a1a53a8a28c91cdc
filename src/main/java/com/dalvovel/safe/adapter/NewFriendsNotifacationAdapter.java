/*
 * Lists friend requests, split by whether the user sent each one (is_myrequest) or received it,
 * with status held as the strings "0", "1" and "2". A sent request shows an accepted label for "1"
 * and pending text otherwise. A received one shows agree/refuse buttons for "0", the accepted
 * label for "1" and refused text for "2". A button press posts the token and the requester's ruid
 * to the agree or disagree endpoint. On success the item's status is set to "1" or "2" and the
 * captured holder is updated in place, so later binds redraw the same state.
 */
package com.dalvovel.safe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.NewFriendsNotifacation;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewFriendsNotifacationAdapter extends BaseAdapter {
	private Context context;
	private List<NewFriendsNotifacation> data;

	public NewFriendsNotifacationAdapter(Context context,
			List<NewFriendsNotifacation> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than an exception.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHodler myHodler = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.addmessage_items, null);
			myHodler = new MyHodler();
			myHodler.username = (TextView) convertView
					.findViewById(R.id.username);
			myHodler.argee = (Button) convertView.findViewById(R.id.agree);
			myHodler.refuse = (Button) convertView.findViewById(R.id.refuse);
			myHodler.tv_yes = (TextView) convertView.findViewById(R.id.tv_yes);
			myHodler.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			convertView.setTag(myHodler);
		} else {
			myHodler = (MyHodler) convertView.getTag();
		}

		// Sent requests never get agree/refuse buttons, since only the receiver can answer.
		if (data.get(position).isIs_myrequest()) {
			myHodler.argee.setVisibility(View.GONE);
			myHodler.refuse.setVisibility(View.GONE);
			// The other party's name comes from rrelnickname here, but from runickname for
			// received requests.
			myHodler.username.setText("我向 "+data.get(position).getRrelnickname()+" 发起请求");
			System.out.println(data.get(position).getRstatus());
			// Every status but "1" counts as pending here, so a sent request with status "2" shows
			// the pending text.
			if("1".equals(data.get(position).getRstatus())){
				// The other label is hidden too, as a recycled view may have shown it.
				myHodler.tv_yes.setVisibility(View.VISIBLE);
				myHodler.tv_no.setVisibility(View.GONE);
			}else{
				myHodler.tv_yes.setVisibility(View.GONE);
				myHodler.tv_no.setText("待处理");
				myHodler.tv_no.setVisibility(View.VISIBLE);
			}
		} else {

			String rstatus = data.get(position).getRstatus();
			// A received status outside "0", "1" and "2", including null, changes no visibility,
			// so the row keeps what the recycled view last showed.
			if ("0".equals(rstatus)) {
				myHodler.argee.setVisibility(View.VISIBLE);
				myHodler.refuse.setVisibility(View.VISIBLE);
				myHodler.tv_yes.setVisibility(View.GONE);
				myHodler.tv_no.setVisibility(View.GONE);

			} else if ("1".equals(rstatus)) {
				myHodler.argee.setVisibility(View.GONE);
				myHodler.refuse.setVisibility(View.GONE);
				myHodler.tv_yes.setVisibility(View.VISIBLE);
				myHodler.tv_no.setVisibility(View.GONE);
			} else if ("2".equals(rstatus)) {
				myHodler.argee.setVisibility(View.GONE);
				myHodler.refuse.setVisibility(View.GONE);
				myHodler.tv_yes.setVisibility(View.GONE);
				myHodler.tv_no.setText("已拒绝");
				myHodler.tv_no.setVisibility(View.VISIBLE);
			}
			// myHodler is assigned twice, so it is not effectively final; this copy lets the
			// anonymous listeners capture it.
			MyHodler vh = myHodler;
			// The fallback to ruid happens only on a null nickname, so an empty nickname shows as
			// blank.
			myHodler.username
					.setText(data.get(position).getRunickname() != null ? data
							.get(position).getRunickname() : data.get(position)
							.getRuid());
			// Listeners are replaced on every bind so each press acts on the item at this row's
			// current position.
			myHodler.argee.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "同意", Toast.LENGTH_SHORT).show();
					agreeFriendsRequest(vh, MyUtils.getToken(context), data
							.get(position));
				}

			});

			myHodler.refuse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "拒绝", Toast.LENGTH_SHORT).show();
					refuseFriendsRequest(vh, MyUtils.getToken(context), data
							.get(position));
				}
			});
		}

		return convertView;
	}

	private class MyHodler {
		TextView username;
		Button argee;
		Button refuse;
		TextView tv_yes;
		TextView tv_no;
	}

	/**
	 * 
	 * 请求网络，完成好友请求
	 * 
	 * @param token
	 *            当前token
	 * @param item
	 *            要处理的好友请求,成功后记下它的新状态
	 */
	private void agreeFriendsRequest(final MyHodler vh, String token,
			final NewFriendsNotifacation item) {
		Log.e("===========================", "userID=" + item.getRuid());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// The requester's ruid tells the server which request is being accepted.
		params.add(new BasicNameValuePair("userIdB", item.getRuid()));
		HttpUtilsLXQ.getNetDataPost(Constant.AGREEADD, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						System.out.println(new String(data));
						// Storing "1" on the item makes the next getView take the accepted branch,
						// matching the buttons hidden just below.
						item.setRstatus("1");
						vh.argee.setVisibility(View.GONE);
						vh.refuse.setVisibility(View.GONE);
						vh.tv_yes.setVisibility(View.VISIBLE);
						System.out.println(new String(data));
					}

					@Override
					public void failed(String message) {
						// A failure only prints the message; status and buttons stay unchanged, so
						// the request can be answered again.
						System.out.println(message);

					}
				});
	}

	/**
	 * 通知服务器已读数据
	 */
	protected void newsRead(String userID) {
		// Posts the token and userID to Constant.ADDREQ through a new AsyncHttpClient. The reply
		// body is only printed, and a failure prints the stack trace.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(context));
		params.put("userIdB", userID);
		client.post(Constant.ADDREQ, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * 
	 * 请求网络，完成好友请求
	 * 
	 * @param token
	 *            当前token
	 * @param item
	 *            要处理的好友请求,成功后记下它的新状态
	 */
	private void refuseFriendsRequest(final MyHodler vh, String token,
			final NewFriendsNotifacation item) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("userIdB", item.getRuid()));
		HttpUtilsLXQ.getNetDataPost(Constant.DISAGREEADD, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						// Storing "2" makes later binds take the refused branch, the same state
						// this callback draws.
						item.setRstatus("2");
						vh.argee.setVisibility(View.GONE);
						vh.refuse.setVisibility(View.GONE);
						vh.tv_no.setText("已拒绝");
						vh.tv_no.setVisibility(View.VISIBLE);
						Log.e("===========================", new String(data));
					}

					@Override
					public void failed(String message) {
						// On failure the buttons remain visible and the item keeps status "0".
						Log.e("===========================", message);
					}
				});
	}
}
