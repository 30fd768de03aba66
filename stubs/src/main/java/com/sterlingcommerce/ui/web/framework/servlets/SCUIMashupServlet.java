/* Part of the UI framework stand-in (the host): the request endpoint that runs a mashup by id.
 * POST /mashup/<mashupId> with an XML body (the controller input) answers the mashup's output
 * XML. The mashup's input is a copy of the body, unless the query parameter mashupInput gives the
 * mashup an input of its own (mashupInput= with no value: no input). Query parameters are also
 * request attributes (see SCUIEndpointServlet), as earlier steps of the same request (a wizard
 * rule) would have set them: ?IsExchangeFlow=Y. */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.io.IOException;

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
			Object own = request.getAttribute("mashupInput");
			Element mashupInput = own != null ? (own instanceof Element ? (Element) own : null)
					: input == null ? null : SCXmlUtil.getCopy(input);
			Object output = SCUIMashupHelper.invokeMashup(path.length > 0 ? path[0] : "", mashupInput,
					new SCUIContext(request, response));
			writeXml(response, HttpServletResponse.SC_OK, output);
		} catch (RuntimeException e) {
			writeError(response, e);
		}
	}
}
