/*
 * Stand-in for Alipay's secure pay service interface, which can't be had here.
 * A local binder only: no calls cross processes.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
	String Pay(String orderInfo) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {
		public Stub() {
			attachInterface(this, IAlixPay.class.getName());
		}

		public static IAlixPay asInterface(IBinder binder) {
			return binder == null ? null : (IAlixPay) binder.queryLocalInterface(IAlixPay.class.getName());
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
