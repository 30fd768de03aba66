/* Stand-in for the UI framework's base of a mashup that calls one backend API, which the
 * project's base mashups extend: execute runs massageInput, the API call through the backend
 * stand-in, massageOutput, then the additional data providers registered for the output's
 * elements. A null input stands for the definition's input template, if it has one. */
package com.sterlingcommerce.ui.web.platform.mashup;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIAdditionalDataProviderHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCUIXAPIMashup {

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element inputEl = input != null ? (Element) input : defaultInput(mashupMetaData, uiContext);
		Element apiInput = massageInput(inputEl, mashupMetaData, uiContext);
		Element output = callAPI(apiInput, mashupMetaData, uiContext);
		output = massageOutput(output, mashupMetaData, uiContext);
		SCUIAdditionalDataProviderHelper.addAdditionalData(uiContext, apiInput, output);
		return output;
	}

	private Element defaultInput(SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element input = SCXmlUtil.getChildElement(
				SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API"), "Input");
		Element template = input == null ? null : SCXmlUtil.getFirstChildElement(input);
		return template == null ? null : SCXmlUtil.getCopy(template);
	}

	protected Element callAPI(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return APIManager.invoke(mashupMetaData.getMashupId(), mashupMetaData.getApiName(), apiInput);
	}

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outEl;
	}
}
