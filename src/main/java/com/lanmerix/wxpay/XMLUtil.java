/*
 * Turns a flat XML reply into a map of element names to text and hands it to a callback on the
 * caller's thread.
 */
package com.lanmerix.wxpay;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtil {
	/**
	 * Hands the elements of a flat &lt;xml&gt; reply, name to text (CDATA included), to back;
	 * null when the reply is not such XML.
	 */
	public static void doXMLParseM(String xml, PostSuccess.XMLback back) {
		Map<String, String> map = null;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// A root with any other name gives null, the same as unparsable text. Only direct
			// children are read. A nested element's text is joined into its parent's value, and a
			// repeated name keeps the last value.
			if ("xml".equals(root.getNodeName())) {
				map = new HashMap<String, String>();
				NodeList nodes = root.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						map.put(node.getNodeName(), node.getTextContent());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		back.xmlSuccess(map);
	}
}
