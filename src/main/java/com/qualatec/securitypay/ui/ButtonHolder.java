package com.qualatec.securitypay.ui;

import android.widget.Button;

/**记录一个按钮控件*/
final class ButtonHolder
{
    /**按钮*/
    public Button button;
}
