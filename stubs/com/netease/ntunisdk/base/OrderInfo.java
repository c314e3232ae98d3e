/*
 * Stand-in for NetEase UniSDK's OrderInfo: the order the game hands to checkOrder. The getters and the status /
 * error setters are what the channel code calls; the constructor and the other setters let a game (or a test)
 * fill one in.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
	private String orderId;
	private String productId;
	private final Map<String, String> sdkPids = new HashMap<String, String>();
	private int count = 1;
	private float productCurrentPrice;
	private String productName;
	private String orderDesc;
	private int orderStatus;
	private String orderErrReason;

	public OrderInfo(String productId) {
		this.productId = productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	/** Product ids by channel name; the map is live, so callers may put into it. */
	public Map<String, String> getSdkPids() {
		return sdkPids;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getProductCurrentPrice() {
		return productCurrentPrice;
	}

	public void setProductCurrentPrice(float productCurrentPrice) {
		this.productCurrentPrice = productCurrentPrice;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderErrReason() {
		return orderErrReason;
	}

	public void setOrderErrReason(String orderErrReason) {
		this.orderErrReason = orderErrReason;
	}
}
