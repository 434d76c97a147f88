/*
 * Carries one order's identifiers, item details, amounts and payment flag. total has no setter of
 * its own and is kept as count times price by setCount and setPrice. The Str getters format
 * amounts with one shared two-decimal pattern, and parseFromJson turns a JSON string into an
 * instance, returning null when that fails.
 */
package com.cyvarix.domain;

import android.util.Log;

import com.cyvarix.utils.json.FastJsonUtils;

import java.text.DecimalFormat;

public class OrderInfo {
	/**
	 * Shared by every instance. The pattern always prints two decimals, so 7.5 becomes "7.50" and
	 * 0 becomes "0.00".
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");

	private String orderId;

	private String orderSn;

	private String goodsName;

	private String userMobile;
	
	private int count=0;
	
	private String expDate;

	private float giftSub=0;

	private float price=0;
	
	private float total=0;

	private float payAmount=0;

	private String goodsSn;

	private String giftSn;

	private String goodsDesc;

	private String createDate;
	
	private boolean isPay = false;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public int getCount() {
		return count;
	}

	/**
	 * total is recomputed only while price is positive. With count 3 and price 2.5 it becomes 7.5,
	 * but while price is still 0, total keeps its old value. A count of 0 with a positive price
	 * sets total to 0.
	 */
	public void setCount(int count) {
		this.count = count;
		if(count >= 0 && price > 0){
			this.total = count*price;
		}
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public float getGiftSub() {
		return giftSub;
	}

	public void setGiftSub(float giftSub) {
		this.giftSub = giftSub;
	}

	public float getPrice() {
		return price;
	}

	/**
	 * Unlike setCount, this needs count strictly positive, so setting price while count is 0
	 * leaves total unchanged. Setting count 3 first and then price 2.5 still gives 7.5.
	 */
	public void setPrice(float price) {
		this.price = price;
		if(count > 0 && price > 0){
			this.total = count*price;
		}
	}

	public float getTotal() {
		return total;
	}

	public String getTotalStr() {
		return df.format(total);
	}

	public String getPriceStr() {
		return  df.format(price);
	}

	public String getGiftSubStr(){
		return  df.format(giftSub);
	}

	public float getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayAmountStr() {
		return  df.format(payAmount);
	}

	public String getGoodsSn() {
		return goodsSn;
	}

	public void setGoodsSn(String goodsSn) {
		this.goodsSn = goodsSn;
	}

	public String getGiftSn() {
		return giftSn;
	}

	public void setGiftSn(String giftSn) {
		this.giftSn = giftSn;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}
	
	public String getGoodsDesc(){
		return goodsDesc;
	}
	
	public void setGoodsDesc(String goodsDesc){
		this.goodsDesc = goodsDesc;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Returns null instead of throwing when FastJsonUtils.getSingleBean raises an exception, and
	 * the error is logged, so callers must check for null.
	 */
	public static OrderInfo parseFromJson(String json){
		OrderInfo orderInfo = null;
		try {
			orderInfo = FastJsonUtils.getSingleBean(json, OrderInfo.class);
		} catch (Exception e) {
			Log.e("parse objec error", e.getMessage(),e);
		}
		return orderInfo;
	}
}
