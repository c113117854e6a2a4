/*
 * Adapts an IExitCallback to GameInterface.GameExitCallback so SecurityPay.exitGame can hand it to
 * GameInterface.exit, forwarding confirm and cancel calls unchanged.
 */
package com.qualatec.securitypay;

import cn.cmgame.billing.api.GameInterface;

final class ExitCallbackAdapter implements GameInterface.GameExitCallback
{
    private final IExitCallback callback;
    
    ExitCallbackAdapter(IExitCallback callback)
    {
    	this.callback = callback;
    }

    @Override
    public final void onConfirmExit()
    {
    	this.callback.onConfirmExit();
    }

    @Override
    public final void onCancelExit()
    {
    	this.callback.onCancelExit();
    }
}
