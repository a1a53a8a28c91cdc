// Stand-in for the Alipay payment SDK's PayTask: answers unpaid unless a test's own call sets answerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean answerPaid;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** 仅供测试：之后的支付回答已付款（true）或未付款（false，默认） */
	public static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	public String pay(String orderInfo) {
		return pay(orderInfo, true);
	}

	/**
	 * 支付，返回 resultStatus={..};memo={..};result={..}。
	 * 9000 成功；4000 订单信息有误；6001 用户取消（默认）。
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (activity == null || orderInfo == null || orderInfo.trim().length() == 0) {
			return "resultStatus={4000};memo={订单信息错误};result={}";
		}
		if (!answerPaid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
