/*
 * Offers installation of an APK file. copyAsset writes a bundled asset to a file path in 4 KB
 * chunks and reports success as a boolean. offerInstall, which MspDownloadTask runs on the main
 * thread, first closes any stored progress dialog. It then asks the user before opening the system
 * package installer on that file.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.qualatec.common.PayNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 支付宝安全支付服务安装：从 assets 复制安装包并提示用户安装
 */
final class ApkInstaller {
	final Context context;
	ProgressDialog progressDialog;

	ApkInstaller(Activity activity) {
		this.context = activity;
	}

	static boolean copyAsset(Context context, String assetName, String path) {
		try {
			InputStream in = context.getAssets().open(assetName);
			FileOutputStream out = new FileOutputStream(path);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}

	/**
	 * 关闭进度框；安装包存在时询问是否安装
	 */
	void offerInstall(final String apkPath) {
		// Dismissed before the existence check, so the progress dialog closes even when there is
		// nothing to install.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		final File apk = new File(apkPath);
		// With no file, no dialog appears and the user gets no message.
		if (!apk.exists()) {
			return;
		}
		// The dialog texts come from string resources looked up by name, and a missing resource
		// gives null text.
		new AlertDialog.Builder(context)
				.setTitle(PayNotifier.getString(context, "confirm_install_hint"))
				.setMessage(PayNotifier.getString(context, "confirm_install"))
				.setPositiveButton(PayNotifier.getString(context, "Ensure"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Made readable by all apps so the package installer, which runs as a
						// different app, can open the file.
						apk.setReadable(true, false);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// context is the Activity passed to the constructor, so startActivity
						// works here without FLAG_ACTIVITY_NEW_TASK.
						context.startActivity(intent);
					}
				})
				.setNegativeButton(PayNotifier.getString(context, "Cancel"), null)
				.show();
	}
}
