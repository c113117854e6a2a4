/*
 * Holds one purchase order's state: loadOrder stores the pay code through setPhoneNumber, copies
 * the enabled flag and attaches the OrderDetail page that lists the rows to show. Nothing in this
 * class changes price, description or signed after construction, so they read as empty strings and
 * false.
 */
package sms.purchasesdk.cartoon.order;

public class Order {
	private final int version = 1;
	private boolean enabled = true;
	private String orderId;
	private String channel;
	private String price;
	private String description;
	private Boolean paid = false;
	private Boolean success = false;
	private String phoneNumber;
	private OrderDetail page;
	private boolean signed = false;

	/**
	 * Sets the strings to empty so getPrice and getDescription return "" rather than null;
	 * phoneNumber and page stay null until their setters run.
	 */
	public Order() {
		this.enabled = true;
		this.paid = false;
		this.success = false;
		this.orderId = "";
		this.channel = "";
		this.price = "";
		this.description = "";
	}

	public int getVersion() {
		return version;
	}

	public String getPrice() {
		return this.price;
	}

	public OrderDetail getPage() {
		return this.page;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPage(OrderDetail page) {
		this.page = page;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return this.description;
	}

	public boolean isSigned() {
		return this.signed;
	}
}
