/*
 * Stand-in for the Unicom broadband pay SDK's ResourceTool, which can't be had here.
 */
package com.linktech.linksmspayment.utiltools;

public final class ResourceTool {
	/** Request code of the pay screen. */
	public static final int SDK_DATA_REQ = 100;
}
