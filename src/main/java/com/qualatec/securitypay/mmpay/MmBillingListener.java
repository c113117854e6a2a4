/*
 * Drives an SMS purchase in two steps. When initialization finishes, it places the order for the
 * MmPayOrder payCode and passes itself as the listener, so the same object later receives the
 * billing result. onBillingFinish maps that result code onto this library's return codes and sends
 * it through PayNotifier to the handler given at construction. The order is held by reference and
 * its payCode is read only when initialization completes.
 */
package com.qualatec.securitypay.mmpay;

import android.app.Activity;
import android.os.Handler;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.PaySettings;
import com.qualatec.securitypay.ReturnCode;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public final class MmBillingListener implements OnSMSPurchaseListener {
  private final Handler handler;
  private MmPayOrder order;
  private final Activity activity;

  public MmBillingListener(MmPayOrder order, Handler handler, Activity activity) {
    this.order = order;
    this.handler = handler;
    this.activity = activity;
  }

  @Override
  public final void onBillingFinish(int retVal, HashMap list) {
    int retCode;
    String retMsg;

    // Codes 1001 and 1214 both count as success, and 1201 counts as cancel, each with a null
    // message. The listed error codes get specific return codes, and every other code falls to
    // generic failure. Every branch other than success and cancel takes its message from
    // SMSPurchase.getReason for the same code.
    switch (retVal) {
      case 1001:
      case 1214:
        retCode = ReturnCode.PAY_MSG_SUCCESS;
        retMsg = null;
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
        break;
      case 1201:
        retCode = ReturnCode.PAY_MSG_CANCEL;
        retMsg = null;
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
        break;
      case 1209:
        retCode = ReturnCode.PAY_MSG_BILL_PAYCODE_ERR;
        retMsg = SMSPurchase.getReason(retVal);
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
        break;
      case 1205:
        retCode = ReturnCode.PAY_MSG_BILL_INVALID_SIGN;
        retMsg = SMSPurchase.getReason(retVal);
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
        break;
      case 1210:
        retCode = ReturnCode.PAY_MSG_BILL_PAYCODE_NULL;
        retMsg = SMSPurchase.getReason(retVal);
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
        break;
      case 1202:
        retCode = ReturnCode.PAY_MSG_BILL_NOORDER;
        retMsg = SMSPurchase.getReason(retVal);
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
        break;
      case 1213:
        retCode = ReturnCode.PAY_MSG_BILL_SMS_ERR;
        retMsg = SMSPurchase.getReason(retVal);
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
        break;
      default:
        retCode = ReturnCode.PAY_MSG_FAILURE;
        retMsg = SMSPurchase.getReason(retVal);
        PayNotifier.sendMessage(this.handler, retCode, retMsg);
    }
  }

  @Override
  public final void onInitFinish(int retVal) {
    // retVal from initialization is not examined, so the order is attempted whatever it reports.
    // The PaySettings flag is set only when smsOrder returns without throwing.
    try {
      SMSPurchase smsOrder = SMSPurchase.getInstance();
      smsOrder.smsOrder(this.activity, this.order.payCode,
              this);
      PaySettings.getInstance().mmInitialized = true;
    } catch (Exception e) {
      String msg = e.getMessage();
      PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_FAILURE,
              msg);
    }
  }
}
