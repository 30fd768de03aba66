/*
 * Gives each request for the login page a new HTTP session. When a session already exists and the
 * request URL contains the path set in the login page context parameter, the old session is
 * invalidated and a fresh one is created before the chain continues. Non-HTTP requests pass
 * through untouched, and the timer wraps the whole call.
 */
package com.ibm.isccs.core.filters;

import com.ibm.isccs.core.SCCSConstants;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class SCCSLoginSecureFilter implements Filter {
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(SCCSLoginSecureFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if (logger.isTimerEnabled()) {
			logger.beginTimer("SCCS Login Secure Filter: doFilter");
        }

		try{
			if(!(request instanceof HttpServletRequest)){
				chain.doFilter(request, response);
				return;
			}
			// getSession(false) never creates a session, so a first visit that has no session
			// skips the reset entirely.
			if(((HttpServletRequest)request).getSession(false) != null){
				String loginPageURL = ((HttpServletRequest)request).getSession(false).getServletContext().getInitParameter(SCCSConstants.INITIAL_LOGIN_PAGE_CONTEXT_PARAM_NAME);
				if(((HttpServletRequest)request).getRequestURL().toString().indexOf(loginPageURL) != -1 ){
					((HttpServletRequest)request).getSession(false).invalidate();
					((HttpServletRequest)request).getSession(true);
				}
			}
			chain.doFilter(request, response);
		} finally {
			if (logger.isTimerEnabled()) {
				logger.endTimer("SCCS Login Secure Filter: doFilter");
	        }
		}
		
	}

	@Override
	public void destroy() {
		
	}

}
