/*
 * Prunes a mashup's incoming XML down to the shape of the template under API/Input in the mashup
 * definition. Attributes whose names the template lacks are removed, children whose names it lacks
 * are removed, and matching children are pruned recursively against the same-named template child.
 * The input element is changed in place and returned.
 */
package com.ibm.isccs.order.mashups;

import com.ibm.isccs.common.mashups.SCCSBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class SCCSModifyFulfillmentOptionsInWorkOrderScreen extends SCCSBaseMashup {

	/** {@inheritDoc} */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		if (!SCUtil.isVoid(inputEl)) {
			// The template root is the first child element of API/Input; when no Input element
			// exists, the input passes through untouched.
			Element eInput = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API"), "Input");
			
			if (!SCUtil.isVoid(eInput)) {
				Element firstChildElem = SCXmlUtil.getFirstChildElement(eInput);
				removeExtraEntities(inputEl, firstChildElem);
			}
		}
		
		return inputEl;
	}

	public static void removeExtraEntities(Element element, Element template) 
	{
	  removeExtraAttributes(element, template);
	  Iterator iterator = SCXmlUtil.getChildren(element);
	  Element childElement;
	  while(iterator.hasNext())
	  {
	    childElement = (Element)iterator.next();
	    String elementName = childElement.getNodeName();
	    // PageData and Extn children are skipped entirely: they are neither checked against the
	    // template nor pruned inside.
	    if (!YFCCommon.equals(elementName, "PageData", false) && !YFCCommon.equals(elementName, "Extn", false))
	    {
	      Element templateChildElement = SCXmlUtil.getChildElement(template, elementName);
	      // Example: an Order with children OrderLine and Notes, against a template holding only
	      // OrderLine, loses Notes and recurses into OrderLine.
	      if(YFCCommon.isVoid(templateChildElement))
	      {
	        element.removeChild( childElement);
	        continue;
	      }
	      removeExtraEntities(childElement, templateChildElement);
	    }
	  }
	}

	public static void removeExtraAttributes(Element element, Element template)
	{
	  NamedNodeMap inputAttrs = element.getAttributes();
	  NamedNodeMap tempAttrs = template.getAttributes();
	  ArrayList<String> keysList = new ArrayList<String>();
	  // Template attribute names are gathered once into a list, and a repeated name is added only
	  // once.
	  for(int i =0; i<tempAttrs.getLength(); i++)
	  {
	    String key = tempAttrs.item(i).getNodeName();
	    if(!keysList.contains(key))
	      keysList.add(key);
	  }
	  // the attribute map is live, so the index only advances when nothing was removed
	  int j = 0;
	  while(j<inputAttrs.getLength())
	  {
	    String keyToCompare = inputAttrs.item(j).getNodeName();
	    // Names are compared exactly as getNodeName returns them, so a prefixed attribute must
	    // carry the same prefix in the template.
	    if(!keysList.contains(keyToCompare))
	    {
	      element.removeAttribute(keyToCompare);
	    } else
	    {
	      j++;
	    }
	  }
	}
}
