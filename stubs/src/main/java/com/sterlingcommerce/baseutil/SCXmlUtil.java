/* Stand-in for the framework's XML utility: builds, parses, walks, queries and prints
 * org.w3c.dom trees with the JDK's parser, XPath and Transformer. Written from its callers in
 * this project. Boolean flags in attributes are "Y"/"N". */
package com.sterlingcommerce.baseutil;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SCXmlUtil {

	private static DocumentBuilder builder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/** A new, empty document. */
	public static Document createDocument() {
		try {
			return builder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new document whose root element has the given name. */
	public static Document createDocument(String rootName) {
		try {
			Document doc = builder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static Document createFromString(String xml) {
		try {
			return builder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse XML string", e);
		}
	}

	public static Document createFromStream(InputStream in) {
		try {
			return builder().parse(in);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse XML stream", e);
		}
	}

	/** Parses a file path, or a URL when the name is not an existing file. */
	public static Document createFromFileOrUrl(String name) {
		try {
			File f = new File(name);
			return f.exists() ? builder().parse(f) : builder().parse(name);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse XML from " + name, e);
		}
	}

	/** First direct child element with that name, or null. */
	public static Element getChildElement(Element parent, String name) {
		return getChildElement(parent, name, false);
	}

	/** As above; when missing and create is true, a new child is appended and returned. */
	public static Element getChildElement(Element parent, String name, boolean create) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return create ? createChild(parent, name) : null;
	}

	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/** All direct child elements; empty for null. */
	public static ArrayList<Element> getChildrenList(Element parent) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	public static Iterator<Element> getChildren(Element parent) {
		return getChildrenList(parent).iterator();
	}

	/** Direct child elements with that name. */
	public static ArrayList<Element> getChildren(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Element e : getChildrenList(parent)) {
			if (e.getNodeName().equals(name)) {
				list.add(e);
			}
		}
		return list;
	}

	public static Element getFirstChildElement(Element parent) {
		ArrayList<Element> list = getChildrenList(parent);
		return list.isEmpty() ? null : list.get(0);
	}

	public static Element getLastChildElement(Element parent) {
		ArrayList<Element> list = getChildrenList(parent);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** The first direct child whose attribute has the given value, or null. */
	public static Element getChildElementBy(Element parent, String attrName, String value) {
		for (Element e : getChildrenList(parent)) {
			if (e.hasAttribute(attrName) && e.getAttribute(attrName).equals(value)) {
				return e;
			}
		}
		return null;
	}

	/** Direct children (of the given name, any name when it is void) whose attribute has the value. */
	public static ArrayList<Element> getElementsByAttribute(Element parent, String attrName, String value,
			String childName) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Element e : getChildrenList(parent)) {
			if ((SCUtil.isVoid(childName) || e.getNodeName().equals(childName))
					&& e.hasAttribute(attrName) && e.getAttribute(attrName).equals(value)) {
				list.add(e);
			}
		}
		return list;
	}

	/** The attribute value ("" when absent), or null for a null element. */
	public static String getAttribute(Element e, String name) {
		return e == null ? null : e.getAttribute(name);
	}

	public static boolean hasAttribute(Element e, String name) {
		return e != null && e.hasAttribute(name);
	}

	public static void setAttribute(Element e, String name, String value) {
		e.setAttribute(name, value);
	}

	/** Written as "Y" or "N". */
	public static void setAttribute(Element e, String name, boolean value) {
		e.setAttribute(name, value ? "Y" : "N");
	}

	public static void setAttribute(Element e, String name, int value) {
		e.setAttribute(name, String.valueOf(value));
	}

	/** Written in plain notation, e.g. 12.5 or 10000000 (never 1.0E7). */
	public static void setAttribute(Element e, String name, double value) {
		e.setAttribute(name, BigDecimal.valueOf(value).toPlainString());
	}

	/** Copies every attribute of source onto target, replacing same-named ones. */
	public static void setAttributes(Element source, Element target) {
		if (source == null || target == null) {
			return;
		}
		NamedNodeMap attrs = source.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			target.setAttribute(a.getName(), a.getValue());
		}
	}

	/** "Y", "true" and "yes" (any case) are true; anything else is false. */
	public static boolean getBoolean(String value) {
		return value != null && ("Y".equalsIgnoreCase(value.trim()) || "true".equalsIgnoreCase(value.trim())
				|| "yes".equalsIgnoreCase(value.trim()));
	}

	public static boolean getBooleanAttribute(Element e, String name) {
		return getBooleanAttribute(e, name, false);
	}

	/** The flag's value, or the default when the element or the attribute is void. */
	public static boolean getBooleanAttribute(Element e, String name, boolean defaultValue) {
		String v = getAttribute(e, name);
		return SCUtil.isVoid(v) ? defaultValue : getBoolean(v);
	}

	/** The attribute as a number; 0 when void. */
	public static double getDoubleAttribute(Element e, String name) {
		return getDoubleAttribute(e, name, 0);
	}

	/** The attribute as a number; the default when void. */
	public static double getDoubleAttribute(Element e, String name, double defaultValue) {
		String v = getAttribute(e, name);
		return SCUtil.isVoid(v) ? defaultValue : Double.parseDouble(v.trim());
	}

	/** The attribute as an int; 0 when void or not a number. */
	public static int getIntAttribute(Element e, String name) {
		return getIntAttribute(e, name, 0);
	}

	/** The attribute as an int (a decimal value is truncated); the default when void or not a number. */
	public static int getIntAttribute(Element e, String name, int defaultValue) {
		String v = getAttribute(e, name);
		if (SCUtil.isVoid(v)) {
			return defaultValue;
		}
		try {
			return new BigDecimal(v.trim()).intValue();
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/** Appends a deep copy of child (from any document) under parent and returns the copy. */
	public static Element importElement(Element parent, Element child) {
		if (parent == null || child == null) {
			return null;
		}
		Element copy = (Element) parent.getOwnerDocument().importNode(child, true);
		parent.appendChild(copy);
		return copy;
	}

	/** A deep copy of the element as the root of a new document. */
	public static Element getCopy(Element e) {
		if (e == null) {
			return null;
		}
		try {
			Document doc = builder().newDocument();
			Element copy = (Element) doc.importNode(e, true);
			doc.appendChild(copy);
			return copy;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Copies source's attributes onto target; existing target values are kept unless overwrite. */
	public static void mergeAttributes(Element source, Element target, boolean overwrite) {
		if (source == null || target == null) {
			return;
		}
		NamedNodeMap attrs = source.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (overwrite || !target.hasAttribute(a.getName())) {
				target.setAttribute(a.getName(), a.getValue());
			}
		}
	}

	/**
	 * Merges source into target: attributes as in mergeAttributes; each child element is merged
	 * into the target child of the same name and position among same-named siblings, or copied
	 * in when the target has no such child.
	 */
	public static void mergeElement(Element source, Element target, boolean overwrite) {
		if (source == null || target == null) {
			return;
		}
		mergeAttributes(source, target, overwrite);
		java.util.Map<String, Integer> seen = new java.util.HashMap<String, Integer>();
		for (Element child : getChildrenList(source)) {
			String name = child.getNodeName();
			int index = seen.merge(name, 1, Integer::sum) - 1;
			ArrayList<Element> existing = getChildren(target, name);
			if (index < existing.size()) {
				mergeElement(child, existing.get(index), overwrite);
			} else {
				importElement(target, child);
			}
		}
	}

	/** Detaches the node from its parent; null is ignored. */
	public static void removeNode(Node node) {
		if (node != null && node.getParentNode() != null) {
			node.getParentNode().removeChild(node);
		}
	}

	/** Elements matched by an XPath evaluated from the element, e.g. "OrderLine" or "Order/OrderLines/OrderLine". */
	public static ArrayList<Element> getElements(Element e, String xpath) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (e == null) {
			return list;
		}
		NodeList nodes = (NodeList) evaluate(e, xpath, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/** The first element matched by the XPath, or null. */
	public static Element getXpathElement(Element e, String xpath) {
		if (e == null) {
			return null;
		}
		Node n = (Node) evaluate(e, xpath, XPathConstants.NODE);
		return n instanceof Element ? (Element) n : null;
	}

	/** The string value of the XPath (e.g. "@RuleSetValue" or "Order/@OrderNo"); "" when nothing matches. */
	public static String getXpathAttribute(Element e, String xpath) {
		if (e == null) {
			return null;
		}
		return (String) evaluate(e, xpath, XPathConstants.STRING);
	}

	private static Object evaluate(Node context, String xpath, javax.xml.namespace.QName type) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, context, type);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Bad XPath " + xpath, ex);
		}
	}

	/** The node (document or element) as XML text, without an XML declaration. */
	public static String getString(Node node) {
		if (node == null) {
			return null;
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
