/*
 * Reads the platform version list from VersionManager and parses its XML text again into a DOM
 * element. It then copies selected entries into a new Versions document. An entry with Prefix isc
 * becomes a WCCVersion child that carries Comment, the raw Version, and a BuildVersion and
 * BuildNumber split out of the Version text. An entry with Prefix ysc becomes an AddtionalVersion
 * child with only Comment and Version, and entries with any other prefix are skipped.
 */
package com.ibm.isccs.about.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.ycp.common.VersionManager;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class when executed returns the version details of the "isc" and "ysc" components.
 */
public class SCCSGetVersionManager implements ISCUIMashup 
{
	public Object execute(Object input, SCUIMashupMetaData mashup, SCUIContext ctx) 
	{
		// Get the version XML from VersionManger
		YFCElement versions = VersionManager.getVersionsXML();
		Document doc = SCXmlUtil.createDocument("Versions");
		Element root = doc.getDocumentElement();
		// The YFCElement is turned into its string form and parsed into a W3C DOM element, so that
		// SCXmlUtil can walk its children.
		Element versionElement = YFCDocument.getDocumentFor( versions.getString()).getDocument().getDocumentElement();
		List<Element> versionElem = SCXmlUtil.getChildrenList(versionElement);
		
		for(Iterator<Element> itr = versionElem.iterator();itr.hasNext();)
		{
			Element elemVersion = itr.next();
			String prefix = SCXmlUtil.getAttribute(elemVersion, "Prefix");
			if(prefix.equals("isc")){
				String wccBuildInfo = SCXmlUtil.getAttribute(elemVersion, "Version");
				// The Version text is split on single spaces: the first token is the build version
				// and the last is the build number.
				String []values = wccBuildInfo.split(" ");
				String buildVersion = values[0];
				// Only a leading "(" and a trailing ")" are removed. For example, a Version of
				// "10.0 HF3 (B42)" gives BuildVersion "10.0" and BuildNumber "B42". A single-token
				// Version gives the same value for both.
				String buildNumber = values[values.length-1].replaceAll("^\\(|\\)$", "");
				Element wccversion = SCXmlUtil.createChild(root, "WCCVersion");
				Element versn = SCXmlUtil.createChild(wccversion, "Version");
				versn.setAttribute("Comment", SCXmlUtil.getAttribute(elemVersion,"Comment"));
				versn.setAttribute("Version", SCXmlUtil.getAttribute(elemVersion, "Version"));
				versn.setAttribute("BuildVersion", buildVersion);
				versn.setAttribute("BuildNumber", buildNumber);	
			
			}else		
			if(prefix.equals("ysc")){
				Element otherversion = SCXmlUtil.createChild(root, "AddtionalVersion");
				Element versn = SCXmlUtil.createChild(otherversion, "Version");
				versn.setAttribute("Comment", SCXmlUtil.getAttribute(elemVersion,"Comment"));
				versn.setAttribute("Version", SCXmlUtil.getAttribute(elemVersion, "Version"));
			}
			// Once any child has been visited, versionElement points at the Versions root that is
			// being built, and that root is what the method returns.
			versionElement = doc.getDocumentElement();
		}
		return versionElement;
	}
	
}
