/*
 * Wraps one iFlytek speech synthesizer shared across the app, and speaks text only while speaking
 * is switched on. getinstance creates the single instance. init builds the synthesizer on first
 * use and sets the cloud engine, voice, speed, volume and pitch. startSpeaking and stopSpeaking
 * flip the on flag, and playText checks that flag before handing text to the engine. Init and
 * playback errors come back through the listeners and are only logged.
 */
package com.dalvovel.safe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 导航语音播报，讯飞语音合成的单例封装
 * startSpeaking() 打开播报，stopSpeaking() 关闭并停止当前播报，playText() 播报一段文字
 */
public class TTSController implements SynthesizerListener {

	private static TTSController ttsManager;

	private Context mContext;
	// 讯飞语音合成对象
	private SpeechSynthesizer mSpeechSynthesizer;
	// 是否允许播报
	private boolean isSpeakOpen = false;

	private TTSController(Context context) {
		// Keeps the application context so the singleton does not hold on to the activity that
		// first created it.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads can't each build an instance; the context passed on any later
	 * call is ignored.
	 */
	public static synchronized TTSController getinstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	/**
	 * 初始化合成对象并设置参数
	 */
	public void init() {
		// When a synthesizer already exists, a second init only applies the parameters again.
		if (mSpeechSynthesizer == null) {
			mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
		}
		// 云端合成，发音人小燕，语速、音量、音调
		mSpeechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		mSpeechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		mSpeechSynthesizer.setParameter(SpeechConstant.SPEED, "50");
		mSpeechSynthesizer.setParameter(SpeechConstant.VOLUME, "80");
		mSpeechSynthesizer.setParameter(SpeechConstant.PITCH, "50");
	}

	/**
	 * 打开播报
	 */
	public void startSpeaking() {
		isSpeakOpen = true;
	}

	/**
	 * 关闭播报，停止正在播的语音
	 */
	public void stopSpeaking() {
		isSpeakOpen = false;
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
		}
	}

	/**
	 * 播报一段文字，未打开播报时不播
	 */
	public void playText(String text) {
		if (!isSpeakOpen || TextUtils.isEmpty(text)) {
			return;
		}
		// Builds the synthesizer lazily, so playText works even if init was never called.
		if (mSpeechSynthesizer == null) {
			init();
		}
		int code = mSpeechSynthesizer.startSpeaking(text, this);
		// Any code other than SUCCESS means the request was not accepted; the code is logged and
		// the text is dropped.
		if (code != ErrorCode.SUCCESS) {
			Log.e("TTSController", "语音合成失败,错误码: " + code);
		}
	}

	/**
	 * 合成引擎初始化监听
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				Log.e("TTSController", "语音引擎初始化失败,错误码: " + code);
			}
		}
	};

	@Override
	public void onSpeakBegin() {
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onCompleted(SpeechError error) {
		if (error != null) {
			Log.e("TTSController", "播报出错: " + error.getErrorDescription());
		}
	}
}
