/*
 * Handler that turns a payment message into a call on the result receiver kept by Utils. It passes
 * the pay code and result text parsed from message.obj, plus the status code carried in arg1.
 */
package com.unicom.dcLoader;

import android.os.Handler;
import android.os.Message;

class PayResultHandler extends Handler
{
    final Utils utils;

    PayResultHandler(Utils utils)
    {
        super();
        this.utils = utils;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Message text has the form "<result message>[paycode=<pay code>]"
        String payRet = message.obj.toString();
        int pos = payRet.indexOf("[");
        String resultMessage = payRet.substring(0, pos);

        // Example: "ok[paycode=123]" gives resultMessage "ok"; with start 2 + 9 = 11 and end 14,
        // payID is "123".
        int start = payRet.indexOf("[paycode=") + "[paycode=".length();
        int end = payRet.indexOf("]");
        String payID = payRet.substring(start, end);
        Utils.getResultReceiver().PayResult(payID,message.arg1,resultMessage);
    }
}
