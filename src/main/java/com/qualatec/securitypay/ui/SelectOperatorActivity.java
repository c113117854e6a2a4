/*
 * Screen where the user enters a phone number for a phone payment. It reads the orientation, no-UI
 * flag, order string and pay type from the launching intent and wires the pay button to
 * OperatorClickListener. On the back key or cancel button it builds a fresh processor from the
 * order to report a cancel. Its package-private fields are read and written by
 * OperatorClickListener.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.PayProcessor;
import com.qualatec.securitypay.PaySettings;
import com.qualatec.securitypay.ReturnCode;

/**
 * 电话运营商选择界面
 */
public class SelectOperatorActivity extends Activity
{
    // 输入手机号码界面控件
    EditText phoneInput;
    // 支付按钮控件
    Button payButton;
    // 是否避免UI
    boolean noUi;
    // 待处理订单
    String order;
    /**
     * Pay type from the "type" extra. SelectPayMethodActivity sets only isVertical and order, so
     * when launched from there this is 0 and noUi is false.
     */
    int payType;
    PayProcessor processor;

    // 按钮点击监听
    private View.OnClickListener clickListener = new OperatorClickListener(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        boolean isVertical = intent.getBooleanExtra("isVertical", true);
        noUi = intent.getBooleanExtra("isNoUi", false);
        order = intent.getStringExtra("order");
        payType = intent.getIntExtra("type", 0);

        if (!isVertical) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(PayNotifier.getLayoutId(this,
                    "tw_selectoperator_hor"));
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(PayNotifier.getLayoutId(this,
                    "tw_selectoperator_ver"));
        }

        payButton = (Button) findViewById(PayNotifier
                .getViewId(this, "btnPay"));
        payButton.setOnClickListener(clickListener);

        phoneInput = (EditText) findViewById(PayNotifier.getViewId(this,
                "txtPhoneNumber"));
    }

    /** 取消支付 */
    private void cancelPayment() {
        // The field is otherwise assigned only by the pay button in no-UI mode, so cancelling
        // builds its own processor from the order string. Nothing is sent when that processor is
        // not valid.
        processor = new PayProcessor(order,
                PaySettings.getInstance().currentActivity, true);
        if (processor.isValid()) {
            PayNotifier.sendMessage(processor.handler, ReturnCode.PAY_MSG_CANCEL,
                    PayNotifier.getString(this, "tw_paying_canceled"));
        }
    }

    /**
     * 截获物理按键事件处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // The back key is consumed here by returning true, so the platform's default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelPayment();
            finish();
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }

    /**
     * 取消按钮处理
     * 
     * @param v
     */
    public void onBack(View v) {
        // Its public method taking one View is the shape Android requires for an onClick handler
        // named in a layout.
        cancelPayment();
        finish();
    }
}
