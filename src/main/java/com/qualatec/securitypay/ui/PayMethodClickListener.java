/*
 * Reacts to a tap on a payment-method cell by reading the method at that position from the grid.
 * Alipay is paid at once. A phone payment first needs a SIM card. It then pays with the configured
 * operator code, or, when none is set, opens SelectOperatorActivity under request code 1 so the
 * number entered there resumes the payment.
 */
package com.qualatec.securitypay.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.PaySettings;
import com.qualatec.securitypay.ReturnCode;

final class PayMethodClickListener implements AdapterView.OnItemClickListener
{
	private SelectPayMethodActivity activity;
	
	PayMethodClickListener(final SelectPayMethodActivity a)
	{
		activity = a;
	}
	
	@Override
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id)
	{
		PayMethod method = (PayMethod) activity.payMethodGrid
				.getItemAtPosition(position);
		
		switch (method)
		{
			case ALIPAY:
				activity.processor.pay(method);
				break;
			case PHONEPAY:
				try
				{
					// The operator code is read before the SIM check, so an exception from it goes
					// to the catch below even on a device without a SIM.
					String operator = PaySettings.getInstance()
							.getOperationCode();
					if (!PayNotifier.hasSimCard(activity))
					{
						// 无SIM卡
						PayNotifier.sendMessage(
								activity.processor.handler,
								ReturnCode.PAY_MSG_SIMCARD_ERROR,
								PayNotifier.getString(activity,
										"tw_err_simcard"));
						
						return;
					}
					
					if (operator == null || operator.length() == 0)
					{
						Intent intent = new Intent(activity,
								SelectOperatorActivity.class);
						intent.putExtra("isVertical", activity.isVertical);
						intent.putExtra("order", activity.getIntent().getStringExtra("order"));
						activity.startActivityForResult(intent, 1);
					}
					else
					{
						activity.processor.pay(method);
					}
				}
				catch (Exception err)
				{
					// Any failure is printed and shown as a long toast; no result message goes to
					// the processor's handler.
					System.out.println(err.toString());
					Toast.makeText(activity, err.toString(), Toast.LENGTH_LONG)
							.show();
				}
				
				break;
			default:
				break;
		}
	}
}
