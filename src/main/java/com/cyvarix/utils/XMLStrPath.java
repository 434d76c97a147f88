/*
 * Holds one parsed segment of an XML lookup path: the element names to walk, an optional 1-based
 * position, an optional attribute name, and an optional next segment. XMLParse reads these fields
 * to narrow and convert DOM nodes.
 */
package com.cyvarix.utils;

import java.util.ArrayList;
import java.util.List;

public class XMLStrPath {
	private List<String> nodeNames = new ArrayList<String>();//xml节点集合
	private int nodeNameIndex = -1;//xml节点集合某个节点的index,起始值为1；
	private String nodeAttrName;//xml属性节点名称（名称为*时，可获取所有的属性值）<a b="">
	
	/**
	 * Becomes true only through setChildXMLStrPath; XMLParse's loop over segments relies on it to
	 * stop.
	 */
	private boolean haseChild = false;
	private XMLStrPath childXMLStrPath;
	
	/**
	 * When true, attributes are read only from the node at nodeNameIndex instead of from every
	 * matched node.
	 */
	private boolean indexItemAttr = false;
	
	/**
	 * 是否存在子节点
	 * @return
	 */
	public boolean haseChild() {
		return haseChild;
	}
	
	/**
	 * 获取子节点
	 * @return
	 */
	public XMLStrPath getChildXMLStrPath() {
		return childXMLStrPath;
	}
	
	/**
	 * 添加子节点
	 * @param childPath
	 */
	public void setChildXMLStrPath(XMLStrPath childPath) {
		childXMLStrPath = childPath;
		haseChild = true;
	}

	public void addNodeName(String name){
		nodeNames.add(name);
	}
	
	/**
	 * The live list is returned, so callers that add to it change this path.
	 */
	public List<String> getNodeNames(){
		return nodeNames;
	}

	public void setNodeAttrNames(String name){
		nodeAttrName = name;
	}

	public String getNodeAttrName(){
		return nodeAttrName;
	}

	public void setNodeNameIndex(int index){
		nodeNameIndex = index;
	}

	public int getNodeNameIndex(){
		return nodeNameIndex;
	}

	public boolean isIndexItemAttr() {
		return indexItemAttr;
	}

	public void setIndexItemAttr(boolean indexItemAttr) {
		this.indexItemAttr = indexItemAttr;
	}
}
