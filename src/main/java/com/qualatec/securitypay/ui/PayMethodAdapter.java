/*
 * Turns an array of payment methods into grid cells, each a single button whose left icon and
 * label come from resources named per method. Cells are inflated once and then reused through a
 * ButtonHolder stored in the view tag, so findViewById runs only for new cells.
 */
package com.qualatec.securitypay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.PayMethod;

public final class PayMethodAdapter extends ArrayAdapter
{
    private Context context;
    private int layoutResId;

    public PayMethodAdapter(Context context, int resource,
            PayMethod[] payMethods)
    {
        super(context, resource, payMethods);
        this.context = context;
        this.layoutResId = resource;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ButtonHolder h;

        // A recycled convertView already carries its ButtonHolder tag; only new views need
        // inflating and a button lookup.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);

            h = new ButtonHolder();
            h.button = (Button) convertView.findViewById(PayNotifier
                    .getViewId(context, "btnPayMethod"));

            convertView.setTag(h);
        } else {
            h = (ButtonHolder) convertView.getTag();
        }

        PayMethod mItem = (PayMethod) getItem(position);
        int drawableResId = 0;
        switch (mItem) {
        case ALIPAY:
            drawableResId = PayNotifier.getDrawableId(context,
                    "tw_ali_pay");
            break;
        case PHONEPAY:
            drawableResId = PayNotifier.getDrawableId(context,
                    "tw_phone_pay");
            break;
        default:
            drawableResId = 0;
            break;
        }
        // A resource id of 0 clears the left drawable, so methods other than ALIPAY and PHONEPAY
        // show no icon.
        h.button.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);

        String paymethodtypekey = null;
        switch (mItem) {
        case ALIPAY:
            paymethodtypekey = "tw_paymethodtype_alipay";
            break;
        case PHONEPAY:
            paymethodtypekey = "tw_paymethodtype_phonepay";
            break;
        default:
            break;
        }
        String paymethodtype = null;
        if (paymethodtypekey != null) {
            paymethodtype = PayNotifier.getString(context, paymethodtypekey);
        }
        // The enum name is the fallback label: a method with no key, or a PHONEPAY whose string
        // lookup gives null, shows its name() such as "PHONEPAY".
        if (paymethodtype == null) {
            paymethodtype = mItem.name();
        }

        h.button.setText(paymethodtype);

        return convertView;
    }
}
