/*
 * Handles the pay button on the phone-number screen. The trimmed input must be at least eleven
 * characters; a valid number is returned to the caller as an OK result and the screen closes. When
 * the screen runs with no UI of its own, the listener also rebuilds a processor from the stored
 * order string and sets the operator from the number. For pay type 2000 it then starts a phone
 * payment itself.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.PayProcessor;
import com.qualatec.securitypay.PaySettings;

/**<br>类描述: 按钮事件监听器
 */
final class OperatorClickListener implements View.OnClickListener
{
	/**关联activity*/
    private SelectOperatorActivity activity;
    
    /**
     * @param a 关联activity
     */
    OperatorClickListener(final SelectOperatorActivity a)
    {
        activity = a;
    }
    
    @Override
    public final void onClick(final View v)
    {
        // 点击了支付按钮
        if (activity.payButton == v) {
            String phoneNumber = activity.phoneInput.getText().toString()
                    .trim();
            // Only shorter input is rejected. For example, "  1380013800 " trims to ten characters
            // and keeps focus on the field, while twelve or more characters pass.
            if (phoneNumber.length() < 11) {
                activity.phoneInput.requestFocus();
            } else {
                Intent intent = new Intent();
                intent.putExtra("phoneNumber", phoneNumber);
                // SelectPayMethodActivity reads this phoneNumber extra under request code 1 and
                // starts the phone payment itself.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                
                // 无界面模式下重新创建订单并继续支付
                if (activity.noUi) {
                    // 根据上次订单信息初始化新订单
                    activity.processor = new PayProcessor(activity.order,
                            PaySettings.getInstance().currentActivity, true);
                    
                    if (activity.processor.isValid()) {
                        // 手动设置手机号码
                        activity.processor.resolveOperator(phoneNumber);
                        
                        // Pay type 0 (the default extra) or any value other than 2000 leaves the
                        // rebuilt processor unused.
                        if (activity.payType != 0) {
                            switch (activity.payType) {
                            case 2000:
                                activity.processor
                                        .pay(PayMethod.PHONEPAY);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
