/*
 * Base for paginated mashups. The platform wraps the API input and output in larger elements, so
 * this class digs out the inner API element and hands it to the overridable hooks massageAPIInput
 * and massageAPIOutput. The default hooks apply the shared SCCSMashupUtils input processing, the
 * order-by handling and the output processing. It also lets a page size stored in the session
 * replace the default one.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIPaginatedXAPIMashup;

import java.util.Map;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class SCCSBasePaginatedMashup extends SCUIPaginatedXAPIMashup {
	
	Logger logger = SCUILoggerHelper.getLogger(SCCSBasePaginatedMashup.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// The inner input is the first child of API/Input. The true arguments create API and Input
		// if they are missing, so the lookup never starts from a null parent.
		Element apiInput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eInput, "API", true), "Input", true));
		
		massageAPIInput(apiInput,mashupMetaData,uiContext);
		
		return eInput;
	}
	
	/**
	 * Subclasses override this hook and call it first, so the shared processing and order-by
	 * handling still run before their own changes.
	 */
	public void massageAPIInput(Element apiInput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		SCCSMashupUtils.processBaseMashupInput(apiInput, mashupMetaData, uiContext, logger);
		SCCSMashupUtils.processOrderBy(apiInput);
	}

	
	/**
	 * Page size comes from the session map PageSizes, keyed by the metadata's page size type. If
	 * the map has no entry for that type, the current size is returned.
	 */
	public String getMassagedPageSize(Element inputEl, String currentPageSize, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		String pageSizeType = mashupMetaData.getPageSizeType();
		
		// Example: page size type LIST with a session map holding LIST=50 returns 50. With no
		// type, no map, or no LIST entry, currentPageSize is kept.
		if(!SCUtil.isVoid(pageSizeType)){
			
			Object obj = uiContext.getSession().getAttribute("PageSizes");
			if(!SCUtil.isVoid(obj) && (obj instanceof Map)){
				Map<String,String> pageSizeMap = (Map<String,String>)obj;
				String pageSize = pageSizeMap.get(pageSizeType);
				if(pageSize != null){
					return pageSize;
				}
			}
		}
		return currentPageSize;
	}
	

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The platform output processing runs first; the inner API output is then the first child
		// of Output.
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// Get the true output element from the API
		Element apiOutput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "Output", true));
		
		massageAPIOutput(apiOutput,mashupMetaData,uiContext);
		
		return outEl;
	}


	public void massageAPIOutput(Element apiOutput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		SCCSMashupUtils.processBaseMashupOutput(apiOutput);
	}
}
