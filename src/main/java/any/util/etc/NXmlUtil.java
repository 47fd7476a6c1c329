/*
 * Builds XML declaration strings and parses XML text or files into DOM documents with external
 * entity and DTD loading turned off. It also flattens DOM nodes into the NSingleData and
 * NMultiData containers. nodeListToMultiData calls nodeToSingleData for each element, which calls
 * getCDataNodesValue to join the text of each child element. Parse failures of any kind surface as
 * NSysException.
 */
package any.util.etc;

import any.core.config.NConfig;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.util.file.NFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NXmlUtil {

	private NXmlUtil() {}

	/**
	 * Uses version "1.0" and the configured charset name, so the declared encoding follows NConfig
	 * rather than the platform default.
	 */
	public static String getXmlHeader() {
		return getXmlHeader("1.0", NConfig.getCharsetName());
	}

	public static String getXmlHeader(String version) {
		return getXmlHeader(version, NConfig.getCharsetName());
	}

	/**
	 * For ("1.0", "UTF-8") this yields <?xml version="1.0" encoding="UTF-8"?> with no trailing
	 * newline.
	 */
	public static String getXmlHeader(String version, String encoding) {
    return new StringBuffer()
      .append("<?xml version=\"").append(version)
      .append("\" encoding=\"").append(encoding).append("\"?>").toString();
	}

	/**
	 * The whole file is read into a String first, so the parse goes through the same reader and
	 * parser settings as parse(String).
	 */
	public static Document parse(File file) throws NException {
		return parse(NFileUtil.readAll(file));
	}

	public static Document parse(String string) throws NException {
		StringReader sr = null;
		try {
			sr = new StringReader(string);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs are resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new InputSource(sr));
		} catch (ParserConfigurationException e) {
			throw new NSysException("ParserConfigurationException in NXmlUtil.parse");
		} catch (IOException e) {
			throw new NSysException("IOException in NXmlUtil.parse");
		}	catch (SAXException e) {
			throw new NSysException("SAXException in NXmlUtil.parse");
		} finally {
      if (sr != null) try {sr.close();} catch (Exception e) {e.printStackTrace();}
		}
	}

  /**
   * Splits every "]]>" so the text can sit inside one CDATA section: "a]]>b" becomes
   * "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b". Null gives an empty string.
   */
  public static String getCDataReplace(String text) {
    if (text == null) return "";
    return text.replaceAll("]]>", "]]]]><![CDATA[>");
  }

  /**
   * Joining all node values lets text that is split across several text and CDATA nodes come back
   * as one string.
   */
  public static String getCDataNodesValue(NodeList nodeList) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0, ii = nodeList.getLength(); i < ii; i++) sb.append(nodeList.item(i).getNodeValue());
    return sb.toString();
  }

  public static NSingleData nodeToSingleData(Node node) {
    NSingleData result = new NSingleData();
    NodeList childNodeList = node.getChildNodes();
    for (int i = 0, ii = childNodeList.getLength(); i < ii; i++) {
      Node childNode = childNodeList.item(i);
      // Only element children that have content are copied, keyed by tag name; for
      // <row><id>1</id><note/></row> the result holds id="1" and no note entry.
      if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getChildNodes().getLength() != 0)
        result.setString(childNode.getNodeName(), getCDataNodesValue(childNode.getChildNodes()));
    }
    return result;
  }

  public static NMultiData nodeListToMultiData(NodeList nodeList) {
    NMultiData result = new NMultiData();
    for (int i = 0, ii = nodeList.getLength(); i < ii; i++) {
      // Text and whitespace nodes between elements are skipped, so each element in the list yields
      // one row.
      if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
        result.addSingleData(nodeToSingleData(nodeList.item(i)));
    }
    return result;
  }
}
