/*
 * Adjusts the paginated order search input before the API runs. It forces the sales order document
 * type onto the query. When a hold type filter is given, it looks up that hold type's level.
 * Line-level holds have their filter moved from the order onto the OrderLine element, and
 * header-level holds keep it on the order. The sales document type is cached in a static field
 * shared by all instances.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBasePaginatedMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The mashup class is extended from SCCSBasePaginatedMashup and provide
 * customization for paginated search.
 */
public class SCCSSalesOrderPaginatedMashup extends SCCSBasePaginatedMashup {
  /**
   * Static cache filled on first successful lookup. It is separate from the identical cache in the
   * order reference mashup.
   */
  private static String sSalesOrder = "";

  @Override
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
      SCUIContext uiContext) {
    Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
    Element eAPIInputTemp = SCXmlUtil.getChildElement(eInput, "API", true);
    Element eAPIInput = SCXmlUtil.getChildElement(eAPIInputTemp, "Input", true);
    Element apiInput = SCXmlUtil.getFirstChildElement(eAPIInput);

    if (!SCUtil.isVoid(apiInput)) {

      String sDocType = getSalesOrderType(uiContext);

      // Overwrites any DocumentType sent by the caller, so the search only returns orders of the
      // sales type.
      apiInput.setAttribute("DocumentType", sDocType);

      Element eOrderHoldType = SCXmlUtil.getChildElement(apiInput, "OrderHoldType");

      if (!SCUtil.isVoid(eOrderHoldType)) {
        String sHoldType = eOrderHoldType.getAttribute("HoldType");
        if (!SCUtil.isVoid(sHoldType)) {
          // Status and StatusQryType are set before any move, so they travel with the hold filter
          // whether it stays on the order or moves to the line.
          eOrderHoldType.setAttribute("Status", "1300");
          eOrderHoldType.setAttribute("StatusQryType", "NE");

          Element eHoldInput = SCXmlUtil.createDocument("HoldType").getDocumentElement();
          eHoldInput.setAttribute("CallingOrganizationCode", apiInput
              .getAttribute("EnterpriseCode"));

          // The hold type list is queried with the order's EnterpriseCode as the calling
          // organization. A hold type missing from that list yields the default "Order", which
          // leaves the filter on the order header.
          String sHoldLevel = getHoldTypeLevel(eHoldInput, sHoldType, uiContext);

          // line level holds are searched on the order line
          if (SCUtil.equals(sHoldLevel, "ORDER_LINE")) {

            // The filter is copied into OrderLine and then removed from the order, so the hold
            // type is searched in only one place.
            Element eOrderLine = SCXmlUtil.getChildElement(apiInput, "OrderLine", true);
            SCXmlUtil.importElement(eOrderLine, eOrderHoldType);
            apiInput.removeChild(eOrderHoldType);
          }
        }
      }
    }

    return eInput;
  }

  private static String getSalesOrderType(SCUIContext uiContext) {
    Element list;
    Element eDocTypeDeter;
    if (!SCUtil.isVoid(sSalesOrder))
      return sSalesOrder;
    list = SCCSDataProviderUtils.getDocTypeDeter(uiContext);
    if (!SCUtil.isVoid(list)) {
      Iterator iter = SCXmlUtil.getChildrenList(list).iterator();
      do {
        if (!iter.hasNext())
          break;
        eDocTypeDeter = (Element) iter.next();
        if (SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "SALES_ORDER")) {
          sSalesOrder = eDocTypeDeter.getAttribute("DocumentType");
          break;
        }
      } while (true);
    }
    return sSalesOrder;
  }

  /**
   * Returns the HoldLevel of the first listed hold type whose HoldType equals sHoldType. Failures
   * from the mashup call are rethrown unchanged.
   */
  private static String getHoldTypeLevel(Element input, String sHoldType, SCUIContext uiContext) {

    if (!SCUtil.isVoid(input)) {
      try {
        Element list = (Element) SCUIMashupHelper.invokeMashup("orderSearch_getHoldTypeList",
            input, uiContext);
        Iterator iter = SCXmlUtil.getChildrenList(list).iterator();
        do {
          if (!iter.hasNext())
            break;
          Element eHoldType = (Element) iter.next();
          if (SCUtil.equals(sHoldType, eHoldType.getAttribute("HoldType"))) {
            return eHoldType.getAttribute("HoldLevel");
          }
        } while (true);
      } catch (APIManager.XMLExceptionWrapper e) {
        throw e;
      }
    }
    return "Order";
  }
}
