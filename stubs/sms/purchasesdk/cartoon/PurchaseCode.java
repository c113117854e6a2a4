/*
 * Stand-in for the cartoon SMS purchase SDK's status code holder, which can't be had here.
 */
package sms.purchasesdk.cartoon;

public final class PurchaseCode {
	private static int statusCode;

	public static void setStatusCode(int code) {
		statusCode = code;
	}

	public static int getStatusCode() {
		return statusCode;
	}
}
