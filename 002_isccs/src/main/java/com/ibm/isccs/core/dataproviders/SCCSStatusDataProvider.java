/*
 * Computes a localized status label chosen by the element's name, for Order, ReturnOrder,
 * ExchangeOrder, OrderLine, Customer and OrderStatus elements. Most branches write DisplayStatus;
 * Customer writes AggregateStatusDescription from the CUSTOMER_STATUS common code. The shared
 * displayOrderStatus helper prefers OverallStatus. Otherwise it localizes a status description and
 * wraps it in a partial-status pattern when multiple statuses exist.
 */
package com.ibm.isccs.core.dataproviders;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import java.text.MessageFormat;

import org.w3c.dom.Element;

public class SCCSStatusDataProvider implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
		
		if (interestingElement != null) {
			if(SCUtil.equals(interestingElement.getNodeName(), "Order") ||
					SCUtil.equals(interestingElement.getNodeName(), "ReturnOrder") ||
					SCUtil.equals(interestingElement.getNodeName(), "ExchangeOrder")){
			   // An existing but empty DisplayStatus is recomputed, not kept.
			   if(SCUtil.isVoid(interestingElement.getAttribute("DisplayStatus"))){
				   String temp = "";
				    // An order without a Status attribute uses the fixed description "Draft Order
				    // Created", unless OverallStatus is set.
				    if(!interestingElement.hasAttribute("Status") ){					
					   temp = displayOrderStatus(context,interestingElement.getAttribute("MultipleStatusesExist"),"Draft Order Created",interestingElement.getAttribute("OverallStatus"));
				    }
					else if(interestingElement.hasAttribute("MultipleStatusesExist") &&
							interestingElement.hasAttribute("MaxOrderStatusDesc") ){							
						 temp=displayOrderStatus(context,interestingElement.getAttribute("MultipleStatusesExist"),
									interestingElement.getAttribute("MaxOrderStatusDesc"),
									interestingElement.getAttribute("OverallStatus"));
				    }
						// When neither branch applies, temp stays empty and nothing is written.
						if(!SCUtil.isVoid(temp))
							interestingElement.setAttribute("DisplayStatus", temp);
			   }
			} else if(SCUtil.equals(interestingElement.getNodeName(), "OrderLine")){
			   if(SCUtil.isVoid(interestingElement.getAttribute("DisplayStatus"))){
					// For order lines, OverallStatus comes first, then MultipleStatusesExist
					// together with MaxLineStatusDesc, then plain Status. In the middle branch
					// OverallStatus is known to be empty, so the helper takes its description
					// path.
					if(!SCUtil.isVoid(interestingElement.getAttribute("OverallStatus"))){
						String temp = SCUILocalizationHelper.getDBString(context, interestingElement.getAttribute("OverallStatus"));
						interestingElement.setAttribute("DisplayStatus", temp);
					}else{
						if(!SCUtil.isVoid(interestingElement.getAttribute("MultipleStatusesExist")) && 
								!SCUtil.isVoid(interestingElement.getAttribute("MaxLineStatusDesc"))){
							String temp = displayOrderStatus(context,
									interestingElement.getAttribute("MultipleStatusesExist"),
									interestingElement.getAttribute("MaxLineStatusDesc"),
									interestingElement.getAttribute("OverallStatus"));
							if(!SCUtil.isVoid(temp))
								interestingElement.setAttribute("DisplayStatus", temp);
						}else {
							if(!SCUtil.isVoid(interestingElement.getAttribute("Status"))){
								String temp = SCUILocalizationHelper.getDBString(context, interestingElement.getAttribute("Status"));
								interestingElement.setAttribute("DisplayStatus", temp);
							}
						}
					}
			   }
			}else if(SCUtil.equals(interestingElement.getNodeName(), "Customer")){
				if(interestingElement.hasAttribute("AggregateStatus") &&
						!interestingElement.hasAttribute("AggregateStatusDescription")){
					String sCodeValue = interestingElement.getAttribute("AggregateStatus");
					String description = SCCSDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, "CUSTOMER_STATUS", null, null);
					if(!SCUtil.isVoid(description))
						interestingElement.setAttribute("AggregateStatusDescription", description);
				}
			} else if(SCUtil.equals(interestingElement.getNodeName(), "OrderStatus")){
				// For OrderStatus elements, DisplayStatus is overwritten whenever
				// StatusDescription exists, without the emptiness check used by the other
				// branches.
				if(interestingElement.hasAttribute("StatusDescription")){
					String temp = SCUILocalizationHelper.getDBString(context, interestingElement.getAttribute("StatusDescription"));
					interestingElement.setAttribute("DisplayStatus", temp);
				}
			}
		}
	}

	
	/**
	 * A non-empty displayStatus wins outright. Otherwise, for example, with multipleStatus "Y" and
	 * description "Shipped", the localized "Shipped" becomes argument 0 of the localized
	 * Partial_Status pattern. Only the exact value "Y" triggers that wrapping.
	 */
	public static String  displayOrderStatus(SCUIContext context,String multipleStatus,String statusDescription,String displayStatus){
		if(!SCUtil.isVoid(displayStatus))
			return SCUILocalizationHelper.getDBString(context,displayStatus);
		else{
			String localizedStatus = SCUILocalizationHelper.getDBString(context, statusDescription);
			if("Y".equals(multipleStatus)){				
				String sFormatKey = SCUILocalizationHelper.getString(context, "Partial_Status");
				localizedStatus = MessageFormat.format(sFormatKey, localizedStatus);
			}
			return localizedStatus;
		}
	}
}
