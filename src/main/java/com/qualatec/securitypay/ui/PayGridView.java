/*
 * Grid of payment methods that swallows every move event before the GridView sees it, so dragging
 * cannot scroll the grid while down and up events still pass through for taps.
 */
package com.qualatec.securitypay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 支付方式Grid控件
 */
public class PayGridView extends GridView
{

    public PayGridView(Context context)
    {
        super(context);
    }

    public PayGridView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public PayGridView(Context paramContext, AttributeSet paramAttributeSet,
            int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    /**
     * Returning true marks the move as handled, so neither the children nor the grid's scrolling
     * receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
    {
        // 屏蔽了滑动事件
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE)
            return true;
        else
            return super.dispatchTouchEvent(paramMotionEvent);
    }
}
