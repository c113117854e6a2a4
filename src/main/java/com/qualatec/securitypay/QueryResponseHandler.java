/*
 * HTTP response handler that parses a successful reply with InitPayService.readReply and passes
 * its resultCode to PayProcessor.syncRecords; failures are ignored.
 */
package com.qualatec.securitypay;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class QueryResponseHandler extends AsyncHttpResponseHandler {
	private PayProcessor processor;
	QueryResponseHandler(PayProcessor processor)
	{
		this.processor = processor;
	}
    @Override
    public final void onSuccess(String content) {
    	// optString yields an empty string when resultCode is absent, so syncRecords gets ""
    	// rather than null.
    	this.processor.syncRecords(InitPayService.readReply(content).optString("resultCode"));
    }
    @Override
    public final void onFailure(Throwable e, String content) {
    }
    @Override
    public final void onFinish() {
    	
    }
}
