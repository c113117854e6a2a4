/*
 * Background thread that performs a POST through the shared HttpNet instance. It passes the
 * returned stream to the listener's onCompeleted callback on this same thread.
 */
package com.unicom.dcLoader;

import java.io.InputStream;

class HttpRequestThread extends Thread
{

    final HttpHelper helper;
    final HttpHelper.RequestListener listener;

    HttpRequestThread(HttpHelper helper, HttpHelper.RequestListener listener)
    {
        this.listener = listener;
        this.helper = helper;
    }

    public void run()
    {
        InputStream result = HttpNet.getInstances().doPost("","");
        listener.onCompeleted(result);
    }
}
