// Stand-in for the Easemob IM SDK's group: id, name, description, owner and members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String description;
	private final String owner;
	private final boolean isPublic;
	final boolean needApproval;
	final int maxUsers;
	/** 群成员，不含群主 */
	final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String description, String owner, boolean isPublic,
			boolean needApproval, int maxUsers) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
		this.isPublic = isPublic;
		this.needApproval = needApproval;
		this.maxUsers = maxUsers;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	/** 群成员（不含群主）的副本 */
	public List<String> getMembers() {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<String>(members);
		}
	}

	public boolean isPublic() {
		return isPublic;
	}

	/** 群主或成员 */
	boolean has(String user) {
		return owner.equals(user) || members.contains(user);
	}

	/** 群主算一人 */
	int size() {
		return members.size() + 1;
	}
}
