/* Stand-in for the UI framework's registry of mashup template references, filled at start from
 * the /mashuptemplates files: <templaterefs><templateref id="x"><Order .../></templateref>
 * </templaterefs>. A mashup definition's element with templateRef="x" takes that template's
 * content when the definition is loaded. */
package com.sterlingcommerce.ui.web.framework.mashup;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SCUITemplateRefsHelper {
	private static final Map<String, Element> templates = new ConcurrentHashMap<String, Element>();

	public static void loadTemplateRefs(String path, ServletContext context) {
		for (Element ref : SCXmlUtil.getChildren(SCUIHostUtils.readXml(context, path, "template_file_not_found"), "templateref"))
			templates.put(ref.getAttribute("id"), ref);
	}

	public static int getTemplateRefCount() {
		return templates.size();
	}

	/** Replaces the content of every element under root that names a template reference. */
	public static void resolve(Element root) {
		String id = root.getAttribute("templateRef");
		Element template = id.isEmpty() ? null : templates.get(id);
		if (template != null) {
			root.removeAttribute("templateRef");
			while (root.getFirstChild() != null)
				root.removeChild(root.getFirstChild());
			for (Node n = template.getFirstChild(); n != null; n = n.getNextSibling())
				root.appendChild(root.getOwnerDocument().importNode(n, true));
		}
		for (Element child : SCXmlUtil.getChildrenList(root))
			resolve(child);
	}
}
