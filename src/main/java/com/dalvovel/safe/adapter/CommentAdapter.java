/*
 * Binds photo comments to rows showing the commenter's name and text, and lets the signed-in user
 * delete their own comments. A long-click is attached only to rows whose replyId equals the stored
 * user id. It opens a confirm dialog, and confirming posts the token and comment id to the delete
 * endpoint. The listener is told only when the JSON reply has code 201; any other code shows the
 * server's message. The adapter never removes the item from its own list, so refreshing is left to
 * the listener.
 */
package com.dalvovel.safe.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.PhotoListBean;
import com.dalvovel.safe.utils.MyUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评论列表: 每行显示评论人和评论内容, 长按自己的评论可以删除
 */
public class CommentAdapter extends BaseAdapter {

	/** 评论删除后通知界面刷新 */
	public interface OnItemStateChangeListener {
		/**
		 * Called only after the server confirms the delete; the adapter's list is still unchanged
		 * at that point.
		 */
		void onItemDelete();
	}

	private Context context;
	/**
	 * The list is kept by reference, so changes made by the owner show after notifyDataSetChanged.
	 */
	private List<PhotoListBean.Comments> data;
	private OnItemStateChangeListener listener;

	public CommentAdapter(Context context, List<PhotoListBean.Comments> data,
			OnItemStateChangeListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHodle myHodle;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.commentitem, null);
			myHodle = new MyHodle();
			myHodle.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			myHodle.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(myHodle);
		} else {
			myHodle = (MyHodle) convertView.getTag();
		}
		final PhotoListBean.Comments comment = data.get(position);
		// The name is followed by a colon: a replyName of "A" shows "A:".
		myHodle.tv_comment_name.setText(comment.replyName + ":");
		myHodle.tv_comment_content.setText(comment.replyContent);
		// 只有自己的评论可以长按删除
		if (MyUtils.getUserID(context).equals(comment.replyId)) {
			// The listener is set on each bind and captures this row's comment, because a recycled
			// view may now show a different comment.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(comment.commentId);
					return true;
				}
			});
		} else {
			// Clearing is needed because a recycled view may still hold the long-click listener
			// from someone's own earlier comment.
			convertView.setOnLongClickListener(null);
		}
		return convertView;
	}

	private class MyHodle {
		TextView tv_comment_name;
		TextView tv_comment_content;
	}

	/**
	 * 确认删除评论
	 */
	private void showDeleteDialog(final String commentId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage("是否删除该评论?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is only started here; the dialog closes right away whatever the
				// server later answers.
				deleteComment(commentId);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 删除评论, 成功后通知界面重新加载
	 */
	private void deleteComment(String commentId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Token of the stored user, or "" when none is saved.
		params.put("token", MyUtils.getToken(context));
		params.put("commentId", commentId);
		client.post(Constant.DELETECOMMENT, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is parsed as UTF-8 JSON; bad JSON or a missing "code" is caught and
					// only logged, with no toast.
					JSONObject object = new JSONObject(new String(responseBody, "UTF-8"));
					if (object.getInt("code") == 201) {
						if (listener != null) {
							listener.onItemDelete();
						}
					} else {
						// Shows the server's "msg" when present, otherwise a generic failure text.
						Toast.makeText(context, object.optString("msg", "删除失败"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}
}
