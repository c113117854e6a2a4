/*
 * Does no work on its own thread beyond posting offerInstall to the main looper, because
 * offerInstall shows dialogs, which belong on the UI thread.
 */
package com.qualatec.securitypay.alipay;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台检查安装包后回到主线程提示安装
 */
final class MspDownloadTask implements Runnable {
	private final ApkInstaller installer;
	private final String apkPath;

	MspDownloadTask(ApkInstaller installer, String apkPath) {
		this.installer = installer;
		this.apkPath = apkPath;
	}

	@Override
	public void run() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				installer.offerInstall(apkPath);
			}
		});
	}
}
