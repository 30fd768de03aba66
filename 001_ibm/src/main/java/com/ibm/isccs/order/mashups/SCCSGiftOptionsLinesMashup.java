/*
 * Drops the component lines of ship-together bundles from an order-line list before it is returned
 * to the gift options page. The base mashup processes the output first. Each bundle parent whose
 * item's PrimaryInformation has BundleFulfillmentMode "01" is matched to its components through
 * their BundleParentLine key. The matched lines are then removed from the output element, so only
 * the parent line stays on the page.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The mashup class is extended from SCCSBaseMashup and provide customization
 * for Gift option custom page.
 */
public class SCCSGiftOptionsLinesMashup extends SCCSBaseMashup {

  /**
   * Removes the component lines of bundles that are shipped together.
   *
   * @see com.ibm.isccs.common.mashups.SCCSBaseMashup#massageOutput(org.w3c.dom.Element,
   *      com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
   *      com.sterlingcommerce.ui.web.framework.context.SCUIContext)
   */
  @Override
  @SuppressWarnings("unchecked")
  public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
      SCUIContext uiContext) {
    super.massageOutput(outEl, mashupMetaData, uiContext);

    // Collects the keys of the lines to remove. Nothing is deleted while orderLines is still being
    // read, so both loops see the full original list.
    List<String> shipTogetherComponentList = new ArrayList<String>();
    ArrayList<Element> orderLines = SCXmlUtil.getChildren(outEl, "OrderLine");
    if (!SCUtil.isVoid(orderLines)) {
      for (Element orderLine : orderLines) {
        if ("Y".equals(orderLine.getAttribute("IsBundleParent"))) {
          Element itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
          Element primaryInfo = SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation");
          // Only the "01" fulfillment mode marks a bundle whose components are hidden. Bundle
          // parents with any other mode keep their component lines.
          if ("01".equals(primaryInfo.getAttribute("BundleFulfillmentMode"))) {
            String parentOrderLineKey = orderLine.getAttribute("OrderLineKey");
            getShipTogetherComponent(shipTogetherComponentList, parentOrderLineKey, orderLines);
          }
        }
      }
      // Each collected key is looked up again by its OrderLineKey attribute and detached from
      // outEl. The list holds no duplicates, so each line is removed at most once.
      for (String orderLineKeytoRemove : shipTogetherComponentList) {
        Element orderline = SCXmlUtil
            .getChildElementBy(outEl, "OrderLineKey", orderLineKeytoRemove);
        outEl.removeChild(orderline);
      }
    }
    return outEl;
  }

  /**
   * Scans every line, not just the lines after the parent. A line counts only when IsBundleParent
   * is exactly "N" and its BundleParentLine carries the parent's OrderLineKey. Lines with no
   * BundleParentLine child are skipped.
   */
  protected void getShipTogetherComponent(List<String> shipTogetherComponentList,
      String parentOrderLineKey, ArrayList<Element> orderLines) {

    for (Iterator<Element> it = orderLines.iterator(); it.hasNext();) {
      Element orderLine = it.next();
      if ("N".equals(orderLine.getAttribute("IsBundleParent"))) {
        String orderLineKey = orderLine.getAttribute("OrderLineKey");
        Element bundleParentLine = SCXmlUtil.getChildElement(orderLine, "BundleParentLine");
        if (!SCUtil.isVoid(bundleParentLine)) {
          String bundleParentOrderLineKey = bundleParentLine.getAttribute("OrderLineKey");
          if (parentOrderLineKey.equals(bundleParentOrderLineKey)) {
            if (!shipTogetherComponentList.contains(orderLineKey)) {
              shipTogetherComponentList.add(orderLineKey);
            }
          }
        }
      }
    }
  }

}
