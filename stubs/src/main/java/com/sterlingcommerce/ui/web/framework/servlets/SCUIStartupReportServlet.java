/* Part of the UI framework stand-in (the host): loaded after the app's init servlets, it logs
 * how many entries each registry of the host read at start. */
package com.sterlingcommerce.ui.web.framework.servlets;

import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUITemplateRefsHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.platform.controller.SCUIControllerRegistry;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIAdditionalDataProviderHelper;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIWizardHelper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.LoggerFactory;

public class SCUIStartupReportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		LoggerFactory.getLogger(SCUIStartupReportServlet.class).info(
				"{} started: {} mashups, {} wizards, {} template refs, {} data providers, {} db-localized attributes, "
						+ "{} JSON transformations, {} allowed error attributes, {} actions",
				getServletContext().getServletContextName(), SCUIMashupHelper.getMashupCount(),
				SCUIWizardHelper.getWizardCount(), SCUITemplateRefsHelper.getTemplateRefCount(),
				SCUIAdditionalDataProviderHelper.getDataProviderCount(),
				SCUIPresentationDataConversionHelper.getConvertorCount(), SCUIJSONUtils.getTransformationCount(),
				SCUIErrorCleanupUtils.getAllowedAttributeCount(), SCUIControllerRegistry.getActionCount());
	}
}
