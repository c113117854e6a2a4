package com.qualatec.securitypay;

public enum PayMethod
{
	ALIPAY,
	PHONEPAY,
	CTCC,
	CUCC,
	CMCC,
	MM,
	CMCARTOON,
	CUBROADBAND;

	private static int[] ordinalMap = null;
	
	public static int[] getOrdinalMap() {
		if (ordinalMap == null) {
			ordinalMap = new int[PayMethod.values().length];
			
			try {
				ordinalMap[ALIPAY.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				ordinalMap[CMCARTOON.ordinal()] = 7;
			} catch (NoSuchFieldError e) {}
			try {
				ordinalMap[CMCC.ordinal()] = 5;
			} catch (NoSuchFieldError e) {}
			try {
				ordinalMap[CTCC.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			try {
				ordinalMap[CUBROADBAND.ordinal()] = 8;
			} catch (NoSuchFieldError e) {}
			try {
				ordinalMap[CUCC.ordinal()] = 4;
			} catch (NoSuchFieldError e) {}
			try {
				ordinalMap[MM.ordinal()] = 6;
			} catch (NoSuchFieldError e) {}
			try {
				ordinalMap[PHONEPAY.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
		}
		return ordinalMap;
	}
	
}
