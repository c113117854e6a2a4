/*
 * Payment-method selection screen. It builds a PayProcessor from the order string in its intent.
 * Only when that processor is valid does it show the goods name and price and fill the grid with
 * the processor's payment methods, handing taps to PayMethodClickListener. A phone payment that
 * needs an operator comes back through request code 1 with a number, which is resolved and paid
 * here. Leaving by the back key or cancel button reports a cancel through SecurityPay.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.PayProcessor;
import com.qualatec.securitypay.ReturnCode;
import com.qualatec.securitypay.SecurityPay;
import com.qualatec.securitypay.bean.PayInfo;
import com.qualatec.securitypay.bean.PayChannel;

/***
 * 支付方式选择界面
 *
 */
public class SelectPayMethodActivity extends Activity
{
    // 待支付订单
    PayProcessor processor;
    // 支付方式列表布局管理器
    PayGridView payMethodGrid;
    // 是否为竖屏
    boolean isVertical;
    // 电话号码
    private String phoneNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        isVertical = intent.getBooleanExtra("isVertical", true);
        // The screen follows the orientation of the activity beneath it, while isVertical still
        // picks which of the two layouts is loaded.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        if (!isVertical) {
            setContentView(PayNotifier.getLayoutId(this,
                    "tw_selectpaymethod_hor"));
        } else {
            setContentView(PayNotifier.getLayoutId(this,
                    "tw_selectpaymethod_ver"));
        }
        String order = intent.getStringExtra("order");
        processor = new PayProcessor(order, SelectPayMethodActivity.this, false);
        // When the processor is not valid, no views are filled and payMethodGrid stays null with
        // no adapter or listener set.
        if (processor.isValid()) {
            TextView tvGoods = (TextView) findViewById(PayNotifier.getViewId(
                    this, "tvGoods"));
            String goodsName;
            if (processor.payItem == null) {
                goodsName = null;
            } else {
                goodsName = processor.payItem.desc;
            }
            // A missing description leaves the label as the goods-name prefix alone instead of
            // appending the text "null".
            if (goodsName == null)
                goodsName = "";
            tvGoods.setText(PayNotifier.getString(this,
                    "tw_label_goodsname")
                    + goodsName);

            TextView tvMoney = (TextView) findViewById(PayNotifier.getViewId(
                    this, "tvMoney"));
            // 从首个支付通道的计费点中取出价格
            String money;
            if (processor.payCode != null && !processor.payCode.isEmpty()) {
                // The price always comes from the first configured channel, looked up by goodsCode;
                // this throws if channels is empty, and an unknown key leaves the price blank.
                PayInfo point = (PayInfo) ((PayChannel) PayProcessor.payOrder.channels
                        .get(0)).goodsInfo.get(processor.goodsCode);
                if (point != null) {
                    money = point.price;
                } else {
                    money = null;
                }
            } else {
                money = null;
            }
            if (money == null)
                money = "";
            // The label resource serves as the format pattern with the price as its one argument;
            // an unknown price is passed as an empty string.
            tvMoney.setText(String.format(
                    PayNotifier.getString(this, "tw_label_money"),
                    money));

            // 初始化支付方式
            payMethodGrid = (PayGridView) findViewById(PayNotifier.getViewId(
                    this, "lvPayMethods"));
            PayMethodAdapter arrayAdapter = new PayMethodAdapter(this,
                    PayNotifier.getLayoutId(this, "tw_paymethod_item"),
                    (PayMethod[]) processor.payMethodMap.keySet()
                            .toArray(new PayMethod[0]));

            payMethodGrid.setAdapter(arrayAdapter);
            payMethodGrid
                    .setOnItemClickListener(new PayMethodClickListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // 选择运营商界面返回
        case 1:
            // 用户选择运营商资费并输入电话号码后，触发手机支付继续处理
            if (Activity.RESULT_OK == resultCode) {
                phoneNumber = data.getStringExtra("phoneNumber");
                // Only RESULT_OK continues the payment; a cancel on the operator screen is
                // reported by that screen itself through its own processor.
                processor.resolveOperator(phoneNumber);
                processor.pay(PayMethod.PHONEPAY);
            }
            break;
        default:
            break;
        }
    }

    /*
     * 物理返回键处理
     */
    @Override
    public void onBackPressed()
    {
        // The default back handling finishes the activity before the cancel is reported, the
        // reverse of the order in onBack below.
        super.onBackPressed();
        SecurityPay.notifyCallback(ReturnCode.PAY_MSG_CANCEL, null);
    }

    /**
     * 取消按钮处理
     * 
     * @param v
     */
    public void onBack(View v) {
        SecurityPay.notifyCallback(ReturnCode.PAY_MSG_CANCEL, null);
        finish();
    }
}
