/*
 * Checks XMLParse's path syntax and single-tag reads. Dots step into child elements, [n] picks the
 * n-th match counted from 1 across all matches at that step, @name reads an attribute and @* reads
 * every attribute.
 */
package com.cyvarix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLParseTest {
	private static final String XML = "<r><s><i id=\"1\" k=\"a\">x</i><i id=\"2\">y</i></s><s><i id=\"3\">z</i></s></r>";

	private static void texts(String path, String... expected) {
		assertArrayEquals(path, expected, XMLParse.getElementTexts(XML, path));
	}

	@Test
	public void pathSyntaxSelectsNodesIndexesChildPathsAndAttributes() {
		texts("r.s.i", "x", "y", "z");
		texts("r.s.i[2]", "y");
		texts("r.s[2].i", "z");
		texts("r.s[1].i[2]@id", "2");
		texts("r.s.i@id", "1", "2", "3");
		texts("r.s.i@*", "1", "a", "2", "3");
		texts("r.s.i[1]@*", "1", "a");
		// The index counts across both s elements: i[3] is the lone i under the second s, whose id
		// is 3.
		texts("r.s.i[3]@id", "3");
		// A path with no match gives an empty array.
		texts("r.s.b");
	}

	@Test
	public void elementTextOfPresentEmptyAndAbsentTag() {
		String xml = "<a><b>x</b><c/></a>";
		assertEquals("x", XMLParse.getElementText(xml, "b"));
		// A self-closing tag gives an empty string, while an absent tag gives null.
		assertEquals("", XMLParse.getElementText(xml, "c"));
		assertNull(XMLParse.getElementText(xml, "d"));
		// escaped text and attribute values are read back through the second parse
		assertEquals("x & y < z", XMLParse.getElementText("<a><b>x &amp; y &lt; z</b></a>", "b"));
		assertEquals("t", XMLParse.getElementText("<a><b k=\"&quot;1&quot; &amp; 2\">t</b></a>", "b"));
	}
}
