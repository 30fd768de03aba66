package com.ibm.isccs.returns.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * This mashup does the following:
 * Check if there are any order lines on the exchange order. If there
 * are none, delete it. If there are order lines, then confirm the draft exchange order.
 */
public class SCCSConfirmExchangeOrderConditionally extends
    SCCSBaseMashup {

  /**
   * This method is invoked by the framework on the output after the API
   * call is made
   *
   * @param outEl
   *            Output of the API
   * @param mashupMetaData
   *            Meta data corresponding to the mashup
   * @param ctx
   *            Context object
   * @return Returns back the output
   */
  @Override
  public Element massageOutput(Element outEl,
      SCUIMashupMetaData mashupMetaData, SCUIContext ctx) {
    super.massageOutput(outEl, mashupMetaData, ctx);
    // The order counts as empty when the output is missing, has no OrderLines, or OrderLines has
    // no OrderLine child.
    boolean isExchangeOrderEmpty=isExchangeOrderEmpty(outEl, ctx);
    if(isExchangeOrderEmpty){
      Element inputDeleteExchangeOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
      // Without an OrderHeaderKey on the output, neither delete nor confirm is called.
      if(!SCUIUtils.isVoid(SCXmlUtil.getAttribute(outEl, "OrderHeaderKey"))){
        inputDeleteExchangeOrder.setAttribute("OrderHeaderKey", SCXmlUtil.getAttribute(outEl, "OrderHeaderKey"));
        Element outputDeleteExchangeOrder=(Element) SCUIMashupHelper.invokeMashup("delete_Order", inputDeleteExchangeOrder, ctx);
        
      }
    }
    else{
      Element inputConfirmExchangeOrder = SCXmlUtil.createDocument("ConfirmDraftOrder").getDocumentElement();
      if(!SCUIUtils.isVoid(SCXmlUtil.getAttribute(outEl, "OrderHeaderKey"))){
        inputConfirmExchangeOrder.setAttribute("OrderHeaderKey", SCXmlUtil.getAttribute(outEl, "OrderHeaderKey"));
        Element outputConfirmExchangeOrder=(Element) SCUIMashupHelper.invokeMashup("createReturn_confirmDraftExchangeOrder", inputConfirmExchangeOrder, ctx);
      }
      
    }
    
    // The caller gets the API output. The delete or confirm results are not merged into it.
    return outEl;
  }
  
  /**
   * Only the first OrderLine is looked at, since a single line is enough to make the order
   * non-empty.
   */
  private boolean isExchangeOrderEmpty(Element outEl,SCUIContext ctx){
    if(!SCUIUtils.isVoid(outEl)){
      Element eOrderLines=SCXmlUtil.getChildElement(outEl, "OrderLines");
      if(!SCUIUtils.isVoid(eOrderLines)){
        Element eOrderLine=SCXmlUtil.getChildElement(eOrderLines, "OrderLine");
        if(!SCUIUtils.isVoid(eOrderLine)){
          return false;
        }
        else{
          return true;
        }
      }
      else{
        return true;
      }
    }else{
      return true;
    }
  }

}
