/* Stand-in for the UI framework's registry of additional data providers, filled at start from
 * the app's data-provider file: <dataproviders><dataprovider class="a.B"><element name="PersonInfo"/>
 * </dataprovider></dataproviders>. After a mashup's massageOutput the pipeline calls each provider
 * on each output element (the root included) whose name it is registered for (a name such as
 * "OrderLine/Item" stands for an Item whose parent is an OrderLine), unless the request
 * context carries skipDataProvider="Y". A class is registered once per element name, so loading
 * the file again (a second start in one JVM) does not run it twice. */
package com.sterlingcommerce.ui.web.platform.helpers;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCUIAdditionalDataProviderHelper {
	private static final Map<String, List<ISCUIAdditionalDataProvider>> providers = new ConcurrentHashMap<String, List<ISCUIAdditionalDataProvider>>();

	public static void loadAdditionalDataProvidersXML(String path, ServletContext context) {
		for (Element def : SCXmlUtil.getChildren(SCUIHostUtils.readXml(context, path, "dataprovider_file_not_found"), "dataprovider")) {
			ISCUIAdditionalDataProvider provider = (ISCUIAdditionalDataProvider) SCUIHostUtils.newInstance(def.getAttribute("class"));
			for (Element name : SCXmlUtil.getChildren(def, "element")) {
				List<ISCUIAdditionalDataProvider> list = providers.computeIfAbsent(name.getAttribute("name"),
						k -> new CopyOnWriteArrayList<ISCUIAdditionalDataProvider>());
				list.removeIf(p -> p.getClass() == provider.getClass());
				list.add(provider);
			}
		}
	}

	public static int getDataProviderCount() {
		int count = 0;
		for (List<ISCUIAdditionalDataProvider> list : providers.values())
			count += list.size();
		return count;
	}

	public static void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput) {
		if (apiOutput == null || providers.isEmpty() || context != null && "Y".equals(context.getAttribute("skipDataProvider")))
			return;
		List<Element> elements = new ArrayList<Element>();
		elements.add(apiOutput);
		NodeList all = apiOutput.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
			elements.add((Element) all.item(i));
		for (Element element : elements) {
			List<ISCUIAdditionalDataProvider> list = new ArrayList<ISCUIAdditionalDataProvider>();
			list.addAll(providers.getOrDefault(element.getNodeName(), Collections.<ISCUIAdditionalDataProvider>emptyList()));
			if (element.getParentNode() != null)
				list.addAll(providers.getOrDefault(element.getParentNode().getNodeName() + "/" + element.getNodeName(), Collections.<ISCUIAdditionalDataProvider>emptyList()));
			for (ISCUIAdditionalDataProvider provider : list)
				provider.addAdditionalData(context, apiInput, apiOutput, element);
		}
	}
}
