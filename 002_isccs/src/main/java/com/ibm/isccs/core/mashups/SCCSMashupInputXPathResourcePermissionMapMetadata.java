package com.ibm.isccs.core.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class holds the metadata to define permission(s) for the mashup input field.
 */

public class SCCSMashupInputXPathResourcePermissionMapMetadata {
	private String mashupId;
	private Map<String, List<String>> xpathMaps;
	/**
	 * As filled by SCCSCoreInitServlet, this holds only XPaths that have at least one non-empty
	 * NotAllowed value. Other XPaths have no entry.
	 */
	private Map<String, List<String>> xpathNotAllowedValueListMaps;
	private Element mashupElement;

	
	public Map<String, List<String>> getXpathNotAllowedValueListMaps() {
		return xpathNotAllowedValueListMaps;
	}

	/**
	 * Both element accessors are synchronized, so a copy is never taken while the element is being
	 * replaced.
	 */
	public synchronized void setMashupElement(Element mashupElement) {
		this.mashupElement = mashupElement;
	}

	public String getMashupId() {
		return mashupId;
	}

	public void setMashupId(String mashupId) {
		this.mashupId = mashupId;
	}

	public Map<String, List<String>> getXpathMaps() {
		return xpathMaps;
	}

	public void setXpathMaps(Map<String, List<String>> xpathMaps) {
		this.xpathMaps = xpathMaps;
	}
	
	public synchronized Element getMashupElement() {
		//a copy is returned so the stored element is never modified by callers
		return SCXmlUtil.getCopy(mashupElement);
	}

	/**
	 * The map is taken as given. Its values are expected to be lists of strings keyed by XPath.
	 */
	public void setXpathNotAllowedValueListMaps(Map xPathNotAllowedListMap) {
		xpathNotAllowedValueListMaps = xPathNotAllowedListMap;
	}
}
