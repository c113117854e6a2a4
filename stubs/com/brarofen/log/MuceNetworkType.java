/*
 * Stand-in for the ads SDK's network type (com.brarofen.log), which can't be had here.
 */
package com.brarofen.log;

public enum MuceNetworkType {
	NONE(-1), MOBILE(0), WIFI(1);

	private final int intValue;

	private MuceNetworkType(int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}
}
