/*
 * Passes the terms-of-service title and text resources to TextPageActivity.
 */
package com.dalvovel.safe.activity;

import com.dalvovel.safe.R;

/**
 * 服务条款
 */
public class LawItemActivity extends TextPageActivity {
	public LawItemActivity() {
		super(R.string.law_item_title, R.string.law_item_text);
	}
}
