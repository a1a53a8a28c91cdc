/*
 * Shows a fixed text page by passing its title and body string resources to TextPageActivity.
 */
package com.dalvovel.safe.activity;

import com.dalvovel.safe.R;

/**
 * 安盾安全中心
 */
public class AndunActivity extends TextPageActivity {
	public AndunActivity() {
		super(R.string.andun_title, R.string.andun_text);
	}
}
