/*
 * Extracts element text, attribute values or re-serialised element markup from XML strings, either
 * by a plain tag name or by a path string that ParsStrPath turns into an XMLStrPath. Every lookup
 * gets its DOM Document through cachemap, whose getter parses the string with the one shared
 * DocumentBuilder and yields null when parsing fails. The Vector-based methods take the XML
 * content at index 0 and a tag name or path at index 1. They trim both and throw when there are
 * fewer than two entries or either value is blank. The wrappers getNodeByTagName,
 * getNodesByTagName, getNodeValue and getElementTexts catch those exceptions and return null
 * instead.
 */
package com.cyvarix.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cyvarix.engine.ServiceResponse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLParse {
    private static final String TAG = XMLParse.class.getSimpleName();
    /**
     * Built once in the static block and used for every parse below; it stays null if builder
     * creation fails.
     */
    private static DocumentBuilder db;
    private static CacheMap<String, Document> cachemap; //XML文档缓存

    static {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities; unsupported features are ignored
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // A rejected feature is only logged, so the builder below is still created.
            Log.e(TAG, e.getMessage(), e);
        }
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The getter normalizes the root element so adjacent text nodes are merged, which lets the
        // text lookups read a whole value from a single first child. A parse failure is logged and
        // becomes a null Document, which callers later dereference and turn into an exception.
        cachemap = new CacheMap<String, Document>(new CacheGetter<String, Document>() {

            @Override
            public Document getObject(String key) {
                Document document = null;
                try {
                    document = db.parse(stringToInputSource(key));
                    document.getDocumentElement().normalize();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    document = null;
                }

                return document;
            }
        });
    }

    private static InputSource stringToInputSource(String value) throws Exception {
        StringReader sr = new StringReader(value);

        InputSource is = new InputSource(sr);
        is.setEncoding("utf-8");
        return is;
    }

    /**
     * Every method that needs a Document goes through here, keyed by the raw XML string; a null
     * result means the content did not parse.
     */
    private static Document createDocumnet(String content) throws Exception {
        return cachemap.get(content);
    }

    /**
     * 取service中content字段的值
     *
     * @param response -
     * @param element  -
     * @return 如 <code>getElementText(service,"uid")</code>
     */
    public static final String getElementText(ServiceResponse response, String element) {
        // The response body is expected to be XML; its first element with the given tag supplies
        // the text.
        String content = response.getContent();
        return getElementText(content, element);
    }

    public static final String[] getElementTexts(ServiceResponse response, String element) {
        String content = response.getContent();
        return getElementTexts(content, element);
    }

    /**
     * Two passes: for "<r><uid>42</uid></r>" and "uid", the first pass yields "<uid>42</uid>" and
     * the second reads "42" from it. When the tag is absent the first pass gives "", the second
     * then throws on blank content, and null is returned; malformed content also ends in null.
     */
    public static String getElementText(String content, String element) {
        Vector<Object> localVector = new Vector<Object>();
        localVector.add(content);
        localVector.add(element);

        String node = (String) getNodeByTagName(localVector);
        // The extracted markup replaces the content so the text lookup runs on that single element
        // only.
        localVector.setElementAt(node, 0);

        node = (String) getNodeValue(localVector);

        return node;
    }

    /**
     * Unlike getNodesByTagName, element is a path string for xmlParses, not a plain tag name.
     * Blank content or path makes xmlParses throw, so null comes back; other failures inside
     * xmlPath give an empty array.
     */
    public static String[] getElementTexts(String content, String element) {
        Vector<Object> localVector = new Vector<Object>();
        localVector.add(content);
        localVector.add(element);

        String[] nodes = null;
        try {
            nodes = xmlParses(localVector);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return nodes;
    }

    public static Object getNodeByTagName(Vector<Object> paramVector) {
        Object node = null;
        try {
            node = getSingleElementsByTagName(paramVector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return node;
    }

    public static Object getNodesByTagName(Vector<Object> paramVector) {
        Object node = null;
        try {
            node = getElementsByTagName(paramVector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return node;
    }

    /**
     * Returns null on any failure and logs the message together with the content and tag name.
     */
    public static Object getNodeValue(Vector<Object> paramVector) {
        Object value = null;
        try {
            value = getSingleElementsTextByTagName(paramVector);
        } catch (Exception e) {
            String xmlNode = "";
            String cName = "";
            // The cases fall through, so with two entries both the tag name and the content are
            // picked up for the log line.
            switch (paramVector.size() <= 2 ? paramVector.size() : 2) {
                case 2:
                    cName = (String) paramVector.get(1);
                case 1:
                    xmlNode = (String) paramVector.get(0);
                default:
            }
            Log.d(TAG, e.getMessage() + xmlNode + cName);
        }
        return value;
    }

    /**
     * 用getElementsByTagName方法返回xml的node的第一个cName的字符串形式表示
     *
     * @param paramVector -
     * @return -
     * @throws Exception -
     */
    public static String getSingleElementsByTagName(Vector<?> paramVector) throws Exception {
        // Only the first two entries are read; extra entries are ignored.
        if (paramVector.size() < 2) {
            throw new Exception("应该存在至少两个参数");
        }
        String xmlNode = String.valueOf(paramVector.get(0)).trim();
        String cName = String.valueOf(paramVector.get(1)).trim();
        if ("".equals(xmlNode) || "".equals(cName)) {
            throw new Exception("标签名称不能为空");
        }
        String elementXML = "";

        // getElementsByTagName matches at any depth in document order, so the first match is the
        // first element with that name in the text, even if it is nested inside another match.
        Document document = createDocumnet(xmlNode);
        NodeList localNodeList = document.getElementsByTagName(cName);
        if (localNodeList.getLength() != 0) {
            Node node = localNodeList.item(0);
            elementXML = asXML(node);
        }
        return elementXML;
    }

    /**
     * 用getElementsByTagName方法将xml中所有匹配项的字符串形式附加到一个字符串型数组中.
     *
     * @param paramVector -
     * @return -
     * @throws Exception -
     */
    public static String[] getElementsByTagName(Vector<?> paramVector) throws Exception {
        // Returns every match re-serialised, never null: a failure inside getElementsXML yields an
        // empty array.
        if (paramVector.size() < 2) {
            throw new Exception("应该存在至少两个参数");
        }
        String xmlNode = String.valueOf(paramVector.get(0)).trim();
        String cName = String.valueOf(paramVector.get(1)).trim();
        if (("".equals(xmlNode)) || ("".equals(cName))) {
            throw new Exception("xml内容和node路径均不能为空");
        }
        String[] arrayOfString = getElementsXML(xmlNode, cName);

        if (arrayOfString == null) {
            arrayOfString = new String[0];
        }
        return arrayOfString;
    }

    /**
     * Reads the first match's leading text: "<uid>42</uid>" gives "42", while "<uid/>", a first
     * child that is an element, or no match at all gives "".
     */
    public static String getSingleElementsTextByTagName(Vector<?> paramVector) throws Exception {
        if (paramVector.size() < 2) {
            throw new Exception("应该存在至少两个参数");
        }
        String xmlNode = String.valueOf(paramVector.get(0)).trim();
        String cName = String.valueOf(paramVector.get(1)).trim();
        if (("".equals(xmlNode)) || ("".equals(cName))) {
            throw new Exception("xml内容和node路径均不能为空");
        }
        String text = null;

        Document document = createDocumnet(xmlNode);
        NodeList localNodeList = document.getElementsByTagName(cName);
        if (localNodeList.getLength() != 0) {
            Node localNode = localNodeList.item(0);
            // Only the first child is read, so for mixed content such as "<a>x<b/>y</a>" the
            // result is "x".
            localNode = localNode.getFirstChild();

            String value = null;
            if (localNode != null) {
                value = localNode.getNodeValue();
            }
            if (value == null) {
                text = "";
            } else
                text = value;
        }
        if (text == null)
            text = "";
        return text;
    }

    private static String asXML(Node paramNode) throws Exception {
        StringBuilder localStringBuilder = new StringBuilder();
        try {
            // Type 1 is an element and type 3 a text node; any other node type, such as a comment
            // or CDATA section, renders as an empty string.
            if (paramNode.getNodeType() == 1) {
                localStringBuilder.append("<" + paramNode.getNodeName());
                // Attributes are written in the order the NamedNodeMap gives, which need not match
                // the source text.
                localStringBuilder.append(getAttribute(paramNode.getAttributes()));
                localStringBuilder.append(">");
                localStringBuilder.append(getChildNodes(paramNode));
                localStringBuilder.append("</" + paramNode.getNodeName() + ">");
            } else if (paramNode.getNodeType() == 3) {
                localStringBuilder.append(getChildNodes(paramNode));
            }
        } catch (Exception cause) {
            Log.e(TAG, cause.getMessage(), cause);
            throw new Exception(cause.getMessage());
        }
        return localStringBuilder.toString();
    }

    private static String getAttribute(NamedNodeMap paramNamedNodeMap) throws Exception {
        StringBuilder localStringBuilder = new StringBuilder();
        if (paramNamedNodeMap != null) {
            int j = 0;
            while (j < paramNamedNodeMap.getLength()) {
                Node localNode = paramNamedNodeMap.item(j);
                String attrName = localNode.getNodeName();
                String attrValue = localNode.getNodeValue();
                // Each attribute is rendered as a leading space, name="escaped value" and a
                // trailing tab, e.g. id="a&amp;b" for the value a&b.
                localStringBuilder.append(" " + attrName + "=\"" + TextUtils.htmlEncode(attrValue) + "\"\t");
                j++;
            }
            return localStringBuilder.toString();
        }
        return localStringBuilder.toString();
    }

    private static String getChildNodes(Node paramNode) throws Exception {
        StringBuilder localStringBuilder = new StringBuilder();
        if (paramNode.hasChildNodes()) {
            NodeList nodeInnerList = paramNode.getChildNodes();
            for (int k = 0; k < nodeInnerList.getLength(); ++k) {
                // Recurses through asXML, so the whole subtree is serialised depth-first.
                localStringBuilder.append(asXML(nodeInnerList.item(k)));
            }
        }
        // Children come first, then the node's own value, escaped. Elements have a null value, so
        // only text nodes contribute here, which is how asXML renders text.
        localStringBuilder.append(paramNode.getNodeValue() == null ? "" : TextUtils.htmlEncode(paramNode.getNodeValue()));
        return localStringBuilder.toString();
    }

    /**
     * Returns null rather than throwing when the content fails to parse or a node cannot be
     * serialised; getElementsByTagName maps that null to an empty array.
     */
    private static String[] getElementsXML(String xmlNode, String cName) {
        try {
            Document document = createDocumnet(xmlNode);
            NodeList localNodeList = document.getElementsByTagName(cName);
            String array[] = new String[localNodeList.getLength()];
            String elementXML = "";
            for (int k = 0; k < localNodeList.getLength(); k++) {
                Node node = localNodeList.item(k);
                elementXML = asXML(node);
                array[k] = elementXML;
            }

            return array;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static String[] xmlParses(Vector<?> staxVector) throws Exception {
        if (staxVector.size() < 2) {
            throw new Exception("应该存在至少两个参数");
        }
        // Only the first two entries are used; the path text itself is interpreted by ParsStrPath.
        String xmlNode = String.valueOf(staxVector.get(0)).trim();
        String nodePath = String.valueOf(staxVector.get(1)).trim();

        if (("".equals(xmlNode)) || ("".equals(nodePath))) {
            throw new Exception("xml内容和node路径均不能为空");
        }
        String[] arrayOfString = xmlPath(xmlNode, nodePath);

        return arrayOfString;
    }

    /**
     * The first name of the top segment is matched anywhere in the document, and the later names
     * are matched level by level among direct children. Each child segment first keeps one node of
     * the current list by its 1-based index, then matches its own names starting below that node.
     * Any exception, including a path that ParsStrPath rejects, is logged and gives an empty
     * array.
     */
    private static String[] xmlPath(String xmlNode, String path) {
        try {

            XMLStrPath strXMLPath = new ParsStrPath(path).parseStr();

            List<String> nodeNames = strXMLPath.getNodeNames();
            if (strXMLPath.getNodeNames().size() == 0) {
                return new String[0];
            }
            //得到第一个节点的匹配项
            List<Node> resultNodeList = parseFirstNode(xmlNode, nodeNames.get(0));

            // With a single name the list from parseFirstNode is used as is.
            if (nodeNames.size() > 1) {
                resultNodeList = parseNodes(resultNodeList, nodeNames, true);
            }

            // The final segment reached here decides how parseResultNodeList turns nodes into
            // strings.
            while (strXMLPath.haseChild()) {
                List<Node> childNodeList = parseChildNodeList(resultNodeList, strXMLPath);

                strXMLPath = strXMLPath.getChildXMLStrPath();
                resultNodeList = parseNodes(childNodeList, strXMLPath.getNodeNames(), false);
            }
            return parseResultNodeList(resultNodeList, strXMLPath);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return new String[0];
    }

    /**
     * For names [a, b, c] with isFirstChild true, the a nodes are taken as given and each pass
     * keeps direct children named b, then c. Only direct children are checked, so a deeper c under
     * b is not found.
     */
    private static List<Node> parseNodes(List<Node> childNodeList, List<String> nodeName, boolean isFirstChild) {
        List<Node> tempChildNodeList = null;
        int start = 0;
        if (isFirstChild) {
            start = 1;
        }

        for (int i = start; i < nodeName.size(); i++) {

            tempChildNodeList = new ArrayList<Node>();
            for (int j = 0; j < childNodeList.size(); j++) {
                NodeList tempNodeList = childNodeList.get(j).getChildNodes();
                for (int m = 0; m < tempNodeList.getLength(); m++) {
                    if (nodeName.get(i).equals(tempNodeList.item(m).getNodeName())) {
                        tempChildNodeList.add(tempNodeList.item(m));
                    }
                }
            }

            childNodeList = tempChildNodeList;
        }

        // This is the list from the last pass, i.e. the nodes matching the final name.
        return tempChildNodeList;
    }

    private static List<Node> parseFirstNode(String xmlContent, String tagName) throws Exception {
        List<Node> resultNode = new ArrayList<Node>();

        Document document = createDocumnet(xmlContent);

        NodeList nodeList = document.getElementsByTagName(tagName);

        // NodeList order is document order, which is what the 1-based indexes in later steps count
        // against.
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                resultNode.add(nodeList.item(i));
            }

            return resultNode;
        } else {
            return resultNode;
        }
    }

    /**
     * Keeps just the node at the segment's 1-based index: with an index of 2 and three nodes, the
     * second node is kept; with only one node the list is empty.
     */
    private static List<Node> parseChildNodeList(List<Node> resultNodeList, XMLStrPath strPath) {
        List<Node> nodeList = new ArrayList<Node>();
        int index = strPath.getNodeNameIndex() - 1;

        if (resultNodeList.size() > index) {
            nodeList.add(resultNodeList.get(index));
        }
        return nodeList;
    }

    @SuppressWarnings("null")
    private static String[] parseResultNodeList(List<Node> resultNodeList, XMLStrPath strPath) {
        List<String> result = new ArrayList<String>();

        // index is 1-based and advances for every list position, including skipped null nodes, so
        // it stays aligned with the node's position.
        int index = 1;
        for (int i = 0; i < resultNodeList.size(); i++) {
            Node node = resultNodeList.get(i);
            if (node != null) {
                //元素属性作为节点返回
                if (strPath.isIndexItemAttr()) {
                    if (strPath.getNodeNameIndex() == index) {
                        if (node.hasAttributes()) {
                            NamedNodeMap attrs = node.getAttributes();

                            if ("*".equals(strPath.getNodeAttrName())) {
                                for (int j = 0; j < attrs.getLength(); j++) {
                                    result.add(attrs.item(j).getNodeValue());
                                }
                            } else {
                                // An absent attribute adds nothing, so the result can be shorter
                                // than the node list.
                                node = attrs.getNamedItem(strPath.getNodeAttrName());

                                if (node != null) {
                                    result.add(node.getNodeValue());
                                }
                            }
                        }
                    }
                } else {//返回元素的值
                    if (strPath.getNodeAttrName() != null) {//判断是否有元素的属性获取
                        if (node.hasAttributes()) {
                            NamedNodeMap attrs = node.getAttributes();

                            if ("*".equals(strPath.getNodeAttrName())) {
                                for (int j = 0; j < attrs.getLength(); j++) {
                                    result.add(attrs.item(j).getNodeValue());
                                }
                            } else {
                                node = attrs.getNamedItem(strPath.getNodeAttrName());

                                if (node != null) {
                                    result.add(node.getNodeValue());
                                }
                            }
                        }
                    } else {
                        // Empty elements add "" even when an index is set, so for nodes <x/> and
                        // <x>v</x> with index 2 the result is ["", "v"].
                        if (node.getFirstChild() == null) {
                            result.add("");
                        } else {
                            String nodeValue = node.getFirstChild().getNodeValue();

                            if (nodeValue != null) {
                                if (strPath.getNodeNameIndex() != -1) {
                                    if (strPath.getNodeNameIndex() == index) {
                                        result.add(nodeValue == null ? "" : nodeValue);
                                        // Returns as soon as the indexed node is reached, so later
                                        // nodes are never examined.
                                        return result.toArray(new String[0]);
                                    }
                                } else {
                                    result.add(nodeValue);
                                }
                            }
                        }
                    }
                }
            }
            index++;
        }


        return result.toArray(new String[0]);
    }

}
