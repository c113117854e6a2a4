/*
 * Stand-in for China Mobile's game billing SDK (GameInterface), which can't be had here.
 * Not the real SDK: it bills nothing and answers every billing as failed (unpaid) unless a
 * test sets paid. A paid non-repeatable billing index is remembered as activated.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

public final class GameInterface {
	/** Set only by a test's own call. */
	public static boolean paid = false;
	private static final Set<String> activated = new HashSet<String>();

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface IPayCallback {
		/** 1 paid, 2 failed, 3 cancelled. */
		void onResult(int resultCode, String billingIndex, Object extendInfo);
	}

	public static void initializeApp(Activity activity) {
	}

	public static void initializeApp(Activity activity, String gameName, String provider, String serviceTel) {
	}

	public static boolean getActivateFlag(String billingIndex) {
		return activated.contains(billingIndex);
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		if (paid && !isRepeated) {
			activated.add(billingIndex);
		}
		callback.onResult(paid ? 1 : 2, billingIndex, null);
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	/** The stand-in has no game hall to show. */
	public static void viewMoreGames(Context context) {
	}

	public static void exit(Context context) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** Asks the player; confirm and cancel each reach the callback. */
	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("退出游戏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}
}
