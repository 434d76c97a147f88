/*
 * Turns a dotted path string into an XMLStrPath by walking its segments and recursing at the first
 * indexed middle segment.
 */
package com.cyvarix.utils;

import java.util.Arrays;

/**
 * 解析 XML 路径：以点分隔的节点名（response.body.stores.store.name）；
 * name[n] 取第 n 个（从 1 开始）节点，用在中间的节点上时其后的路径成为子路径；
 * 末尾的 @attr（或 @*）读取属性，在序号之后只读该节点的属性。
 */
public class ParsStrPath {
	private final String path;

	public ParsStrPath(String path) {
		this.path = path;
	}

	public XMLStrPath parseStr() {
		return parse(path.trim().split("\\."));
	}

	private static XMLStrPath parse(String[] names) {
		XMLStrPath strPath = new XMLStrPath();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			boolean last = i == names.length - 1;
			int at = name.indexOf('@');
			// Only the last segment may carry @, e.g. store.name@id sets the attribute names to
			// "id" and keeps "name" as the node.
			if (last && at >= 0) {
				strPath.setNodeAttrNames(name.substring(at + 1));
				name = name.substring(0, at);
			}
			int open = name.indexOf('[');
			if (open >= 0) {
				// The text between [ and the next ] is the index, e.g. store[2] gives 2; a missing
				// ] or a non-number throws.
				strPath.setNodeNameIndex(Integer.parseInt(name.substring(open + 1, name.indexOf(']', open)).trim()));
				name = name.substring(0, open);
				// For a middle segment the rest becomes a child path and parsing stops, e.g.
				// stores.store[2].name gives nodes stores and store, index 2 and child path name.
				if (!last) {
					strPath.addNodeName(name);
					strPath.setChildXMLStrPath(parse(Arrays.copyOfRange(names, i + 1, names.length)));
					return strPath;
				}
				// An indexed last segment with an attribute reads only that node's attribute.
				strPath.setIndexItemAttr(strPath.getNodeAttrName() != null);
			}
			// Segments left empty after stripping, such as a bare @id or a doubled dot, add no
			// node name.
			if (name.length() > 0) {
				strPath.addNodeName(name);
			}
		}
		return strPath;
	}
}
