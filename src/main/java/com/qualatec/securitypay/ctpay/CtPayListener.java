package com.qualatec.securitypay.ctpay;

import android.os.Handler;

import cn.egame.terminal.smspay.EgamePayListener;

import com.qualatec.common.PayNotifier;

public final class CtPayListener implements EgamePayListener {
  public Handler handler;

  @Override
  public final void paySuccess(String payCode) {
    PayNotifier.sendMessage(this.handler, 0, payCode);
  }

  @Override
  public final void payFailed(String payCode, int errorInt) {
    int retCode;
    String retMsg;
    // Each SDK error code maps to its own result code; -201 and -100 both map to the generic 1000.
    switch (errorInt) {
     case -200:
       retCode = 1020;
       retMsg = "初始化失败，无法进行计费";
       break;
     case -201:
       retCode = 1000;
       retMsg = "计费回调对象为空";
       break;
     case -202:
       retCode = 1018;
       retMsg = "计费道具别名错误";
       break;
     case -203:
       retCode = 1019;
       retMsg = "渠道ID数据异常";
       break;
     case -204:
       retCode = 1021;
       retMsg = "SERVICE_CODE数据异常";
       break;
     case -205:
       retCode = 1022;
       retMsg = "自定义参数格式异常";
       break;
     case -206:
       retCode = 1023;
       retMsg = "计费方法调用过快";
       break;
     case -207:
       retCode = 1024;
       retMsg = "计费短信发送失败";
       break;
     case -100:
       retCode = 1000;
       retMsg = "Activity对象为空";
       break;
     case -101:
       retCode = 1015;
       retMsg = "feeInfo.dat计费文件未找到或者数据读取异常";
       break;
     case -102:
       retCode = 1016;
       retMsg = "无法读取当前应用信息";
       break;
     case -103:
       retCode = 1017;
       retMsg = "应用校验失败，申报信息和当前产品不一致";
       break;
     // Unlisted error codes send nothing, so the caller gets no result for them.
     default:
       return;
    }
    PayNotifier.sendMessage(this.handler, retCode, retMsg);
  }

  @Override
  public final void payCancel(String payCode) {
    PayNotifier.sendMessage(this.handler, 2000, payCode);
  }
}
