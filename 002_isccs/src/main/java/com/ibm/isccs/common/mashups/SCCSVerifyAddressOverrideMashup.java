/*
 * massageInput and massageOutput share state through the transaction data map. For users with
 * permission ISCADDOVR001, massageInput stores the request under verifyAddressInput before the
 * base class adjusts it, and massageOutput reads it back. A response that may be used as a single
 * result only gets OriginalKey set from PersonInfoKey. For any other response, a permitted user
 * gets the stored request marked as user-entered, enriched with descriptions from the first
 * result, and imported into the output.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 
 * Keeps the verify address input for users with the override permission and adds it to the output of verify address
 *
 */
public class SCCSVerifyAddressOverrideMashup extends SCCSBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (SCUIAuthorizationHelper.hasPermission(uiContext, "ISCADDOVR001")){
			// The map holds the element passed in, taken before the base class call.
			uiContext.getTransactionDataMap().put("verifyAddressInput", inputEl);
		}
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if(!SCUtil.isVoid(outEl)) {
			// A missing ProceedWithSingleAVSResult reads as true and a missing
			// TotalNumberOfRecords reads as 1, so a response with neither attribute takes this
			// branch. TotalNumberOfRecords=3 goes to the override branch instead.
			if(SCXmlUtil.getBooleanAttribute(outEl, "ProceedWithSingleAVSResult", true) && 
					SCXmlUtil.getIntAttribute(outEl, "TotalNumberOfRecords", 1) <= 1) {
				ArrayList<Element> personInfoElemList = SCXmlUtil.getChildren(outEl, "PersonInfo");
				for(Element personInfoShpElem : personInfoElemList) {
					String personInfoKey = personInfoShpElem.getAttribute("PersonInfoKey");
					personInfoShpElem.setAttribute("OriginalKey", personInfoKey);
				}
			}
			
			else if (SCUIAuthorizationHelper.hasPermission(uiContext, "ISCADDOVR001")){
				Element eInput = (Element) uiContext.getTransactionDataMap().get("verifyAddressInput");
				if (!SCUtil.isVoid(eInput)){
					eInput.setAttribute("UserEnteredAddress", "Y");
					// CountryDesc and TitleDesc are copied only when present, so the user's own
					// values are not blanked by an empty result.
					Element ePersonInfo = SCXmlUtil.getFirstChildElement(outEl);
					if (!SCUtil.isVoid(ePersonInfo)){
						if (!SCUtil.isVoid(ePersonInfo.getAttribute("CountryDesc"))){
							eInput.setAttribute("CountryDesc", ePersonInfo.getAttribute("CountryDesc"));
						}
						if (!SCUtil.isVoid(ePersonInfo.getAttribute("TitleDesc"))){
							eInput.setAttribute("TitleDesc", ePersonInfo.getAttribute("TitleDesc"));
						}
						String personInfoKey = ePersonInfo.getAttribute("PersonInfoKey");
						ePersonInfo.setAttribute("OriginalKey", personInfoKey);
					}
					// The user-entered request is added into the output after the returned
					// addresses.
					SCXmlUtil.importElement(outEl, eInput);
				}
			}
		}
		return outEl;
	}

}
