/* Stand-in for the UI framework's mashup definition: one <mashup> element of a /mashups file,
 * e.g. <mashup id="x" class="a.B" pageSizeType="OrderList"><API Name="getOrderList"><Input>..
 * </Input></API><Config>..</Config></mashup>. */
package com.sterlingcommerce.ui.web.framework.mashup;

import org.w3c.dom.Element;

public class SCUIMashupMetaData {
	private final Element mashupElement;

	public SCUIMashupMetaData(Element mashupElement) {
		this.mashupElement = mashupElement;
	}

	public String getMashupId() {
		return mashupElement.getAttribute("id");
	}

	public String getMashupClass() {
		return mashupElement.getAttribute("class");
	}

	public String getPageSizeType() {
		return mashupElement.getAttribute("pageSizeType");
	}

	/** The API name of the definition, or an empty string. */
	public String getApiName() {
		for (org.w3c.dom.Node n = mashupElement.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "API".equals(n.getNodeName()))
				return ((Element) n).getAttribute("Name");
		}
		return "";
	}

	/** A copy, so that callers that add elements to it do not change the registered definition. */
	public Element getMashupElement() {
		return (Element) mashupElement.cloneNode(true);
	}
}
