/*
 * Plain data bean for a merchant brand; the id has a setter but no getter, so it can be filled but
 * not read back.
 */
package com.cyvarix.domain;

/**
 * 加盟品牌
 */
public class Merchant {
	private String merchantId;
	private String name;
	private String pic;

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
