// Stand-in for the iFlytek speech SDK's error codes (only those used).
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** 未调用 SpeechUtility.createUtility 时引擎不可用 */
	public static final int ERROR_ENGINE_INIT_FAIL = 21003;
}
