/*
 * HTTP response handler whose success path hands the response body to
 * InitPayService.clearRecordsOnSuccess; the failure and finish events do nothing here.
 */
package com.qualatec.securitypay;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class PayResponseHandler extends AsyncHttpResponseHandler {
	private InitPayService payService;
	PayResponseHandler(InitPayService payService)
	{
		this.payService = payService;
	}
    @Override
    public final void onSuccess(String content) {
    	payService.clearRecordsOnSuccess(content);
    }
    
    @Override
    public final void onFailure(Throwable e, String content) {
    }
    @Override
    public final void onFinish() {
    	
    }
}
