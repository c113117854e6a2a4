/*
 * Stand-in for the cartoon SMS purchase SDK's order screen line, which can't be had here.
 */
package sms.purchasesdk.cartoon.ui;

public final class OrderItem {
	public String id;
	public String key;
	public String mValue;
	public int color;
}
