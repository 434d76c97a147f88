/*
 * Holds one goods entry as plain strings and builds such entries from XML responses. The list form
 * of parseXML reads each goods field as an array across every goods element of a response. It
 * pairs those arrays by position and appends one object per serial number to the caller's list.
 * The single form reads each field once from one XML fragment by bare element name. Both forms
 * fill the same thirteen fields, while assistPic, assistCode and resendId are filled only through
 * their setters.
 */
package com.cyvarix.domain;

import com.cyvarix.utils.XMLParse;

import java.util.ArrayList;

public class MyCoffee {
	private String goodssn;
	private String goodsName;
	private String goodsPic;
	private String assistPic;
	private String assistCode;
	private String goodsDesc;
    /**
     * Filled from the expiredate element by both parsers and kept as raw text, with no date
     * parsing.
     */
    private String expDate;

	private String consumeType;
	/**
	 * discountRate and discountRateStr come from separate elements, and neither is derived from
	 * the other here, so changing one does not change the other.
	 */
	private String discountRate;
	private String discountRateStr;
	private String discountFee; //折扣
	private String price; //价格
	private String quantity; //数量
	private String currentNum;
	private String distance;
	/**
	 * Neither parser reads this, so it stays null unless set directly.
	 */
	private String resendId;

	public String getResendId() {
		return resendId;
	}

	public void setResendId(String resendId) {
		this.resendId = resendId;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
	public String getAssistPic() {
		return assistPic;
	}

	public void setAssistPic(String assistPic) {
		this.assistPic = assistPic;
	}

	public String getAssistCode() {
		return assistCode;
	}

	public void setAssistCode(String assistCode) {
		this.assistCode = assistCode;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
	public String getGoodssn() {
		return goodssn;
	}

	public void setGoodssn(String goodssn) {
		this.goodssn = goodssn;
	}

	public String getConsumeType() {
		return consumeType;
	}

	public void setConsumeType(String consumeType) {
		this.consumeType = consumeType;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getDiscountRateStr() {
		return discountRateStr;
	}

	public void setDiscountRateStr(String discountRateStr) {
		this.discountRateStr = discountRateStr;
	}

	public String getDiscountFee() {
		return discountFee;
	}

	public void setDiscountFee(String discountFee) {
		this.discountFee = discountFee;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(String currentNum) {
		this.currentNum = currentNum;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Appends one MyCoffee per goods serial number to coffeeList and never clears the list, so
	 * calling it twice with the same response gives duplicates. A null or empty response returns
	 * without touching the list or calling XMLParse.
	 */
	public static void parseXML(String response,ArrayList<MyCoffee> coffeeList){
		//判断数据不为空
		if(response!=null && !response.equals("")){
			// All thirteen paths share the prefix response.body.goodsList.goods. The arrays are
			// read separately and only joined by index below, so entry i of every array must come
			// from the same goods element.
			String[] goodssns = XMLParse.getElementTexts(response, "response.body.goodsList.goods.goodssn");
			String[] goodsnames = XMLParse.getElementTexts(response, "response.body.goodsList.goods.goodsname");
			String[] goodspics = XMLParse.getElementTexts(response, "response.body.goodsList.goods.goodspic");
			String[] goodsdescriptions = XMLParse.getElementTexts(response, "response.body.goodsList.goods.goodsdescription");
			String[] expiredates = XMLParse.getElementTexts(response, "response.body.goodsList.goods.expiredate");
			String[] consumeTypes = XMLParse.getElementTexts(response, "response.body.goodsList.goods.consumeType");
			String[] discountRates = XMLParse.getElementTexts(response, "response.body.goodsList.goods.discountRate");
			String[] discountRateStrs = XMLParse.getElementTexts(response, "response.body.goodsList.goods.discountRateStr");
			String[] discountFees = XMLParse.getElementTexts(response, "response.body.goodsList.goods.discountFee");
			String[] prices = XMLParse.getElementTexts(response, "response.body.goodsList.goods.price");
			String[] quantitys = XMLParse.getElementTexts(response, "response.body.goodsList.goods.quantity");
			String[] currentNums = XMLParse.getElementTexts(response, "response.body.goodsList.goods.currentNum");
			String[] distances = XMLParse.getElementTexts(response, "response.body.goodsList.goods.distance");

			// The count comes from goodssns alone, so each other array must hold at least as many
			// entries. For example, two goodssn values with only one price would throw
			// ArrayIndexOutOfBoundsException at prices[1].
			for (int i=0;i<goodssns.length;i++) {
				MyCoffee myCoffee = new MyCoffee();
				myCoffee.setGoodssn(goodssns[i]);
				myCoffee.setGoodsName(goodsnames[i]);
				myCoffee.setGoodsPic(goodspics[i]);
				myCoffee.setGoodsDesc(goodsdescriptions[i]);
				myCoffee.setExpDate(expiredates[i]);
				myCoffee.setConsumeType(consumeTypes[i]);
				myCoffee.setDiscountRate(discountRates[i]);
				myCoffee.setDiscountRateStr(discountRateStrs[i]);
				myCoffee.setDiscountFee(discountFees[i]);
				myCoffee.setPrice(prices[i]);
				myCoffee.setQuantity(quantitys[i]);
				myCoffee.setCurrentNum(currentNums[i]);
				myCoffee.setDistance(distances[i]);
				
				// Entries go in by array index, after any items already in the list.
				coffeeList.add(myCoffee);
			}
		}
	}

	/**
	 * Builds one MyCoffee from one fragment, looking up each field by bare element name rather
	 * than a full path, so xmlData is expected to hold a single goods entry. Unlike the list
	 * parser, there is no null or empty check here, and whatever getElementText returns for an
	 * element is stored as is.
	 */
	public static MyCoffee parseXML(String xmlData){
		String goodssn = XMLParse.getElementText(xmlData, "goodssn");
		String goodsname = XMLParse.getElementText(xmlData, "goodsname");
		String pic = XMLParse.getElementText(xmlData, "goodspic");
		String desc = XMLParse.getElementText(xmlData, "goodsdescription");
		String expdate = XMLParse.getElementText(xmlData, "expiredate");
		String consumetype = XMLParse.getElementText(xmlData, "consumeType");
		String discountrate = XMLParse.getElementText(xmlData, "discountRate");
		String discountRatestr = XMLParse.getElementText(xmlData, "discountRateStr");
		String discountfee = XMLParse.getElementText(xmlData, "discountFee");
		String price = XMLParse.getElementText(xmlData, "price");
		String quantity = XMLParse.getElementText(xmlData, "quantity");
		String currentnum = XMLParse.getElementText(xmlData, "currentNum");
		String distance = XMLParse.getElementText(xmlData, "distance");
		MyCoffee myCoffee = new MyCoffee();
		myCoffee.setGoodssn(goodssn);
		myCoffee.setGoodsName(goodsname);
		myCoffee.setGoodsPic(pic);
		myCoffee.setGoodsDesc(desc);
		myCoffee.setExpDate(expdate);
		myCoffee.setConsumeType(consumetype);
		myCoffee.setDiscountRate(discountrate);
		myCoffee.setDiscountRateStr(discountRatestr);
		myCoffee.setDiscountFee(discountfee);
		myCoffee.setPrice(price);
		myCoffee.setQuantity(quantity);
		myCoffee.setCurrentNum(currentnum);
		myCoffee.setDistance(distance);
		return myCoffee;
	}
}
