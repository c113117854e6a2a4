/*
 * Holds the Handler that CuPayResultListener reports to, plus a fourteen-digit year-to-second
 * timestamp formatter.
 */
package com.qualatec.securitypay.cupay;

import android.os.Handler;

import java.text.SimpleDateFormat;

public final class CuPayContext {
  public Handler handler;
  public SimpleDateFormat dateFormat = new SimpleDateFormat(
          "yyyyMMddHHmmss");
}
