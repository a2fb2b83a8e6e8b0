package com.tencent.webnet;

import android.app.Activity;

/**
 * Stand-in for Tencent's SMS billing SDK (com.tencent.webnet), which only runs on an Android
 * phone. It answers unpaid: PreSMSBillingPoint reports that billing is not available, so the pay
 * screen shows its "not supported" page and the purchase fails. Only a test's own call to
 * setPaying(true) makes it charge; SMSBillingPoint then reports success through the registered
 * WebNetEvent, a moment later and on its own thread, as the SDK does once its SMS is sent.
 * StartWeb, UpdateScore and UpdateAchievement print what they were asked.
 */
public class WebNetInterface {
	private static boolean paying;
	private static WebNetEvent event;

	/** Stand-in only: a test's own call switches it to paying (or back); nothing in the game calls it. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public static void Init(Activity act, WebNetEvent ev) {
		event = ev;
	}

	public static PreSMSReturn PreSMSBillingPoint(int index) {
		PreSMSReturn r = new PreSMSReturn();
		r.m_bSuccess = paying;
		if (paying) {
			r.m_contents = "计费点" + index + "：将发送一条短信完成付费。";
		} else {
			r.m_contents = "计费不可用：这里没有短信计费服务。";
		}
		return r;
	}

	public static void SMSBillingPoint(int index, final String tag) {
		System.out.println("WebNetInterface.SMSBillingPoint " + index + " " + tag + (paying ? "" : " (not charged)"));
		final WebNetEvent ev = event;
		if (!paying || ev == null) {
			return;
		}
		// The SDK answers after the SMS is sent, never inside this call: the caller sets its
		// wait state right after calling.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				ev.SendSMSCB(1040, tag);
			}
		}.start();
	}

	public static void StartWeb(Activity act, int which) {
		System.out.println("WebNetInterface.StartWeb " + which);
	}

	public static void UpdateScore(int boardId, int score) {
		System.out.println("WebNetInterface.UpdateScore " + boardId + " " + score);
	}

	public static void UpdateAchievement(int id) {
		System.out.println("WebNetInterface.UpdateAchievement " + id);
	}
}
