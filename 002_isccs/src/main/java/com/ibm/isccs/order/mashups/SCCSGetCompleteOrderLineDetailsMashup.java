/*
 * Derives a charge type and amount for each line charge in the order line details output. Each
 * child of LineCharges is checked, and its ChargeType is set to CPU when ChargePerUnit is positive
 * or CPL otherwise, with the chosen per-unit or per-line value copied into ChargeAmount.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSGetCompleteOrderLineDetailsMashup extends SCCSBaseMashup {
	private static final String CPL = "CPL";
	private static final String CPU = "CPU";
	private static final String CHARGE_TYPE = "ChargeType";
	private static final String CHARGE_AMOUNT = "ChargeAmount";
	private static final String CHARGE_PER_LINE = "ChargePerLine";
	private static final String CHARGE_PER_UNIT = "ChargePerUnit";
	private static final String LINE_CHARGES = "LineCharges";

	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// With no LineCharges child, the output is returned as it came in.
		Element lineCharges = SCXmlUtil.getChildElement(outEl, LINE_CHARGES);
		if(!SCUIUtils.isVoid(lineCharges))
		{
			Iterator<Element> it_line = SCXmlUtil.getChildren(lineCharges);
			while (it_line.hasNext()) {
				Element lineCharge = it_line.next();
				Double dChargePerUnit = SCCSUtils.getDoubleAttribute(lineCharge,	CHARGE_PER_UNIT);
				Double dChargePerLine = SCCSUtils.getDoubleAttribute(lineCharge,	CHARGE_PER_LINE);
				// When both values are zero, the charge is marked CPL and ChargeAmount is left as
				// it was.
				if (SCUIUtils.equals(dChargePerLine, 0.000000) && SCUIUtils.equals(dChargePerUnit, 0.000000)) {
					SCXmlUtil.setAttribute(lineCharge, CHARGE_TYPE, CPL);
				} else if (dChargePerUnit > 0.000000) {
					SCXmlUtil.setAttribute(lineCharge, CHARGE_AMOUNT,dChargePerUnit.doubleValue());
					SCXmlUtil.setAttribute(lineCharge,CHARGE_TYPE,CPU);
				} else if (dChargePerLine > 0.000000) {
					SCXmlUtil.setAttribute(lineCharge, CHARGE_AMOUNT, dChargePerLine.doubleValue());
					SCXmlUtil.setAttribute(lineCharge,CHARGE_TYPE,CPL);
				}
			}
		}
		return outEl;
	}
}
