/*
 * Launch activity that shows activity_main and gives the pay button a PayClickListener.
 * PayResultListener shows a finished payment's code, state and flag in a long toast.
 */
package com.unicom.dcLoader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.qualatec.crazymagic.cm.R;

/**
 * 启动界面：点击支付按钮通过联通计费支付，并显示支付结果
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btnPay).setOnClickListener(new PayClickListener(this));
	}

	class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String payCode, int state, String flag) {
			Toast.makeText(MainActivity.this, payCode + " " + state + " " + flag, Toast.LENGTH_LONG).show();
		}
	}
}
