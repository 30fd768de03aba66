package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.IASConstants;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

/**
 * This class update status description further to framework provided implementation
 * 
 *  
 */
public class WSCStatusDataProvider implements ISCUIAdditionalDataProvider {
	private static final String PROCESS_TYPE_KEY = "ORDER_DELIVERY";
	/** 
	 *
	 * @param context the SCUIContext containing the information for this 
	 * AdditionalDataProvider call.
	 * @param apiInput the input xml document to the API that was called, or 
	 * the input document that was to be sent to the API that was going to be 
	 * called.  This will most likely be null for UI Processor calls.  Adding 
	 * data to this element will cause this new data to be provided to the API 
	 * when it is called.
	 * @param apiOutput the output xml document returned from the API that was
	 * called, or the output document that is about to be returned to the API
	 * that called this rendering. This will most likely be null for UI 
	 * Processor and UI Transaction calls.
	 * @param interestingElement this element provides a hint as to what UI 
	 * logic this call is related to. For renderings (and most all other 
	 * cases) this will be the root of the given input documents.  For Data 
	 * Pickers (and possibly other UI Tree / List List widgets, this may be 
	 * the selected element in the tree.
	 *  
	 */
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
			Element interestingElement) {

		if (interestingElement != null) {
			String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
			if(SCUtil.isVoid(callingOrgCode)){
				YFCElement userElement = (YFCElement) context.getSession().getAttribute(IASConstants.SESSION_CURRENT_USER);
				callingOrgCode = userElement.getAttribute("EnterpriseCode");
			}	
			if (SCUtil.equals(interestingElement.getNodeName(),"Shipment")) {
				String localizedStatus = "";
				if (interestingElement.hasAttribute("Status") && !interestingElement.hasAttribute("DisplayStatus")) {
					if (!SCUIUtils.isVoid(interestingElement.getAttribute("Status"))) {

						String statusDescription = WSCDataProviderUtils.getStatusDescriptionByStatus(
								context, callingOrgCode,
								interestingElement.getAttribute("Status"), PROCESS_TYPE_KEY);
						if(!SCUIUtils.isVoid(statusDescription)){
							localizedStatus = SCUILocalizationHelper.getDBString(context,statusDescription);
						}
						if (!SCUIUtils.isVoid(localizedStatus)) {
							interestingElement.setAttribute("DisplayStatus",
									localizedStatus);
						}
					}
				}
			}
		}
		
	
	}

}
