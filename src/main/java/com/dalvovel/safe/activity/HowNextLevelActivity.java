/*
 * Passes the next-level title and body string resources to TextPageActivity's constructor.
 */
package com.dalvovel.safe.activity;

import com.dalvovel.safe.R;

/**
 * 如何升级:各等级所需积分
 */
public class HowNextLevelActivity extends TextPageActivity {
	public HowNextLevelActivity() {
		super(R.string.next_level_title, R.string.next_level_text);
	}
}
