/* Part of the input-validation library stand-in: a filter that gives the request's parameters
 * to the application through the validation helper that the app set up at start in its servlet
 * context, so that each value the validation settings name arrives as its rule hands it back.
 * A value that fails its rule fails the request. With no helper set up, values pass as they are. */
package com.sterlingcommerce.security.dv.web;

import com.sterlingcommerce.security.dv.SCValidationException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SCUIValidationFilter implements Filter {
	@Override
	public void init(FilterConfig config) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Looked up per request: filters start before the app's start servlets.
		final SCUIWebValidationHelper helper = (SCUIWebValidationHelper) request.getServletContext()
				.getAttribute(SCUIWebValidationHelper.ATTRIBUTE);
		if (helper == null) {
			chain.doFilter(request, response);
			return;
		}
		chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
			@Override
			public String getParameter(String name) {
				try {
					return helper.getValidInput(name, super.getParameter(name));
				} catch (SCValidationException e) {
					throw new IllegalStateException(e);
				}
			}
		}, response);
	}

	@Override
	public void destroy() {
	}
}
