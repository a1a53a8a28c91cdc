// Stand-in for the Easemob IM SDK's conversation: the messages of one group, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation() {
	}

	/** 按发送先后排列的全部消息（副本） */
	public List<EMMessage> getAllMessages() {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	void add(EMMessage msg) {
		messages.add(msg);
	}
}
