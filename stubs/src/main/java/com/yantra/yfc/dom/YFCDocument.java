/* Stand-in for the utility library's DOM document wrapper: a thin layer over an
 * org.w3c.dom.Document, written from its callers in this project. */
package com.yantra.yfc.dom;

import org.w3c.dom.Document;

import com.sterlingcommerce.baseutil.SCXmlUtil;

public class YFCDocument {
	private final Document document;

	public YFCDocument(Document document) {
		this.document = document;
	}

	/** A new document whose root element has the given name. */
	public static YFCDocument createDocument(String rootName) {
		return new YFCDocument(SCXmlUtil.createDocument(rootName));
	}

	/** Parses XML text. */
	public static YFCDocument getDocumentFor(String xml) {
		return new YFCDocument(SCXmlUtil.createFromString(xml));
	}

	/** Wraps an existing DOM document (no copy). */
	public static YFCDocument getDocumentFor(Document document) {
		return new YFCDocument(document);
	}

	public Document getDocument() {
		return document;
	}

	public YFCElement getDocumentElement() {
		return new YFCElement(document.getDocumentElement());
	}
}
