/*
 * Builds a Versions document for the UI from the version list the platform reports. Each child of
 * that list is read in turn. An entry with prefix wsc becomes a WSCVersion element, whose Version
 * child also carries the build version and build number split out of the entry's Version text. An
 * entry with prefix ysc becomes an AddtionalVersion element, and entries with other prefixes are
 * skipped.
 */
package com.ibm.wsc.about.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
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
 * This mashup combines the data from VersionManager to one xml and passes into ui.
 *
 */
public class WSCGetVersionManager implements ISCUIMashup {

    public Object execute(Object input, SCUIMashupMetaData mashup, SCUIContext ctx) { 
        
        YFCElement versions = VersionManager.getVersionsXML();
        Document doc = SCXmlUtil.createDocument("Versions");
        Element ele = doc.getDocumentElement();
        List<Element> versionElem;
        // The YFC element is serialized and reparsed to get a DOM element that SCXmlUtil can walk.
        Element versionElement = YFCDocument.getDocumentFor(versions.getString()).getDocument().getDocumentElement();
        versionElem = SCXmlUtil.getChildrenList(versionElement);
        Iterator<Element> itr = versionElem.iterator();
        while (itr.hasNext()) {
            Element elemVersion = itr.next();
            String prefix = SCXmlUtil.getAttribute(elemVersion, "Prefix");
            if (prefix.equals("wsc")) {
                String wccBuildInfo = SCXmlUtil.getAttribute(elemVersion, "Version");
                // Only the first two space-separated tokens are used: "1.2 (345)" gives
                // BuildVersion "1.2" and BuildNumber "345", because the regex strips one leading
                // "(" and one trailing ")". With fewer than two tokens, both values stay empty.
                String[] values = wccBuildInfo.split(" ");
                String buildVersion = "";
                String buildNumber = "";
                if (!SCUtil.isVoid(values) && values.length >= 2) {
                    buildVersion = values[0];
                    buildNumber = values[1].replaceAll("^\\(|\\)$", "");
                }
                Element wccversion = SCXmlUtil.createChild(ele, "WSCVersion");
                Element versn = SCXmlUtil.createChild(wccversion, "Version");
                // Comment and the full Version text are copied unchanged next to the split values.
                versn.setAttribute("Comment", SCXmlUtil.getAttribute(elemVersion, "Comment"));
                versn.setAttribute("Version", SCXmlUtil.getAttribute(elemVersion, "Version"));
                versn.setAttribute("BuildVersion", buildVersion);
                versn.setAttribute("BuildNumber", buildNumber);
             }
            else if(prefix.equals("ysc")) {
                Element otherversion = SCXmlUtil.createChild(ele, "AddtionalVersion");
                Element versn = SCXmlUtil.createChild(otherversion, "Version");
                versn.setAttribute("Comment", SCXmlUtil.getAttribute(elemVersion, "Comment"));
                versn.setAttribute("Version", SCXmlUtil.getAttribute(elemVersion, "Version"));
            }
            versionElement = doc.getDocumentElement();
        }

        return versionElement;
    }
}
