/*
 * Loads the native library when the app starts, logging success; a failure prints its message and
 * is not rethrown.
 */
package com.qualatec.securitypay;

import android.app.Application;
import android.util.Log;

/**
 * Application which loads the megjb native library.
 */
public class CmgameApplication extends Application {

	@Override
	public void onCreate() {
		try {
			System.loadLibrary("megjb");
			Log.i("CmgameApplication", "load libmegjb.so succeed");
		} catch (Exception | UnsatisfiedLinkError e) {
			System.out.println(e.getMessage());
		}
	}
}
