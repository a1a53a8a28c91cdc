// Stand-in for the Easemob IM SDK's chat manager: sign-in and group text messages, held in memory for the JVM.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts, groups and messages live only in this JVM's memory, with no Easemob server behind
 * them, so they are lost when the process ends.
 */
public class EMChatManager {
	/** 账号、群组、会话共用的锁 */
	static final Object LOCK = new Object();

	public static final int ERROR_INVALID_USER = 101;
	public static final int ERROR_WRONG_PASSWORD = 202;
	public static final int ERROR_NOT_LOGIN = 2;
	public static final int ERROR_BAD_MESSAGE = 3;
	public static final int ERROR_GROUP_NOT_FOUND = 600;
	public static final int ERROR_NOT_MEMBER = 601;

	private static final EMChatManager INSTANCE = new EMChatManager();

	/** IM 服务器上的账号：用户名 -> 密码（第一次登录时注册） */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** 每个群一个会话：群 id -> 会话 */
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 登录。第一次用某个用户名登录时以该密码开户；之后必须用同一密码。
	 */
	public void login(String username, String password, final EMCallBack callback) {
		final int code;
		final String msg;
		synchronized (LOCK) {
			if (username == null || username.length() == 0 || password == null || password.length() == 0) {
				code = ERROR_INVALID_USER;
				msg = "用户名或密码为空";
			} else if (accounts.containsKey(username) && !accounts.get(username).equals(password)) {
				code = ERROR_WRONG_PASSWORD;
				msg = "用户名或密码错误";
			} else {
				accounts.put(username, password);
				currentUser = username;
				code = 0;
				msg = null;
			}
		}
		post(callback, code, msg);
	}

	public void logout() {
		synchronized (LOCK) {
			currentUser = null;
		}
	}

	public void logout(EMCallBack callback) {
		logout();
		post(callback, 0, null);
	}

	/** 当前登录的用户名，未登录为 null */
	public String getCurrentUser() {
		synchronized (LOCK) {
			return currentUser;
		}
	}

	/** 发送群文本消息；消息立即记入群会话，结果稍后回调 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		int code = 0;
		String msg = null;
		synchronized (LOCK) {
			EMGroup group = message == null ? null : EMGroupManager.getInstance().getGroup(message.getTo());
			if (currentUser == null) {
				code = ERROR_NOT_LOGIN;
				msg = "未登录";
			} else if (message == null || message.getChatType() != EMMessage.ChatType.GroupChat
					|| !(message.getBody() instanceof TextMessageBody)) {
				code = ERROR_BAD_MESSAGE;
				msg = "只支持群文本消息";
			} else if (group == null) {
				code = ERROR_GROUP_NOT_FOUND;
				msg = "群组不存在";
			} else if (!group.has(currentUser)) {
				code = ERROR_NOT_MEMBER;
				msg = "不是群成员";
			} else {
				message.from = currentUser;
				message.msgTime = System.currentTimeMillis();
				getConversation(message.getTo()).add(message);
			}
		}
		post(callback, code, msg);
	}

	/** 群 id 对应的会话（没有则新建一个空会话） */
	public EMConversation getConversation(String groupId) {
		synchronized (LOCK) {
			EMConversation conversation = conversations.get(groupId);
			if (conversation == null) {
				conversation = new EMConversation();
				conversations.put(groupId, conversation);
			}
			return conversation;
		}
	}

	void removeConversation(String groupId) {
		conversations.remove(groupId);
	}

	/** 回调投递到主线程，code 为 0 表示成功 */
	static void post(final EMCallBack callback, final int code, final String msg) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					callback.onSuccess();
				} else {
					callback.onError(code, msg);
				}
			}
		});
	}
}
