// Stand-in for the Easemob IM SDK's result callback (delivered on the main looper).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
