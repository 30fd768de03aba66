/* Stand-in for the framework's description of one API call, <API Name="..."/>. */
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.dom.YFCElement;

public class APICall {
	private final YFCElement apiElement;

	public APICall(YFCElement apiElement) {
		this.apiElement = apiElement;
	}

	public String getApiName() {
		return apiElement.getAttribute("Name");
	}
}
