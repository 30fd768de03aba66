/*
 * Adds an exception type description to an element by invoking the
 * dataprovider_getExceptionTypeList mashup. Most elements are looked up by their ExceptionType
 * attribute and receive ExceptionTypeDescription. A Query element without ExceptionType is looked
 * up by its Name and receives DisplayName. getOutputAttributeName picks the target attribute from
 * the element name, and both the skip check and the write use it.
 */
package com.ibm.isccs.core.dataproviders;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSExceptionTypeDataProvider implements ISCUIAdditionalDataProvider {

	public SCCSExceptionTypeDataProvider() {
	}

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {

		
		if(interestingElement != null)
		{
			String interestingElemName = interestingElement.getNodeName();
			String outputAttrName = getOutputAttributeName(interestingElement.getNodeName());
			
	    	// ExceptionType takes precedence over Name: a Query with both is looked up by
	    	// ExceptionType, but the result still goes to DisplayName.
	    	if(interestingElement.hasAttribute("ExceptionType") && !interestingElement.hasAttribute(outputAttrName))
	    	{
	    		String exceptionType = interestingElement.getAttribute("ExceptionType");
		    	evaluateExceptionType(exceptionType,interestingElement, context);
	    	}
	    	else if("Query".equals(interestingElemName)&&(interestingElement.hasAttribute("Name")) && !interestingElement.hasAttribute(outputAttrName))
	    	{
    		   String exceptionType = interestingElement.getAttribute("Name");
    		   evaluateExceptionType(exceptionType,interestingElement, context);
	    	}
		}
			
    	
    }

	private void evaluateExceptionType(String exceptionType,
			Element interestingElement, SCUIContext context) {
		Element exceptionTypeInput = SCXmlUtil.createDocument("ExceptionType").getDocumentElement();
		exceptionTypeInput.setAttribute("ExceptionType", exceptionType);
		
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getExceptionTypeList", exceptionTypeInput, context);
		
		Iterator<Element> typeIter = SCXmlUtil.getChildren(eOutput);
		// The first returned child with a non-empty description is used and the loop stops. If no
		// child has one, the element is left unchanged.
		while(typeIter.hasNext())
		{
			Element typeElem = typeIter.next();
			String desc = typeElem.getAttribute("ExceptionTypeDescription");
			if(!SCUtil.isVoid(desc))
			{
				String attrName = getOutputAttributeName(interestingElement.getNodeName());
				interestingElement.setAttribute(attrName, desc);
				break;
			}
			
		}
	}

	private String getOutputAttributeName(String interestingElemName) {
		if("Query".equals(interestingElemName))
			return "DisplayName";
		else
			return "ExceptionTypeDescription";
	}

	

}
