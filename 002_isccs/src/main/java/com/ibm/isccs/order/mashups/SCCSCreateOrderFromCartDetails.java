/*
 * Turns a cart details response into an order. massageOutput strips namespace attributes from the
 * root and runs the base output handling. It then passes the result as input to the
 * pullCart_createOrder mashup through callXAPIMashup.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Mashup to create the order from cart details.
 **/
public class SCCSCreateOrderFromCartDetails extends SCCSBaseMashup {
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
//		remove namespaces
        outEl.removeAttribute("xmlns");
        outEl.removeAttribute("xmlns:scwc");
        outEl.removeAttribute("xmlns:mediationUtil");
        outEl.removeAttribute("xmlns:xsi");
        
        super.massageOutput(outEl, mashupMetaData, uiContext);
        
		//call to create order
		Element eOrder= callXAPIMashup("pullCart_createOrder", outEl, uiContext);
		
		// When the create call returns a void result, the cleaned cart element is returned instead
		// of an order.
		if(!SCUtil.isVoid(eOrder)){
			return eOrder;
		}
		else{
			return outEl;
		}
	}
	
	protected Element callXAPIMashup(String mashupId, Element input,
			SCUIContext uiContext) {
		
		// The helper's result is cast to Element, so a result of any other type fails here with a
		// ClassCastException.
		return (Element) SCUIMashupHelper.invokeMashup(mashupId, input,uiContext);
	}
	


}
