/* Part of the UI framework stand-in (the host): the shared steps of its request endpoints. The
 * XML body of a request becomes the controller input, seen both as the request attribute
 * scControllerInput and through SCUIContext, held under a parent element with the query parameters
 * as attributes (the screen data, e.g. ?landingScreenForWizard=X). Each query parameter is also a
 * request attribute, as the page's other named inputs are: an XML value (GoToGiftOptions_input=
 * <Input Action="GiftOptions"/>, URL-encoded) as its element, another value as it is (IsExchangeFlow=Y).
 * Answers are XML, and an error answers
 * <Errors><Error ErrorDescription=".." (whitelisted attributes)/></Errors> with a failing status. */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIAuthorizationException;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class SCUIEndpointServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(SCUIEndpointServlet.class);
	public static final String CONTROLLER_INPUT = "scControllerInput";

	/** The request body as the controller input, or null for an empty body. */
	protected Element readControllerInput(HttpServletRequest request) throws IOException {
		byte[] body = request.getInputStream().readAllBytes();
		for (Map.Entry<String, String[]> p : request.getParameterMap().entrySet())
			request.setAttribute(p.getKey(), p.getValue()[0].startsWith("<")
					? SCXmlUtil.createFromString(p.getValue()[0]).getDocumentElement() : p.getValue()[0]);
		if (new String(body, "UTF-8").trim().isEmpty())
			return null;
		Element holder = SCXmlUtil.createDocument("ControllerInput").getDocumentElement();
		for (Map.Entry<String, String[]> p : request.getParameterMap().entrySet())
			holder.setAttribute(p.getKey(), p.getValue()[0]);
		Element input = SCXmlUtil.importElement(holder,
				SCXmlUtil.createFromStream(new java.io.ByteArrayInputStream(body)).getDocumentElement());
		request.setAttribute(CONTROLLER_INPUT, input);
		return input;
	}

	protected void writeXml(HttpServletResponse response, int status, Object output) throws IOException {
		Element element;
		if (output instanceof YFCElement)
			element = ((YFCElement) output).getDOMNode();
		else if (output instanceof Document)
			element = ((Document) output).getDocumentElement();
		else
			element = (Element) output;
		response.setStatus(status);
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write(element == null ? "" : SCXmlUtil.getString(element));
	}

	protected void writeError(HttpServletResponse response, RuntimeException e) throws IOException {
		log.warn("Request failed", e);
		if (e instanceof APIManager.XMLExceptionWrapper) {
			writeXml(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ((APIManager.XMLExceptionWrapper) e).getXML());
			return;
		}
		Element error = SCXmlUtil.createChild(SCXmlUtil.createDocument("Errors").getDocumentElement(), "Error");
		error.setAttribute("ErrorDescription", String.valueOf(e.getMessage()));
		if (e instanceof SCUIException)
			for (Map.Entry<String, String> a : SCUIErrorCleanupUtils.cleanAttributes(((SCUIException) e).getAttributes()).entrySet())
				error.setAttribute(a.getKey(), a.getValue());
		writeXml(response, e instanceof SCUIAuthorizationException ? HttpServletResponse.SC_FORBIDDEN
				: HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error.getOwnerDocument());
	}

	/** The segments of the path after the servlet's mapping, e.g. {"w", "r"} of /wizard/w/r. */
	protected String[] pathSegments(HttpServletRequest request) {
		String info = request.getPathInfo();
		return info == null ? new String[0] : info.replaceFirst("^/", "").split("/");
	}
}
