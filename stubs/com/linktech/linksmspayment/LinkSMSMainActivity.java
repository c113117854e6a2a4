/*
 * Stand-in for the Unicom broadband pay SDK's pay screen, which can't be had here.
 * Not the real SDK: it charges nothing and returns result 1 (unpaid) with an error text,
 * unless a test sets paid, then result 0.
 */
package com.linktech.linksmspayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LinkSMSMainActivity extends Activity {
	/** Set only by a test's own call. */
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("result", paid ? 0 : 1);
		if (!paid) {
			data.putExtra("errorstr", "支付失败：" + getIntent().getStringExtra("goodname"));
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
