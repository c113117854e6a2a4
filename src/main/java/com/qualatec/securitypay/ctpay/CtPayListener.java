/*
 * Maps EgamePayListener success, failure and cancel callbacks onto this library's return codes and
 * forwards each one through PayNotifier to the public handler. Success and cancel pass the payCode
 * as the message, while failures pass a fixed Chinese description. handler must be assigned before
 * the listener is called back.
 */
package com.qualatec.securitypay.ctpay;

import android.os.Handler;

import cn.egame.terminal.smspay.EgamePayListener;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.ReturnCode;

public final class CtPayListener implements EgamePayListener {
  public Handler handler;

  @Override
  public final void paySuccess(String payCode) {
    PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SUCCESS, payCode);
  }

  @Override
  public final void payFailed(String payCode, int errorInt) {
    int retCode;
    String retMsg;
    // Each listed error code (-200 to -207 and -100 to -103) gets its own return code and
    // description. The exceptions are -201 and -100, which share the generic PAY_MSG_FAILURE.
    switch (errorInt) {
     case -200:
       retCode = ReturnCode.PAY_MSG_CTPAYINIT_ERROR;
       retMsg = "初始化失败，无法进行计费";
       break;
     case -201:
       retCode = ReturnCode.PAY_MSG_FAILURE;
       retMsg = "计费回调对象为空";
       break;
     case -202:
       retCode = ReturnCode.PAY_MSG_FEENAME_ERROR;
       retMsg = "计费道具别名错误";
       break;
     case -203:
       retCode = ReturnCode.PAY_MSG_CHANELID_ERROR;
       retMsg = "渠道ID数据异常";
       break;
     case -204:
       retCode = ReturnCode.PAY_MSG_SERVICE_CODE_ERROR;
       retMsg = "SERVICE_CODE数据异常";
       break;
     case -205:
       retCode = ReturnCode.PAY_MSG_PARAM_ERROR;
       retMsg = "自定义参数格式异常";
       break;
     case -206:
       retCode = ReturnCode.PAY_MSG_METHOD_TOO_FAST_ERROR;
       retMsg = "计费方法调用过快";
       break;
     case -207:
       retCode = ReturnCode.PAY_MSG_SEND_MESSAGE_ERROR;
       retMsg = "计费短信发送失败";
       break;
     case -100:
       retCode = ReturnCode.PAY_MSG_FAILURE;
       retMsg = "Activity对象为空";
       break;
     case -101:
       retCode = ReturnCode.PAY_MSG_FEEINFO_ERROR;
       retMsg = "feeInfo.dat计费文件未找到或者数据读取异常";
       break;
     case -102:
       retCode = ReturnCode.PAY_MSG_APPINFO_ERROR;
       retMsg = "无法读取当前应用信息";
       break;
     case -103:
       retCode = ReturnCode.PAY_MSG_APP_CHECKSIGN_ERROR;
       retMsg = "应用校验失败，申报信息和当前产品不一致";
       break;
     // An error code not in this table returns without sending anything, so the handler gets no
     // message for it.
     default:
       return;
    }
    PayNotifier.sendMessage(this.handler, retCode, retMsg);
  }

  @Override
  public final void payCancel(String payCode) {
    PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_CANCEL, payCode);
  }
}
