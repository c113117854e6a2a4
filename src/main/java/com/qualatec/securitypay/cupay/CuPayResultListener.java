/*
 * Converts the Unipay result state into this library's return codes and sends it through
 * PayNotifier to the handler of the CuPayContext given at construction. That handler is read on
 * each result, not copied.
 */
package com.qualatec.securitypay.cupay;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.ReturnCode;
import com.unicom.dcLoader.Utils;

public final class CuPayResultListener implements Utils.UnipayPayResultListener {
  private CuPayContext ownerCtt;

  public CuPayResultListener(CuPayContext ownerCtt) {
    this.ownerCtt = ownerCtt;
  }

  @Override
  public final void PayResult(String payCode, int state, String flag) {
    int retCode;
    String retMsg;
    // State 2 is a failure carrying the listener's flag as the message, 3 is a cancel and 9 is a
    // success. Any other state is ignored and nothing is sent.
    switch (state) {
     case 2:
       retCode = ReturnCode.PAY_MSG_FAILURE;
       retMsg = flag;
       PayNotifier.sendMessage(this.ownerCtt.handler, retCode, retMsg);
       break;
     case 3:
       retCode = ReturnCode.PAY_MSG_CANCEL;
       retMsg = "支付取消";
       PayNotifier.sendMessage(this.ownerCtt.handler, retCode, retMsg);
       break;
     case 9:
       retCode = ReturnCode.PAY_MSG_SUCCESS;
       retMsg = "支付成功";
       PayNotifier.sendMessage(this.ownerCtt.handler, retCode, retMsg);
       break;
     default:
       break;
    }
  }
}
