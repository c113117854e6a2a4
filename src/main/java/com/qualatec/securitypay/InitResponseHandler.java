/*
 * HTTP response handler that passes a successful response body to
 * InitPayService.loadEncryptedConfig; the failure and finish events do nothing here.
 */
package com.qualatec.securitypay;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class InitResponseHandler extends AsyncHttpResponseHandler {
	private InitPayService payService;
	InitResponseHandler(InitPayService payService)
	{
		this.payService = payService;
	}
    @Override
    public final void onSuccess(String content) {
    	payService.loadEncryptedConfig(content);
    }
    @Override
    public final void onFailure(Throwable e, String content) {
    }
    @Override
    public final void onFinish() {
    	
    }
}
