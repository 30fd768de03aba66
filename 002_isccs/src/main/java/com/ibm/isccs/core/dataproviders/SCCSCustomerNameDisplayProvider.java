package com.ibm.isccs.core.dataproviders;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.text.MessageFormat;

import org.w3c.dom.Element;

/**
 * Always sets FullName and overwrites any existing value.
 */
public class SCCSCustomerNameDisplayProvider implements ISCUIAdditionalDataProvider {

	public SCCSCustomerNameDisplayProvider() {
		
	}

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {

			if(interestingElement != null)
			{
				String sFirstName=interestingElement.getAttribute("FirstName");
				String sLastName=interestingElement.getAttribute("LastName");
				//Both first name and last name present: use the message format from the bundle
				if(!SCUtil.isVoid(sFirstName) && !SCUtil.isVoid(sLastName))
				{

					// In the bundle pattern {0} is replaced by firstname and {1} is replaced by lastname
					String bundleEntry= YFCI18NUtils.getString("CustomerNameFormat",YFCLocale.getDefaultLocale());
					// Example: with the pattern "{1}, {0}", John and Smith give "Smith, John".
					// MessageFormat treats single quotes as quoting, so a literal apostrophe must
					// be doubled in the bundle.
					Object[] args = {sFirstName,sLastName};
					// Use the MessageFormat to format the arguments according to the pattern obtained from bundle
					String sFullName = MessageFormat.format(bundleEntry, args);
					interestingElement.setAttribute("FullName", sFullName);
				}
				else if(!SCUtil.isVoid(sFirstName))
				{
		    		// A single name is used as it is, without the bundle pattern.
		    		interestingElement.setAttribute("FullName", sFirstName);
				}
				else if(!SCUtil.isVoid(sLastName))
				{
		    		interestingElement.setAttribute("FullName", sLastName);
				}
				else //Neither name present: FullName is set to a single blank
				{
		    		interestingElement.setAttribute("FullName", " ");
				}
			}
	    	
	    
	}

	

}
