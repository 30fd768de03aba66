/*
 * Before the parent's output massaging runs, the alert's exception type is matched against the
 * mashup Config to pick a detail screen and note type. The DetailDescription attribute is then
 * trimmed. Text that begins with "<" is parsed and nested under a new AlertDetails child, and the
 * attribute is removed; plain text is left as it is.
 */
package com.ibm.isccs.alert.mashups;

import com.ibm.isccs.common.mashups.SCCSOrderByAPIMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class gets the details of a single Alert.
 * 
 * massageOutput
 * 	Sets the detail screen and note type for the alert's exception type from the mashup Config,
 * 	and expands an XML DetailDescription into an AlertDetails element.
 */
public class SCCSGetAlertDetailsMashup extends SCCSOrderByAPIMashup{

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String detailDesc = outEl.getAttribute("DetailDescription");
		Element mashupElem = mashupMetaData.getMashupElement();
		setAlertTypePanel(outEl,SCXmlUtil.getChildElement(mashupElem, "Config"));
		
		if (!SCUIUtils.isVoid(detailDesc)) {  // strip surrounding whitespace before checking for XML content
			detailDesc = detailDesc.trim();
		}
		// Only text that starts with "<" after trimming is parsed as XML, so a free-text
		// description stays an attribute.
		if (!SCUIUtils.isVoid(detailDesc) && detailDesc.startsWith("<")) {
			Document detailDoc = SCXmlUtil.createFromString(detailDesc);
			Element alertDetails = SCXmlUtil.createChild(outEl, "AlertDetails");
			SCXmlUtil.importElement(alertDetails, detailDoc.getDocumentElement());
			outEl.removeAttribute("DetailDescription");
		}
		return super.massageOutput(outEl, mashupMetaData, uiContext);
	}
	
	/**
	 * Walks the ExceptionTypeList entries in document order and uses the first entry whose
	 * ExceptionType matches and that either has no MandatoryAttribute child or has one whose
	 * Attribute XPath gives a non-empty value on the output. A matching entry with an empty
	 * mandatory value is passed over, so a later entry for the same type can still win. When no
	 * entry qualifies, null is passed and only the list-level NoteType can apply.
	 */
	private void setAlertTypePanel(Element outEl,Element configElem){
		
		String exceptionType = outEl.getAttribute("ExceptionType");
		Element exceptionTypeListElem = SCXmlUtil.getChildElement(configElem, "ExceptionTypeList"); 
		
		for (Element exceptionTypeElem : SCXmlUtil.getChildrenList(exceptionTypeListElem)) {
			String curExceptionType = exceptionTypeElem.getAttribute("ExceptionType");
			if(curExceptionType.equals(exceptionType)){
				Element mandatoryAttr = SCXmlUtil.getChildElement(exceptionTypeElem, "MandatoryAttribute");
				if(SCUIUtils.isVoid(mandatoryAttr)){
					setAlertTypeAttributes(outEl,exceptionTypeListElem,exceptionTypeElem);
					return;
				}
				String mandField = mandatoryAttr.getAttribute("Attribute");
				String mandValue = SCXmlUtil.getXpathAttribute(outEl, mandField);
				if(!SCUIUtils.isVoid(mandValue)){
					setAlertTypeAttributes(outEl,exceptionTypeListElem,exceptionTypeElem);
					return;
				}
			}
		}	
		setAlertTypeAttributes(outEl,exceptionTypeListElem,null);
	}
	
	/**
	 * DetailScreenID is set only from a chosen entry. NoteType comes from the entry when it has
	 * that attribute, otherwise from the list element's NoteType, and is otherwise left unchanged.
	 */
	private void setAlertTypeAttributes(Element outEl, Element exceptionTypeListElem, Element exceptionTypeElem) {
		
		if( ! SCUIUtils.isVoid(exceptionTypeElem)){
			outEl.setAttribute("DetailScreenID", exceptionTypeElem.getAttribute( "ScreenID"));
		}
		if( ! SCUIUtils.isVoid(exceptionTypeElem) && exceptionTypeElem.hasAttribute("NoteType") ){
			outEl.setAttribute("NoteType", exceptionTypeElem.getAttribute("NoteType"));
		}
		else if(exceptionTypeListElem.hasAttribute("NoteType") ){
			outEl.setAttribute("NoteType",exceptionTypeListElem.getAttribute("NoteType"));
		}
	}
}
