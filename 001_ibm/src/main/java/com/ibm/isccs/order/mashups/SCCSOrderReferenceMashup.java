/*
 * Labels each transfer order in a payment-transfer output with the resource key used to format its
 * reference as a sales, return or exchange order. The sales order document type is read once from
 * the document type list and cached. Both the TransferToDetails and TransferFromDetails groups are
 * then walked. The base class's output processing runs last, on the labelled element.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SCCSOrderReferenceMashup extends SCCSBaseMashup {

  /**
   * A static cache shared by every instance of this class. Once a non-empty value is found it is
   * never looked up again. While it stays empty, each call repeats the lookup.
   */
  private static String sSalesOrder = "";
  Element outputElem = null;

  @Override
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
      SCUIContext uiContext) {
    return super.massageInput(inputEl, mashupMetaData, uiContext);
  }

  /**
   * @see com.ibm.isccs.common.mashups.SCCSBaseMashup#massageOutput(org.w3c.dom.Element,
   *      com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
   *      com.sterlingcommerce.ui.web.framework.context.SCUIContext)
   */
  @Override
  public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
      SCUIContext uiContext) {

    String sDocType = "";
    outputElem = outEl;

    // get the sales order code
    sDocType = getSalesOrderType(uiContext);

    if (!SCUIUtils.isVoid(outputElem)) {

      // process transfers TO this account
      Element transferToDetail = SCXmlUtil.getChildElement(outputElem, "TransferToDetails");

      // Each detail under a group can hold either a TransferToOrder or a TransferFromOrder, so
      // both names are checked for both groups.
      if (!SCUIUtils.isVoid(transferToDetail)) {
        setReferenceBundleEntry(transferToDetail, sDocType, "TransferToOrder");
        setReferenceBundleEntry(transferToDetail, sDocType, "TransferFromOrder");
      }

      // process transfers FROM this account
      Element transferFromDetail = SCXmlUtil.getChildElement(outputElem, "TransferFromDetails");

      if (!SCUIUtils.isVoid(transferFromDetail)) {
        setReferenceBundleEntry(transferFromDetail, sDocType, "TransferToOrder");
        setReferenceBundleEntry(transferFromDetail, sDocType, "TransferFromOrder");
      }
    }

    // The base processing runs after the ReferenceBundleEntry attributes are set, so it sees the
    // labelled output.
    return super.massageOutput(outputElem, mashupMetaData, uiContext);
  }

  /**
   * For each child of the group, looks for the transferType child and sets ReferenceBundleEntry on
   * it. Children without that child are left unchanged.
   */
  private void setReferenceBundleEntry(Element transferDetails, String sDocType, String transferType) {
    // loop through sale, return and exchange orders
    Iterator transferDetailIter = SCXmlUtil.getChildren(transferDetails);

    while (transferDetailIter.hasNext()) {
      Element transferDetail = (Element) transferDetailIter.next();
      Element transferOrder = SCXmlUtil.getChildElement(transferDetail, transferType);

      // check if transferOrder is null.. it can be for order payment and
      // refund order
      if (!SCUIUtils.isVoid(transferOrder)) {
        // Any DocumentType other than the sales type is labelled as a return. A sales-type order
        // is labelled as an exchange when ExchangeType is non-empty, and as a sales order
        // otherwise.
        String docType = SCXmlUtil.getAttribute(transferOrder, "DocumentType");

        // check the type or return, sales or exchange
        if (!(docType.compareTo(sDocType) == 0)) {
          // return order
          SCXmlUtil.setAttribute(transferOrder, "ReferenceBundleEntry",
              "Reference_Return_Order_Format");

        } else {

          String exchangeType = SCXmlUtil.getAttribute(transferOrder, "ExchangeType");

          if (SCUIUtils.isVoid(exchangeType)) {
            SCXmlUtil.setAttribute(transferOrder, "ReferenceBundleEntry",
                "Reference_Sales_Order_Format");
          } else {
            SCXmlUtil.setAttribute(transferOrder, "ReferenceBundleEntry",
                "Reference_Exchange_Order_Format");
          }
        }
      }
    }
  }

  /**
   * Returns the DocumentType of the first entry whose DocumentTypeName is "SALES_ORDER". If no
   * entry matches, or the list is empty, the result is the empty string.
   */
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

}
