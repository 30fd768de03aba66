/* Stand-in for the UI framework's JSON conversion: the XPaths that are always sent as JSON objects
 * or arrays, and JSON text read into XML over org.json: {"Root":{"A":{"PageSize":"20"},"B":[{..},{..}]}}
 * becomes <Root><A PageSize="20"/><B/><B/></Root> (objects become elements, arrays repeated
 * elements, other values attributes). */
package com.sterlingcommerce.ui.web.framework.utils;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIJSONUtils {
	private static final Set<String> objectXpaths = ConcurrentHashMap.newKeySet();
	private static final Set<String> arrayXpaths = ConcurrentHashMap.newKeySet();

	public static void forceXpathToTransformObject(String xpath) {
		objectXpaths.add(xpath);
	}

	public static void forceXpathToTransformArray(String xpath) {
		arrayXpaths.add(xpath);
	}

	public static int getTransformationCount() {
		return objectXpaths.size() + arrayXpaths.size();
	}

	public static Document getXmlFromJSON(String json) {
		JSONObject top = new JSONObject(json);
		String rootName = top.keys().next();
		Document doc = SCXmlUtil.createDocument(rootName);
		fill(doc.getDocumentElement(), top.getJSONObject(rootName));
		return doc;
	}

	private static void fill(Element element, JSONObject object) {
		for (String key : object.keySet()) {
			Object value = object.get(key);
			if (value instanceof JSONObject) {
				fill(SCXmlUtil.createChild(element, key), (JSONObject) value);
			} else if (value instanceof JSONArray) {
				for (Object item : (JSONArray) value)
					fill(SCXmlUtil.createChild(element, key), (JSONObject) item);
			} else {
				element.setAttribute(key, String.valueOf(value));
			}
		}
	}
}
