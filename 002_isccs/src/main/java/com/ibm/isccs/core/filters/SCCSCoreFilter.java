/*
 * Wraps each request passed down the filter chain so that a localized "Call_Center" label is
 * registered under the "WUFConsole" key in the log registry while the rest of the chain runs, and
 * times that work when the logger's timer is on. Setup in init only writes debug messages through
 * two helpers, and destroy does nothing.
 */
package com.ibm.isccs.core.filters;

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

public class SCCSCoreFilter implements Filter {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(SCCSCoreFilter.class);

	@Override
	public void destroy() {
		
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		initBypassParamsMap(filterConfig.getServletContext());
		initApplicableParamsMap(filterConfig.getServletContext());

	}

	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if (logger.isTimerEnabled()) {
            logger.beginTimer("SCCS Core Filter: doFilter");
        }
		// The remove call in the finally block gets the same key and the same localized value, so
		// the entry added here is the one taken out.
		YFCLogRegistry.add("WUFConsole", YFCI18NUtils.getString("Call_Center", YFCLocale.getDefaultLocale()));
		try{
			chain.doFilter(request, response);
		} finally {
			YFCLogRegistry.remove("WUFConsole", YFCI18NUtils.getString("Call_Center", YFCLocale.getDefaultLocale()));
			if (logger.isTimerEnabled()) {
	            logger.endTimer("SCCS Core Filter: doFilter");
	        }
		}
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
