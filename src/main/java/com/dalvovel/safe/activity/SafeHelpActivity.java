package com.dalvovel.safe.activity;

import com.dalvovel.safe.R;

/**
 * 安全帮助:安全小贴士
 */
public class SafeHelpActivity extends TextPageActivity {
	public SafeHelpActivity() {
		// Title and body come from these two string resources, passed to TextPageActivity.
		super(R.string.safe_help_title, R.string.safe_help_text);
	}
}
