// Stand-in for the Easemob IM SDK's group manager: public groups held in memory for the JVM.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups exist only in memory here, while the Easemob SDK creates and stores them on its server.
 */
public class EMGroupManager {
	public static final int ERROR_GROUP_FULL = 602;
	public static final int ERROR_NEED_APPROVAL = 603;
	public static final int ERROR_NOT_OWNER = 604;
	public static final int ERROR_BAD_NAME = 605;

	private static final int DEFAULT_MAX_USERS = 200;

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	/** 群 id -> 群，按建群先后 */
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	/**
	 * Group ids come from this local counter, not from a server.
	 */
	private long nextId = 1460000000001L;

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** 按 id 取群，没有则为 null */
	public EMGroup getGroup(String groupId) {
		synchronized (EMChatManager.LOCK) {
			return groupId == null ? null : groups.get(groupId);
		}
	}

	/** 当前用户所在（建的或加入的）群 */
	public List<EMGroup> getAllGroups() {
		synchronized (EMChatManager.LOCK) {
			List<EMGroup> list = new ArrayList<EMGroup>();
			String user = EMChatManager.getInstance().getCurrentUser();
			if (user != null) {
				for (EMGroup group : groups.values()) {
					if (group.has(user)) {
						list.add(group);
					}
				}
			}
			return list;
		}
	}

	/** 取当前用户所在的群，结果稍后在主线程回调 */
	public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
		// The local list is returned instead of being fetched from a server.
		final boolean login = EMChatManager.getInstance().getCurrentUser() != null;
		final List<EMGroup> list = getAllGroups();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (login) {
					callback.onSuccess(list);
				} else {
					callback.onError(EMChatManager.ERROR_NOT_LOGIN, "未登录");
				}
			}
		});
	}

	public EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired) throws EaseMobException {
		return createPublicGroup(groupName, desc, members, needApprovalRequired, DEFAULT_MAX_USERS);
	}

	/** 建公开群，当前用户为群主；members 为初始成员 */
	public EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired, int maxUsers) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String owner = currentUser();
			if (groupName == null || groupName.trim().length() == 0) {
				throw new EaseMobException(ERROR_BAD_NAME, "群名称为空");
			}
			EMGroup group = new EMGroup(String.valueOf(nextId++), groupName, desc, owner, true,
					needApprovalRequired, maxUsers);
			addMembers(group, members);
			groups.put(group.getGroupId(), group);
			return group;
		}
	}

	/** 加入公开群；群不存在、需审批或已满时抛出异常 */
	public void joinGroup(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String user = currentUser();
			EMGroup group = group(groupId);
			if (group.has(user)) {
				return;
			}
			if (group.needApproval) {
				throw new EaseMobException(ERROR_NEED_APPROVAL, "该群需要群主审批");
			}
			addMembers(group, new String[] { user });
		}
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			currentUser();
			addMembers(group(groupId), newmembers);
		}
	}

	/** 成员退群；群主须用 exitAndDeleteGroup */
	public void exitFromGroup(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String user = currentUser();
			EMGroup group = group(groupId);
			if (group.getOwner().equals(user)) {
				throw new EaseMobException(ERROR_NOT_OWNER, "群主不能退群，只能解散");
			}
			if (!group.members.remove(user)) {
				throw new EaseMobException(EMChatManager.ERROR_NOT_MEMBER, "不是群成员");
			}
		}
	}

	/** 群主解散群，连同群会话 */
	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String user = currentUser();
			EMGroup group = group(groupId);
			if (!group.getOwner().equals(user)) {
				throw new EaseMobException(ERROR_NOT_OWNER, "只有群主能解散群");
			}
			groups.remove(groupId);
			EMChatManager.getInstance().removeConversation(groupId);
		}
	}

	private String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException(EMChatManager.ERROR_NOT_LOGIN, "未登录");
		}
		return user;
	}

	private EMGroup group(String groupId) throws EaseMobException {
		EMGroup group = getGroup(groupId);
		if (group == null) {
			throw new EaseMobException(EMChatManager.ERROR_GROUP_NOT_FOUND, "群组不存在: " + groupId);
		}
		return group;
	}

	/** 加入新成员（跳过空名、重复和群主），超出人数上限时抛出异常且不加入任何人 */
	private void addMembers(EMGroup group, String[] users) throws EaseMobException {
		List<String> add = new ArrayList<String>();
		if (users != null) {
			for (String user : users) {
				if (user != null && user.length() != 0 && !group.has(user) && !add.contains(user)) {
					add.add(user);
				}
			}
		}
		if (group.size() + add.size() > group.maxUsers) {
			throw new EaseMobException(ERROR_GROUP_FULL, "群成员已满");
		}
		group.members.addAll(add);
	}
}
