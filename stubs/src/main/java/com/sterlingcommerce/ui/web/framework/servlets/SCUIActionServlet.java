/* Part of the UI framework stand-in (the host): the *.do endpoint. It runs the SCUIAction that
 * the controller metadata maps to the request's path (without .do) and forwards to the page
 * mapped to the action's result. */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIHostUtils;
import com.sterlingcommerce.ui.web.platform.controller.SCUIControllerRegistry;
import com.sterlingcommerce.ui.web.platform.struts.SCUIAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SCUIActionServlet extends SCUIEndpointServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getServletPath().replaceFirst("\\.do$", "");
		Element action = SCUIControllerRegistry.getAction(path);
		if (action == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No action for " + path);
			return;
		}
		String forward = null;
		try {
			SCUIAction instance = (SCUIAction) SCUIHostUtils.newInstance(action.getAttribute("class"));
			String result = instance.execute(new SCUIContext(request, response));
			for (Element f : SCXmlUtil.getChildren(action, "forward"))
				if (f.getAttribute("name").equals(result))
					forward = f.getAttribute("path");
			if (forward == null)
				throw new SCUIException("No forward for result " + result + " of " + path);
		} catch (RuntimeException e) {
			writeError(response, e);
			return;
		}
		request.getRequestDispatcher(forward).forward(request, response);
	}
}
