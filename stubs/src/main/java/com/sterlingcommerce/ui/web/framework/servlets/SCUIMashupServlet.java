/* Part of the UI framework stand-in (the host): the request endpoint that runs a mashup by id.
 * POST /mashup/<mashupId> with an XML body (the controller input; the mashup gets a copy of it
 * as its input) answers the mashup's output XML. Query parameters (?IsExchangeFlow=Y) become
 * request attributes, as earlier steps of the same request (a wizard rule) would have set them. */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SCUIMashupServlet extends SCUIEndpointServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			Element input = readControllerInput(request);
			String[] path = pathSegments(request);
			if (request.getQueryString() != null)
				for (String pair : request.getQueryString().split("&"))
					request.setAttribute(URLDecoder.decode(pair.replaceFirst("=.*", ""), "UTF-8"),
							URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), "UTF-8"));
			Object output = SCUIMashupHelper.invokeMashup(path.length > 0 ? path[0] : "",
					input == null ? null : SCXmlUtil.getCopy(input), new SCUIContext(request, response));
			writeXml(response, HttpServletResponse.SC_OK, output);
		} catch (RuntimeException e) {
			writeError(response, e);
		}
	}
}
