// Stand-in for the Easemob IM SDK's contact base class (the app's User extends it).
package com.easemob.chat;

public class EMContact {
	protected String username;

	public String getUsername() {
		return username;
	}
}
