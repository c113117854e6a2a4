/*
 * Stand-in for China Telecom's SMS pay SDK (EgamePay), which can't be had here.
 * Not the real SDK: it sends no SMS and answers every pay as failed (-207, the billing SMS was
 * not sent) unless a test sets paid.
 */
package cn.egame.terminal.smspay;

import android.app.Activity;

public final class EgamePay {
	/** Set only by a test's own call. */
	public static boolean paid = false;

	public static void pay(Activity activity, String alias, EgamePayListener listener) {
		pay(activity, alias, 0, listener);
	}

	public static void pay(Activity activity, String alias, int cpId, EgamePayListener listener) {
		if (paid) {
			listener.paySuccess(alias);
		} else {
			listener.payFailed(alias, -207);
		}
	}
}
