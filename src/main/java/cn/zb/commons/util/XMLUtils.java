/*
 * Parses an XML string with dom4j and reads single values by XPath. A parse failure becomes a
 * logged warning and a null Document, and a missing or non-numeric value becomes null or the
 * caller's default.
 */
package cn.zb.commons.util;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {

	public static Document parse(String xml) {
		try {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Also stops the parser from fetching an external DTD named in a DOCTYPE.
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return reader.read(new InputSource(new StringReader(xml)));
		} catch (DocumentException e) {
			ApiLogger.warn(e);
			return null;
		} catch (SAXException e) {
			ApiLogger.warn(e);
			return null;
		}
	}

	public static String getValueAsText(Node node,String xpath){
		Node target = node.selectSingleNode(xpath);
		if(target==null){
			return null;
		}
		return target.getStringValue();
	}
	
	public static int getValueAsInt(Node node,String xpath,int defaultValue){
		String value = getValueAsText(node,xpath);
		if(value==null){
			return defaultValue;
		}
		try {
			// createNumber accepts forms such as "12", "0x1F" or "3.7", and intValue truncates, so
			// "3.7" gives 3; empty or malformed text falls back to defaultValue.
			return NumberUtils.createNumber(value).intValue();
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

}
