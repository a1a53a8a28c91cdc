// Stand-in for the iFlytek speech synthesizer: "speaks" by recording the text and reporting completion later.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
	/** 本 JVM 中已播报的全部文本，按先后 */
	private static final List<String> SPOKEN = new ArrayList<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	/** 正在播报的那一次（stopSpeaking 或新的播报使旧的作废） */
	private Runnable current;

	private SpeechSynthesizer() {
	}

	/** 创建合成对象；引擎就绪与否稍后经 listener 告知 */
	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(code);
				}
			});
		}
		return new SpeechSynthesizer();
	}

	public static List<String> spoken() {
		synchronized (SPOKEN) {
			return new ArrayList<String>(SPOKEN);
		}
	}

	public synchronized boolean setParameter(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	/** 播报文本：记下文本，开始、进度、完成稍后在主线程回调；打断上一次播报 */
	public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
		if (current != null) {
			handler.removeCallbacks(current);
			current = null;
		}
		final int code;
		if (SpeechUtility.getUtility() == null) {
			code = ErrorCode.ERROR_ENGINE_INIT_FAIL;
		} else {
			code = ErrorCode.SUCCESS;
			synchronized (SPOKEN) {
				SPOKEN.add(text);
			}
		}
		final int len = text == null ? 0 : text.length();
		current = new Runnable() {
			@Override
			public void run() {
				synchronized (SpeechSynthesizer.this) {
					if (current != this) {
						return;
					}
					current = null;
				}
				if (listener == null) {
					return;
				}
				if (code != ErrorCode.SUCCESS) {
					listener.onCompleted(new SpeechError(code, "语音引擎未初始化"));
					return;
				}
				// No audio is played and every callback fires at once at 100 percent. The iFlytek
				// synthesizer plays the synthesized speech and calls the progress callbacks
				// repeatedly as buffering and playback advance.
				listener.onSpeakBegin();
				listener.onBufferProgress(100, 0, len, null);
				listener.onSpeakProgress(100, 0, len);
				listener.onCompleted(null);
			}
		};
		handler.post(current);
		return code;
	}

	public synchronized void stopSpeaking() {
		if (current != null) {
			handler.removeCallbacks(current);
			current = null;
		}
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
