/* Stand-in for the UI framework's base of a paginated mashup. Its input is a page request,
 * <Page PageNumber=".." PageSize=".."><API Name="getOrderList"><Input><Order/></Input></API></Page>;
 * massageInput sets the page size that getMassagedPageSize gives, the backend stand-in is called
 * with the inner API and input, and the answer comes back as <Page ..><Output>answer</Output></Page>
 * (an answer that is already a Page is taken as it is). */
package com.sterlingcommerce.ui.web.platform.mashup;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCUIPaginatedXAPIMashup extends SCUIXAPIMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pageSize = getMassagedPageSize(inputEl, inputEl.getAttribute("PageSize"), mashupMetaData, uiContext);
		if (pageSize != null && !pageSize.isEmpty())
			inputEl.setAttribute("PageSize", pageSize);
		return inputEl;
	}

	public String getMassagedPageSize(Element inputEl, String currentPageSize, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		return currentPageSize;
	}

	@Override
	protected Element callAPI(Element pageInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element api = SCXmlUtil.getChildElement(pageInput, "API");
		String apiName = api == null || api.getAttribute("Name").isEmpty() ? mashupMetaData.getApiName()
				: api.getAttribute("Name");
		Element apiInput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(api, "Input"));
		Element answer = APIManager.invoke(mashupMetaData.getMashupId(), apiName, apiInput);
		if (answer != null && "Page".equals(answer.getNodeName()))
			return answer;
		Element page = SCXmlUtil.createDocument("Page").getDocumentElement();
		page.setAttribute("PageNumber", pageInput.getAttribute("PageNumber"));
		page.setAttribute("PageSize", pageInput.getAttribute("PageSize"));
		Element output = SCXmlUtil.createChild(page, "Output");
		if (answer != null)
			SCXmlUtil.importElement(output, answer);
		return page;
	}
}
