/*
 * Flushes four caches in turn: mashup metadata, controller metadata, wizard metadata and the data
 * provider cache. It reports each result in a new Cache element, and the API output passed in is
 * not used. Each flush has its own try block, so a failure in one still lets the later ones run.
 * IsSuccessful starts as true and turns false when any flush throws.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.isccs.core.utils.SCCSDataProviderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.controller.SCUIControllerRegistry;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIWizardHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This mashup invokes methods to flush the Metadata caches for Controllers, Mashups, and Wizards, and the data provider cache.  
 *
 */
public class SCCSFlushCachesMashup extends SCCSBaseMashup
{

    @Override
    public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
    {
        // The incoming output is replaced by a fresh Cache element that holds the flush report.
        Document dOutput = SCXmlUtil.createDocument("Cache");
        eOutput = dOutput.getDocumentElement();
        
        // Set to true first and only ever cleared below, so one failed flush is enough to make it
        // false.
        SCXmlUtil.setAttribute(eOutput, "IsSuccessful", true);
        
        try
        {
            SCUIMashupHelper.flushMashups(uiContext);
            eOutput.setAttribute("Mashup", "flushed");
        }
        catch(Exception e)
        {
            eOutput.setAttribute("Mashup", "exception");
            SCXmlUtil.setAttribute(eOutput, "IsSuccessful", false);
        }
        
        // Controller metadata is flushed even if the mashup flush failed; the Controller attribute
        // records this step alone.
        try
        {
            SCUIControllerRegistry.flushControllerMetaData(uiContext);
            eOutput.setAttribute("Controller", "flushed");
        }
        catch(Exception e)
        {
            eOutput.setAttribute("Controller", "exception");
            SCXmlUtil.setAttribute(eOutput, "IsSuccessful", false);
        }
        
        try
        {
            SCUIWizardHelper.flushWizards(uiContext);
            eOutput.setAttribute("Wizard", "flushed");
        }
        catch(Exception e)
        {
            eOutput.setAttribute("Wizard", "exception");
            SCXmlUtil.setAttribute(eOutput, "IsSuccessful", false);
        }
        
        // Example: if only this flush throws, DataProvider is set to exception, the other three
        // are set to flushed, and IsSuccessful is false.
        try
        {
            SCCSDataProviderUtils.flushCache();
            eOutput.setAttribute("DataProvider", "flushed");
        }
        catch(Exception e)
        {
            eOutput.setAttribute("DataProvider", "exception");
            SCXmlUtil.setAttribute(eOutput, "IsSuccessful", false);
        }
        
        return eOutput;
    }

}
