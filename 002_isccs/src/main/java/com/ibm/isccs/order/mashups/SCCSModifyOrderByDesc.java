/*
 * Fills in localized Description text on the order-by options returned by the mashup. Each child
 * of the output whose Mashup attribute is CustomerLastName-Y or CustomerLastName-N gets its
 * Description from the bundle entry ORDERBY_SEARCH_ followed by that value. The lookup uses the
 * user's preferred locale, and other children keep their values.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSModifyOrderByDesc extends SCCSBaseMashup {

	/** {@inheritDoc} */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// A void output is returned as is, without looking at its children.
		if (!SCUtil.isVoid(outEl)) {
			Iterator	orderByItr = SCXmlUtil.getChildren(outEl);
			
			while (orderByItr.hasNext()) {
				Element orderByElem = (Element) orderByItr.next();
				String mashup = orderByElem.getAttribute("Mashup");
				if (SCUtil.equals(mashup, "CustomerLastName-Y")) {
					// The locale is resolved again for each matching child, from the locale code
					// in the user's preferences.
					YFCLocale locale = YFCLocale.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode());
					String bundleEntry = YFCI18NUtils.getString("ORDERBY_SEARCH_CustomerLastName-Y", locale);
					orderByElem.setAttribute("Description", bundleEntry);
				}
				else if (SCUtil.equals(mashup, "CustomerLastName-N")) {
					YFCLocale locale = YFCLocale.getYFCLocale(uiContext.getUserPreferences().getLocale().getLocaleCode());
					String bundleEntry = YFCI18NUtils.getString("ORDERBY_SEARCH_CustomerLastName-N", locale);
					orderByElem.setAttribute("Description", bundleEntry);
				}
			}
			return outEl;
		}
		else {
			return outEl;
		}
	}
	
}
