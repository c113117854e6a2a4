/*
 * Portrait-only relay screen for an SMS payment SDK. It copies eight string parameters from its
 * launching intent into a new bundle under the same keys and starts LinkSMSMainActivity for a
 * result. When that activity returns, it posts success or cancel with a message to the static
 * resultHandler before finishing. Results reach a caller only if resultHandler is set before the
 * SDK returns.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.linktech.linksmspayment.LinkSMSMainActivity;
import com.linktech.linksmspayment.utiltools.ResourceTool;
import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.ReturnCode;

/***
 * 联动优势宽带支付入口界面
 *
 */
public class UnicomBroadbandActivity extends Activity
{
    /**
     * Shared by every instance and read only in onActivityResult; while it is null, the returned
     * result is dropped and the activity is not finished.
     */
    public static Handler resultHandler = null; // 支付回调
    private String softCode = null, // 商品代码
            goodName = null, // 商品名称
            company = null, // 平台名称
            costMoney = null, // 商品价格
            goodSubId = null, // 商品子编号
            gameName = null, // 游戏名称
            softKey = null, // 计费密钥
            servicePhone = null; // 客服电话
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Portrait is requested again after each configuration change, keeping the orientation
        // fixed at portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // 获取支付参数
        Bundle bundle = this.getIntent().getExtras();
        // Missing extras come back as null and are forwarded as null under the same keys.
        softCode = bundle.getString("softcode");
        goodName = bundle.getString("goodname");
        company = bundle.getString("company");
        costMoney = bundle.getString("costmoney");
        goodSubId = bundle.getString("goodsubid");
        gameName = bundle.getString("gamename");
        softKey = bundle.getString("softkey");
        servicePhone = bundle.getString("servicephone");
        
        Intent intent = new Intent(this, LinkSMSMainActivity.class);
        Bundle backBundle = new Bundle();
        backBundle.putCharSequence("softcode", softCode);
        backBundle.putCharSequence("goodname", goodName);
        backBundle.putCharSequence("goodsubid", goodSubId);
        backBundle.putCharSequence("company", company);
        backBundle.putCharSequence("costmoney", costMoney);
        backBundle.putCharSequence("gamename", gameName);
        backBundle.putCharSequence("softkey", softKey);
        backBundle
                .putCharSequence("servicephone", servicePhone);
        intent.putExtras(backBundle);
        // The result arrives in onActivityResult under this same request code.
        startActivityForResult(intent, ResourceTool.SDK_DATA_REQ);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any value except 0 counts as a failure, and a missing "result" extra also defaults to 1
        // and is reported as a cancel.
        int result = 1;
        String errorStr = "";
        
        // 联动优势的支付
        if (requestCode == ResourceTool.SDK_DATA_REQ && resultHandler != null) {
            // 获取支付结果
            // Backing out of the pay screen gives no data: reported as a cancel.
            result = (data == null) ? 1 : data.getIntExtra("result", 1);
            // Zero is the only success value: the tw_paying_success string is sent with
            // PAY_MSG_SUCCESS to resultHandler.
            if (result == 0) {
                errorStr = PayNotifier
                        .getString(this, "tw_paying_success");
                PayNotifier.sendMessage(UnicomBroadbandActivity.resultHandler,
                        ReturnCode.PAY_MSG_SUCCESS, errorStr);
                finish();
            } else {
                // On failure the SDK's errorstr extra becomes the message, which is null if the
                // SDK did not set it.
                errorStr = (data == null) ? PayNotifier.getString(this, "tw_paying_canceled")
                        : data.getStringExtra("errorstr");
                PayNotifier.sendMessage(UnicomBroadbandActivity.resultHandler,
                        ReturnCode.PAY_MSG_CANCEL, errorStr);
                finish();
            }
        }
    }
}
