/* Stand-in for the UI framework's request context, written from its callers in this project: it
 * wraps the servlet request, response and session. Its attributes are the request's attributes,
 * so the controller input is seen both here and on the request. */
package com.sterlingcommerce.ui.web.framework.context;

import com.yantra.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SCUIContext {
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final Map<String, Object> transactionData = new HashMap<String, Object>();
	private String callingOrganizationCode;

	public SCUIContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public ServletContext getServletContext() {
		return request.getServletContext();
	}

	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		request.removeAttribute(name);
	}

	public Map<String, Object> getTransactionDataMap() {
		return transactionData;
	}

	public String getCallingOrganizationCode() {
		return callingOrganizationCode;
	}

	public void setCallingOrganizationCode(String code) {
		callingOrganizationCode = code;
	}

	/** The signed-in user's record, as the sign-in put it in the session, or null. */
	public YFCElement getCurrentUser() {
		HttpSession session = request.getSession(false);
		return session == null ? null : (YFCElement) session.getAttribute("CurrentUser");
	}

	public SCUIUserPreferences getUserPreferences() {
		return new SCUIUserPreferences(getCurrentUser());
	}

	public SCUISecurityContext getSecurityContext() {
		return new SCUISecurityContext(getCurrentUser());
	}
}
