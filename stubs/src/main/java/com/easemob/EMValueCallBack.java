// Stand-in for the Easemob IM SDK's value callback (delivered on the main looper).
package com.easemob;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int code, String message);
}
