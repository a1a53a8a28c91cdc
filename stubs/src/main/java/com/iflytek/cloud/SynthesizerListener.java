// Stand-in for the iFlytek speech SDK's synthesis listener (callbacks come on the main looper).
package com.iflytek.cloud;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** error 为 null 表示播报完成 */
	void onCompleted(SpeechError error);
}
