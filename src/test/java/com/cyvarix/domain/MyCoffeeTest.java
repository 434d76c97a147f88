/*
 * Checks that MyCoffee.parseXML maps every goods tag onto its getter, both from a full response
 * appended to a list and from a single goods fragment. goods(n) fills each tag with its own name
 * plus n, so goods("1") holds goodssn1 in goodssn. That way check can predict all thirteen fields
 * and catch any tag read into the wrong getter.
 */
package com.cyvarix.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyCoffeeTest {
	/**
	 * The order must match the getter order in check, since both arrays are compared position by
	 * position.
	 */
	private static final String[] TAGS = {"goodssn", "goodsname", "goodspic", "goodsdescription", "expiredate",
			"consumeType", "discountRate", "discountRateStr", "discountFee", "price", "quantity", "currentNum", "distance"};

	private static String goods(String n) {
		StringBuilder b = new StringBuilder("<goods>");
		for (String t : TAGS) b.append('<').append(t).append('>').append(t).append(n).append("</").append(t).append('>');
		return b.append("</goods>").toString();
	}

	private static void check(String n, MyCoffee c) {
		String[] expected = new String[TAGS.length];
		for (int i = 0; i < TAGS.length; i++) expected[i] = TAGS[i] + n;
		assertArrayEquals(expected, new String[] {c.getGoodssn(), c.getGoodsName(), c.getGoodsPic(), c.getGoodsDesc(),
				c.getExpDate(), c.getConsumeType(), c.getDiscountRate(), c.getDiscountRateStr(), c.getDiscountFee(),
				c.getPrice(), c.getQuantity(), c.getCurrentNum(), c.getDistance()});
	}

	@Test
	public void responseAppendsOneItemPerGoods() {
		ArrayList<MyCoffee> list = new ArrayList<MyCoffee>();
		// This item is already in the list before parsing, so a size of 3 (one plus two goods)
		// shows that parsing appends rather than replaces.
		list.add(new MyCoffee());
		MyCoffee.parseXML("<response><body><goodsList>" + goods("1") + goods("2")
				+ "</goodsList></body></response>", list);
		assertEquals(3, list.size());
		check("1", list.get(1));
		check("2", list.get(2));
	}

	@Test
	public void fragmentGivesOneItem() {
		check("7", MyCoffee.parseXML(goods("7")));
	}
}
