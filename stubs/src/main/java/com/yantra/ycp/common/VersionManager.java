/* Stand-in for the platform's version registry: one <Version Prefix=".." Version=".." Comment=".."/>
 * per deployed component, read from the META-INF/component-version.properties that the build
 * stamps into each component (the apps' classes and this stand-in framework) from its pom. */
package com.yantra.ycp.common;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;

public class VersionManager {
	public static final String VERSION_RESOURCE = "META-INF/component-version.properties";

	public static YFCElement getVersionsXML() {
		YFCElement versions = YFCDocument.createDocument("Versions").getDocumentElement();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = VersionManager.class.getClassLoader();
		try {
			for (URL url : new LinkedHashSet<URL>(Collections.list(loader.getResources(VERSION_RESOURCE)))) {
				Properties component = new Properties();
				try (InputStream in = url.openStream()) {
					component.load(in);
				}
				YFCElement version = versions.createChild("Version");
				version.setAttribute("Prefix", component.getProperty("Prefix", ""));
				version.setAttribute("Version", component.getProperty("Version", ""));
				version.setAttribute("Comment", component.getProperty("Comment", ""));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + VERSION_RESOURCE, e);
		}
		return versions;
	}
}
