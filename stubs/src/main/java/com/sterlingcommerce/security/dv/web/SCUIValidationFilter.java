/* Part of the input-validation library stand-in: a filter that gives the request's parameters
 * to the application through the validation helper set up at start, so that each value the
 * validation settings name arrives as its rule hands it back. A value that fails its rule
 * fails the request. */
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
	private SCUIWebValidationHelper helper;

	@Override
	public void init(FilterConfig config) {
		helper = SCUIWebValidationHelper.getInstanceFor(config.getServletContext(), getClass().getClassLoader());
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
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
