// Stand-in for the Easemob IM SDK's entry point: init records the application context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	private Context appContext;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context context) {
		// Only stores the context; Easemob's init also starts the SDK.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
