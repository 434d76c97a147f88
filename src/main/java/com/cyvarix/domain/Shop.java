/*
 * Holds one store's identity, location and display fields, and builds store lists from an XML
 * response. parseXML reads nine fields as parallel arrays under response.body.stores.store and
 * pairs them by index. It appends one Shop per position to the caller's list, parsing longitude
 * and latitude into doubles. shopBusi, shopPark, shopTransfer, shopTel, shopDesc, atmosphere and
 * features are not read by the parser and are set only through their setters.
 */
package com.cyvarix.domain;

import com.cyvarix.utils.XMLParse;

import java.util.ArrayList;

public class Shop {
	private String shopId;
	private String shopName;
	private String shortName;
	private String addrs;
	/**
	 * Both coordinates default to 0. parseXML also resets both to 0 when either value fails to
	 * parse.
	 */
	private double longitude;
	private double latitude;
	private String ranks;
	private String distances;
	private String shopPic;
	private String shopBusi;
	private String shopPark;
	private String shopTransfer;
	private String shopTel;
	private String shopDesc;
	private String atmosphere;
	private String features;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddrs() {
		return addrs;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public String getRanks() {
		return ranks;
	}

	public void setRanks(String ranks) {
		this.ranks = ranks;
	}

	public String getDistances() {
		return distances;
	}

	public void setDistances(String distances) {
		this.distances = distances;
	}
	
	public String getShopPic() {
		return shopPic;
	}

	public void setShopPic(String shopPic) {
		this.shopPic = shopPic;
	}
	
	public String getShopBusi() {
		return shopBusi;
	}

	public void setShopBusi(String shopBusi) {
		this.shopBusi = shopBusi;
	}
	
	public String getShopPark() {
		return shopPark;
	}

	public void setShopPark(String shopPark) {
		this.shopPark = shopPark;
	}

	public String getShopTransfer() {
		return shopTransfer;
	}

	public void setShopTransfer(String shopTransfer) {
		this.shopTransfer = shopTransfer;
	}

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public String getShopDesc() {
		return shopDesc;
	}

	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}

	public String getAtmosphere() {
		return atmosphere;
	}

	public void setAtmosphere(String atmosphere) {
		this.atmosphere = atmosphere;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	/**
	 * Appends to shopList without clearing it. A null or empty xmlData returns before any XMLParse
	 * call and leaves the list as it was.
	 */
	public static void parseXML(String xmlData,ArrayList<Shop> shopList ){
		//判断数据不为空
		if(xmlData!=null && !xmlData.equals("")){
			String[] storeIds = XMLParse.getElementTexts(xmlData, "response.body.stores.store.storeId");
			String[] names = XMLParse.getElementTexts(xmlData, "response.body.stores.store.name");
			String[] shortnames = XMLParse.getElementTexts(xmlData, "response.body.stores.store.shortname");
			String[] longitudes = XMLParse.getElementTexts(xmlData, "response.body.stores.store.longitude");
			String[] latitudes = XMLParse.getElementTexts(xmlData, "response.body.stores.store.latitude");
			String[] addrs = XMLParse.getElementTexts(xmlData, "response.body.stores.store.addr");
			String[] ranks = XMLParse.getElementTexts(xmlData, "response.body.stores.store.rank");
			String[] distances = XMLParse.getElementTexts(xmlData, "response.body.stores.store.distance");
			String[] pics = XMLParse.getElementTexts(xmlData, "response.body.stores.store.pic");
			
			// The loop length is the smaller of the storeId and pic counts, so 5 ids and 4 pics
			// build only 4 shops. The other seven arrays are indexed by the same i and must hold
			// at least that many entries.
			int size = Math.min(storeIds.length, pics.length);
			
			for(int i = 0; i<size; ++i){
				Shop shop = new Shop();
				shop.setShopId(storeIds[i]);
				shop.setShopName(names[i]);
				shop.setShortName(shortnames[i]);
				
				// Both coordinates sit in one try, so one bad value zeroes both. If longitude
				// parses as 121.47 but latitude is blank, the NumberFormatException from the
				// latitude line sends control to the catch, which overwrites the longitude already
				// set with 0. A null entry throws NullPointerException and ends the same way.
				try {
					shop.setLongitude(Double.parseDouble(longitudes[i]));
					shop.setLatitude(Double.parseDouble(latitudes[i]));
				} catch (Exception e) {
					shop.setLatitude(0);
					shop.setLongitude(0);
				}
			
				// The remaining fields are stored as raw text with no parsing, so distance stays a
				// string here.
				shop.setAddrs(addrs[i]);
				shop.setRanks(ranks[i]);
				shop.setDistances(distances[i]);
				shop.setShopPic(pics[i]);
				// Shops go in by index, after any already in the list.
				shopList.add(shop);
			}
		}
	}
}
