/* Stand-in for the platform's version registry. */
package com.yantra.ycp.common;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

public class VersionManager {
	public static YFCElement getVersionsXML() {
		return YFCDocument.createDocument("Versions").getDocumentElement();
	}
}
