/* Part of the UI framework stand-in (the host): the request endpoint that runs a wizard rule.
 * POST /wizard/<wizardId>/<ruleId> with an XML body (the controller input) answers
 * <WizardRuleResult Outcome=".." Page=".." CancelNext="Y|N"/>, the page being the one that the
 * wizard definition maps the outcome to. The page's other named inputs that a rule reads as request
 * attributes (e.g. GoToGiftOptions_input) come as query parameters, each an XML element:
 * /wizard/w/r?GoToGiftOptions_input=<Input Action="GiftOptions"/> (URL-encoded). */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIWizardHelper;
import com.sterlingcommerce.ui.web.platform.utils.SCUIWizardUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SCUIWizardServlet extends SCUIEndpointServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			Element input = readControllerInput(request);
			for (String name : java.util.Collections.list(request.getParameterNames()))
				request.setAttribute(name, SCXmlUtil.createFromString(request.getParameter(name)).getDocumentElement());
			String[] path = pathSegments(request);
			Element rule = SCUIWizardHelper.getRule(path[0], path.length > 1 ? path[1] : "");
			SCUIContext uiContext = new SCUIContext(request, response);
			String outcome = SCUIWizardHelper.runRule(rule, input, uiContext);
			Element result = SCXmlUtil.createDocument("WizardRuleResult").getDocumentElement();
			result.setAttribute("Outcome", outcome);
			for (Element o : SCXmlUtil.getChildren(rule, "outcome"))
				if (o.getAttribute("value").equals(outcome))
					result.setAttribute("Page", o.getAttribute("page"));
			result.setAttribute("CancelNext", uiContext.getAttribute(SCUIWizardUtils.CANCEL_NEXT) != null ? "Y" : "N");
			writeXml(response, HttpServletResponse.SC_OK, result);
		} catch (RuntimeException e) {
			writeError(response, e);
		}
	}
}
