/* Stand-in for the utility library's DOM element wrapper: a thin layer over an
 * org.w3c.dom.Element, written from its callers in this project. */
package com.yantra.yfc.dom;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sterlingcommerce.baseutil.SCXmlUtil;

public class YFCElement {
	private final Element element;

	public YFCElement(Element element) {
		this.element = element;
	}

	/** The wrapped DOM element. */
	public Element getDOMNode() {
		return element;
	}

	public YFCDocument getOwnerDocument() {
		return new YFCDocument(element.getOwnerDocument());
	}

	/** The attribute value, "" when absent (as in DOM). */
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	public void setAttribute(String name, String value) {
		element.setAttribute(name, value);
	}

	/** Appends a new child element and returns it. */
	public YFCElement createChild(String name) {
		return new YFCElement(SCXmlUtil.createChild(element, name));
	}

	/** All descendant elements with that name, in document order. */
	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		NodeList nodes = element.getElementsByTagName(name);
		ArrayList<YFCElement> list = new ArrayList<YFCElement>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(new YFCElement((Element) nodes.item(i)));
		}
		return new YFCNodeList<YFCElement>(list);
	}

	/** The element as XML text. */
	public String getString() {
		return SCXmlUtil.getString(element);
	}
}
