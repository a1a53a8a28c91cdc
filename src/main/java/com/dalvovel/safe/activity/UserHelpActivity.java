/*
 * Help screen: hands the help title and text string resources to the shared text page base.
 */
package com.dalvovel.safe.activity;

import com.dalvovel.safe.R;

/**
 * 使用帮助
 */
public class UserHelpActivity extends TextPageActivity {
	public UserHelpActivity() {
		super(R.string.user_help_title, R.string.user_help_text);
	}
}
