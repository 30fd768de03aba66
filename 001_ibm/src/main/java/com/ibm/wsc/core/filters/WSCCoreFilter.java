/*
 * Servlet filter that, for each request, adds a log registry entry named "WUFConsole" whose value
 * is the "Web_Store" string localized for the default locale. It then passes the request down the
 * chain, removes that same entry, and closes a timer around the whole pass when timing is enabled.
 * init hands the servlet context to two private setup methods, and destroy does nothing.
 */
package com.ibm.wsc.core.filters;

import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogRegistry;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class WSCCoreFilter implements Filter {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(WSCCoreFilter.class);

	public void init(FilterConfig filterConfig) throws ServletException {

		initBypassParamsMap(filterConfig.getServletContext());

		initApplicableParamsMap(filterConfig.getServletContext());
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// This begin pairs with the endTimer in the finally block, which is guarded by the same
		// check and uses the same label.
		if (logger.isTimerEnabled()) {
			logger.beginTimer("WSC Core Filter: doFilter");
		}

		YFCLogRegistry.add("WUFConsole", YFCI18NUtils.getString(
				"Web_Store", YFCLocale.getDefaultLocale()));
		
		// The finally block removes the entry even when the chain throws, so each add is matched
		// by a remove with the same localized value.
		try{
			chain.doFilter(request, response);
		}finally{
			YFCLogRegistry.remove("WUFConsole", YFCI18NUtils.getString(
					"Web_Store", YFCLocale.getDefaultLocale()));
			if (logger.isTimerEnabled()) {
				logger.endTimer("WSC Core Filter: doFilter");
			}
		}

	}

	public void destroy() {
		// nothing to do here.
	}

	private void initBypassParamsMap(ServletContext servletContext) {

		if (logger.isDebugEnabled()) {
			logger.debug("SCUICSRFTokenValidator: Initializing bypass URI list from context parameters ...");
		}

	}

	private void initApplicableParamsMap(ServletContext servletContext) {

		if (logger.isDebugEnabled()) {
			logger.debug("SCUICSRFTokenValidator: Initializing applicable URI list from context parameters ...");
		}

		
	}

}
