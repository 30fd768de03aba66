/*
 * Works out the customer master organization used to look up a customer's payment methods,
 * starting from the request's seller and enterprise codes. With an input element it rewrites that
 * element. With none, it reads and updates the controller input stored on the request. In both
 * paths an enterprise-derived value wins over a seller-derived one, and the raw seller code stays
 * when neither lookup yields anything.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * This mashup inserts the organization code to be used to retrieve customer payment method list in the XML.
 */

public class SCCSGetCustomerPaymentMethodListForOrderMashup extends SCCSBaseMashup {

	public SCCSGetCustomerPaymentMethodListForOrderMashup() {

	}

	/**
	 * @Overridden
	 */
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if(inputEl != null)
		{
			// The base handling runs first, before the seller and enterprise codes are stripped
			// from the input.
			super.massageInput(inputEl, mashupMetaData, uiContext);
			Element elem = mashupMetaData.getMashupElement();
			String sEnterpriseCode = inputEl.getAttribute("EnterpriseCode");
			String sOrganizationCode = inputEl.getAttribute("SellerOrganizationCode");
			String sellerCustomerMasterOrganizationCode = sOrganizationCode;
			String enterpriseCustomerMasterOrganizationCode = sEnterpriseCode;
			String sCustomerMasterOrganizationCode = sOrganizationCode;
			// The seller code is removed so the API sees only the resolved OrganizationCode. The
			// master lookup replaces the default only when it returns a non-void value.
			if(!SCUtil.isVoid(sOrganizationCode)){
				inputEl.removeAttribute("SellerOrganizationCode");
				sellerCustomerMasterOrganizationCode = SCCSMashupUtils.getCustomerMasterOrganizationCode(uiContext, sOrganizationCode);
				if(!SCUIUtils.isVoid(sellerCustomerMasterOrganizationCode)){
					sCustomerMasterOrganizationCode = sellerCustomerMasterOrganizationCode;
				}
			}
			if(!SCUtil.isVoid(sEnterpriseCode)){
				inputEl.removeAttribute("EnterpriseCode");
					// The enterprise is looked up only when it differs from the seller, ignoring
					// case. For example, seller S1 mapping to CM1 and enterprise E1 mapping to CM2
					// ends with CM2, while E1 mapping to nothing keeps CM1.
					if(!sEnterpriseCode.equalsIgnoreCase(sOrganizationCode)){
						enterpriseCustomerMasterOrganizationCode = SCCSMashupUtils.getCustomerMasterOrganizationCode(uiContext, sEnterpriseCode);
						if(!SCUIUtils.isVoid(enterpriseCustomerMasterOrganizationCode)){
							sCustomerMasterOrganizationCode = enterpriseCustomerMasterOrganizationCode;
						}
					}
			}
			inputEl.setAttribute("OrganizationCode", sCustomerMasterOrganizationCode);
		}else{
			// Without an input element the same steps run on the request's scControllerInput,
			// writing CustomerOrganizationCode there and leaving its codes in place. The method
			// then returns the null input.
			Element scControllerInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
			String sEnterpriseCode = scControllerInput.getAttribute("EnterpriseCode");
			String sOrganizationCode = scControllerInput.getAttribute("SellerOrganizationCode");
			String sellerCustomerMasterOrganizationCode = sOrganizationCode;
			String enterpriseCustomerMasterOrganizationCode = sEnterpriseCode;
			String sCustomerMasterOrganizationCode = sOrganizationCode;
			if(!SCUtil.isVoid(sOrganizationCode)){
				sellerCustomerMasterOrganizationCode = SCCSMashupUtils.getCustomerMasterOrganizationCode(uiContext, sOrganizationCode);
				if(!SCUIUtils.isVoid(sellerCustomerMasterOrganizationCode)){
					sCustomerMasterOrganizationCode = sellerCustomerMasterOrganizationCode;
				}
			}
			if(!SCUtil.isVoid(sEnterpriseCode)){
				if(!sEnterpriseCode.equalsIgnoreCase(sOrganizationCode)){
					enterpriseCustomerMasterOrganizationCode = SCCSMashupUtils.getCustomerMasterOrganizationCode(uiContext, sEnterpriseCode);
					if(!SCUIUtils.isVoid(enterpriseCustomerMasterOrganizationCode)){
						sCustomerMasterOrganizationCode = enterpriseCustomerMasterOrganizationCode;
					}
				}
				
			}
			scControllerInput.setAttribute("CustomerOrganizationCode", sCustomerMasterOrganizationCode);
		}
		
		return inputEl;
	}

}
