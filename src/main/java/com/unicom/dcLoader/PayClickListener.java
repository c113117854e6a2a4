/*
 * Click handler that starts a payment through the shared Utils instance with fixed argument
 * strings. It gives a new PayResultListener, bound to the hosting activity, to receive the
 * outcome.
 */
package com.unicom.dcLoader;

import android.view.View;

class PayClickListener
    implements View.OnClickListener
{

    final MainActivity activity;

    PayClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        Utils.getInstances().pay(activity, "CUSTOM_CODE_PLACEHOLDER",
                "VAC_CODE_PLACEHOLDER", "\u95b2\u621d\u7af540", "10",
                "1234567890",activity.new PayResultListener());
    }
}
