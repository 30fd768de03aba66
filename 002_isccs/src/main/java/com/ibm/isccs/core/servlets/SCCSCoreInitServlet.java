/*
 * Loads the call-center UI configuration once at servlet startup and registers it with framework
 * registries. init runs the loaders in a fixed order. First the wizard, template-reference and
 * mashup XML trees are walked from the web resources, and the mashup input permission map is
 * parsed into the static registry. Next, controller metadata, JSON XPath transformations and data
 * providers are loaded, and finally the DB-localizable attributes and the allowed error attributes
 * are registered. A missing or unreadable required file raises SCUIException, which aborts
 * initialization.
 */
package com.ibm.isccs.core.servlets;

import com.ibm.isccs.core.mashups.SCCSMashupInputXPathResourcePermissionMapMetadata;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.sterlingcommerce.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.controller.SCUIControllerRegistry;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIAdditionalDataProviderHelper;
import com.yantra.ycp.sys.admin.YantraServer;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCCSCoreInitServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * These are the root paths handed to the resource visitors, and each is walked recursively for
	 * XML files.
	 */
	private static final String WIZARD_XML_PATH = "/wizardxmls";
	private static final String MASHUP_XML_PATH = "/mashups";
	private static final String TEMPLATE_REF_XML_PATH = "/mashuptemplates";
	private static final String DATA_PROVIDER_XML_PATH = "/dataproviders";
	private static final String FILE_PATH_ATTR = "filePath";
	/**
	 * These name web.xml context parameters. The first gives the file that lists DB-localizable
	 * attributes, and the second gives an optional classpath location for the mashup permission
	 * map.
	 */
	private static final String  SCCS_DBLOCALIZE_ATTRIB_LIST = "isccs-dblocalize-attrib-list"; 
	private static final String  MASHUP_XPATH_PERMISSION_METADATA = "sccs-mashup-xpath-permission-file"; 

	
	/**
	 * This logger belongs to the instance, while registerDBLocalizableFields and
	 * registerDBLocalizableField each create a local logger under the same name.
	 */
	Logger logger = SCUILoggerHelper.getLogger(SCCSCoreInitServlet.class.getName());
    
    /**
     * The empty override means requests mapped here get no content, and the servlet's work is done
     * in init.
     */
    public void service(ServletRequest request, ServletResponse response) throws ServletException,IOException {
		
	}
    
    /**
     * Each step runs only after the previous one returns normally. An exception from any loader
     * leaves the remaining steps undone and fails servlet startup.
     */
    public synchronized void init(ServletConfig config) throws ServletException {
		super.init(config);
		createTraceComponent();
		ServletContext servletContext = config.getServletContext();
		loadWizardXmls(WIZARD_XML_PATH, servletContext);
		loadTemplateMashupRefsXmls(TEMPLATE_REF_XML_PATH, servletContext);
		loadMashupXmls(MASHUP_XML_PATH, servletContext);
		loadMashupInputResourcePermissionMap(servletContext);
		try
		{
            // Any exception from loading the "default" controller metadata is rethrown as an
            // SCUIException with a fixed message, which stops init at this point.
            SCUIControllerRegistry.loadControllerMetaData(config.getServletContext(),"default");
		}
		catch(Exception e)
		{
			throw new SCUIException("Unable To Load Controller Metadata");
		}
		
		loadXPathTransformation(config);
		SCUIAdditionalDataProviderHelper.loadAdditionalDataProvidersXML("/dataproviders/SCCSDataProvider.xml", config.getServletContext());
		
		registerDBLocalizableFields(servletContext);
		registerErrorAttributeWhitelist();
	}
    
    private void createTraceComponent() {
    	// Registers the localized "Call_Center" label as a traceable component, the same label
    	// that SCCSCoreFilter adds to the log registry on each request.
    	YantraServer.addTraceableComponentsForWUFConsole(YFCI18NUtils.getString("Call_Center", YFCLocale.getDefaultLocale()));
    }
    
	private void loadXPathTransformation(ServletConfig config) {

		final String pathToFile = "jsonXPathTransformations.xml";
		// The name is relative, so the file is looked up in this class's package on the classpath.
		InputStream inputStream = getClass().getResourceAsStream(pathToFile);

		if (inputStream == null) {
			SCUIException ex = new SCUIException("Unable To Load JSON XPath Transformations");
			ex.setAttribute(FILE_PATH_ATTR, pathToFile);
			if (logger.isErrorEnabled()) {
				logger.error("SCCSCoreInitServlet: Could not find file - "
						+ pathToFile);
			}
			throw ex;
		}

		Document doc = SCXmlUtil.createFromStream(inputStream);
		Element transformations = doc.getDocumentElement();
		Iterator<Element> elemIter = SCXmlUtil.getChildren(transformations);
		
		 while (elemIter.hasNext()) {
			 Element transformation = elemIter.next();

				String path = transformation.getAttribute("XPath");
				String type = transformation.getAttribute("Type");

				// Each child's Type picks the rule for its XPath, either "ForceToObject" or
				// "ForceToArray". Any other Type, or none, is ignored without a warning.
				if ("ForceToObject".equals(type)) {
					SCUIJSONUtils.forceXpathToTransformObject(path);
				}
				
				else if ("ForceToArray".equals(type)) {
					SCUIJSONUtils.forceXpathToTransformArray(path);
				}
		}
		
	       
	}
	
	private void loadTemplateMashupRefsXmls(String dirPath, ServletContext context) {
        boolean recursive = true;
        // These three loaders differ only in the visitor subclass, and each one walks its
        // directory recursively through the servlet context.
        SCCSAbstractResourceVisitor visitor = new SCCSTemplateRefResourceVisitor(context, recursive);
        visitor.walkDir(dirPath);
    }
	
    private void loadMashupXmls(String dirPath, ServletContext context) {
        boolean recursive = true;
        SCCSAbstractResourceVisitor visitor = new SCCSMashupResourceVisitor(context, recursive);
        visitor.walkDir(dirPath);
    }

    private void loadWizardXmls(String dirPath, ServletContext context) {
        boolean recursive = true;
        SCCSAbstractResourceVisitor visitor = new SCCSWizardResourceVisitor(context,recursive);
        visitor.walkDir(dirPath);
    }
    
    private void registerDBLocalizableFields(ServletContext servletContext){

    	Logger logger = SCUILoggerHelper.getLogger(SCCSCoreInitServlet.class.getName());
    	// The context parameter holds a web-application resource path, which is read through the
    	// servlet context rather than from the classpath.
    	String listfile = servletContext.getInitParameter(SCCS_DBLOCALIZE_ATTRIB_LIST);
    	
    	InputStream inputStream = servletContext.getResourceAsStream(listfile); 			
		
		if(inputStream == null){
			if(logger.isErrorEnabled()){
				logger.error("Not able to found File. File path - "+listfile);
				logger.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
		}
		
		Document doc = SCXmlUtil.createFromStream(inputStream);
		
	    // A null result from parsing is reported with its own error key, separate from the
	    // missing-file case above.
	    if(doc == null){
	    	if(logger.isErrorEnabled()){
				logger.error("Found file is not a valid xml file. File path - "+listfile);
				logger.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
	    }
	    
	    loadLocalizableFieldFromDoc(doc, servletContext);
    }
    
    private void registerErrorAttributeWhitelist(){
		final String pathToFile = "AllowedExceptionAttributes.xml";
		InputStream inputStream = getClass().getResourceAsStream(pathToFile);

		if (inputStream == null) {
			SCUIException ex = new SCUIException("Unable To open Allowed Exception Attributes");
			ex.setAttribute(FILE_PATH_ATTR, pathToFile);
			if (logger.isErrorEnabled()) {
				logger.error("SCCSCoreInitServlet: Could not find file - "
						+ pathToFile);
			}
			throw ex;
		}

		Document doc = SCXmlUtil.createFromStream(inputStream);
		Element allowedAttributes = doc.getDocumentElement();
		
		// Each child's Name attribute is added to the error cleanup whitelist, and the child
		// element names themselves are not checked.
		for(Element allowedAttribute:SCXmlUtil.getChildrenList(allowedAttributes))
        {
			SCUIErrorCleanupUtils.addAllowedAttribute(allowedAttribute.getAttribute("Name"));
        }
    }
    
    private void loadMashupInputResourcePermissionMap(ServletContext servletContext ){
		final String pathToFile = "mashupInputXPathResourcePermissionMap.xml";
		final String context_param_path = servletContext.getInitParameter(MASHUP_XPATH_PERMISSION_METADATA);
    	InputStream inputStream = null;
    	
    	// When the context parameter is set, its path is tried first on the classpath. If it is
    	// not found, the code only logs the problem and falls back to the bundled default file
    	// below, which must exist.
    	if (!SCUIUtils.isVoid(context_param_path))
    	{
    		inputStream = getClass().getResourceAsStream(context_param_path);
    		
    		if (inputStream == null)
    				if (logger.isErrorEnabled()) 
    					logger.error("SCCSCoreInitServlet: Could not find file - "+ context_param_path+" which is exposed in web.xml configuration");
    	}
    	
    	if (inputStream == null)
    	{
	    	inputStream = getClass().getResourceAsStream(pathToFile);
	
			if (inputStream == null) {
				SCUIException ex = new SCUIException("Unable To open Mashup Input XPath Resource Permission Map file");
				ex.setAttribute(FILE_PATH_ATTR, pathToFile);
				if (logger.isErrorEnabled()) {
					logger.error("SCCSCoreInitServlet: Could not find file - "
							+ pathToFile);
				}
				throw ex;
			}
    	}
    	
    	Document doc = SCXmlUtil.createFromStream(inputStream);
    	Element mashups = doc.getDocumentElement();
    	
    	// Mashups without an Id are skipped, and a repeated Id replaces the earlier entry because
    	// the registry is keyed by Id.
    	for (Element elemIter: SCXmlUtil.getChildren(mashups, "Mashup"))
    	{
    		SCCSMashupInputXPathResourcePermissionMapMetadata mashupElemMetadata = new SCCSMashupInputXPathResourcePermissionMapMetadata();
    		if (elemIter != null && !SCUIUtils.isVoid(elemIter.getAttribute("Id"))){
    			
    			// The raw Mashup element is kept alongside the parsed maps.
    			mashupElemMetadata.setMashupElement(elemIter);
    			String mashupId = elemIter.getAttribute("Id");
    			mashupElemMetadata.setMashupId(mashupId);
    			
    			Map xPathMaps = new HashMap();
    			Map xPathNotAllowedListMap = new HashMap();
    			for (Element elemXPaths: SCXmlUtil.getChildren(elemIter, "XPath"))
    			{
    				// XPath entries with an empty Value are skipped entirely, including their
    				// nested lists.
    				if (elemXPaths != null && !SCUIUtils.isVoid(elemXPaths.getAttribute("Value")))
    				{
    					String xPathValue = elemXPaths.getAttribute("Value");
    					// An XPath with no alternate resource ids still gets an entry with an
    					// empty list. A repeated Value replaces the earlier resource list.
    					List resourceStrings = new ArrayList();
    					
    					Element alternateResourceIds = SCXmlUtil.getChildElement(elemXPaths, "AlternateResourceIds");
    					
    					if (alternateResourceIds != null)
    					{		
    						for (Element elemResourceStrings: SCXmlUtil.getChildren(alternateResourceIds, "AlternateResourceId")){
        						String resourceId = elemResourceStrings.getAttribute("altResourceId");
        						if (!SCUIUtils.isVoid(resourceId))
        							resourceStrings.add(resourceId);
        					}
    					}
    					
    					xPathMaps.put(xPathValue, resourceStrings);
    					
    					//Not allowed Value List Loading
    					List notAllowedValueList = new ArrayList();
    					Element NotAllowedValues = SCXmlUtil.getChildElement(elemXPaths, "NotAllowedValueList");
    					
    					if (NotAllowedValues != null)
    					{		
    						for (Element elemNotAllowedValues: SCXmlUtil.getChildren(NotAllowedValues, "NotAllowed")){
    							String notAllowedValue = elemNotAllowedValues.getAttribute("Value");
        						if (!SCUIUtils.isVoid(notAllowedValue))
        							notAllowedValueList.add(notAllowedValue);
        					}
    						// Unlike the resource map, an XPath appears here only with at least
    						// one non-empty value. For example, a NotAllowedValueList whose
    						// NotAllowed values are all blank adds nothing.
    						if (notAllowedValueList.size() > 0)
    							xPathNotAllowedListMap.put(xPathValue, notAllowedValueList);
    					}
    				}
    			}
    			mashupElemMetadata.setXpathMaps(xPathMaps);
    			mashupElemMetadata.setXpathNotAllowedValueListMaps(xPathNotAllowedListMap);
    			SCCSMashupInputXPathResourcePermissionMapRegistry.addMashupMetadata(mashupId, mashupElemMetadata);
    		}
    	}
    	// A fresh registry instance reads the shared static map, so the count covers every mashup
    	// registered so far, not only the ones from this file.
    	logger.info("SCCSCoreInitServlet: read mashup input permissions of " + new SCCSMashupInputXPathResourcePermissionMapRegistry().getMashupRegMetaData().size() + " mashups");
    }
    
    private void loadLocalizableFieldFromDoc(Document doc, ServletContext servletContext){
    	ArrayList<Element> localizeAttrList = SCXmlUtil.getChildren(doc.getDocumentElement(), "LocalizeAttr");
    	ListIterator<Element> it = localizeAttrList.listIterator();
    	// One convertor instance is shared by every registered attribute.
    	SCUIDBLocalizedDataConvertor convertor = new SCUIDBLocalizedDataConvertor();
    	
    	while (it.hasNext()) {
    		Element localizeAttrEl  = it.next();
    		registerDBLocalizableField(localizeAttrEl,convertor,servletContext);
        }
    }
    
    
    private void registerDBLocalizableField(Element localizeAttrEl,SCUIDBLocalizedDataConvertor convertor, ServletContext servletContext){
    	Logger logger = SCUILoggerHelper.getLogger(SCCSCoreInitServlet.class.getName());
    	String attrName = localizeAttrEl.getAttribute("Name");
    	String priorityStr = localizeAttrEl.getAttribute("Priority");
    	// Priority defaults to 1. For example, Priority="5" gives 5, while an empty value or a
    	// non-numeric one such as "high" keeps 1.
    	int priority = 1;
    	if(!SCUIUtils.isVoid(priorityStr)){
    		try{
    			priority = Integer.parseInt(priorityStr);
    		} catch(NumberFormatException e){
    			//non-numeric value set as priority. Use default value for this.
    		}
    	}
    	
    	if(logger.isDebugEnabled()){
			logger.debug("attrName - "+attrName);
			logger.debug("priority - "+priority);
		}
    	SCUIPresentationDataConversionHelper.registerConvertor(attrName, convertor, priority, servletContext); 	
    }

}
