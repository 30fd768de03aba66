/*
 * Servlet whose work is all done in init. It walks the wizard, mashup template reference and
 * mashup resource directories with recursive visitors and loads controller metadata. It reads JSON
 * XPath transformation rules and an error-attribute allow list from classpath files beside this
 * class, loads the additional data provider XML, and registers DB-localized attribute converters
 * from a file named by a context parameter. Each step that cannot find or parse its file throws an
 * SCUIException, which aborts init. service is overridden with an empty body, so requests sent to
 * this servlet get no output.
 */
package com.ibm.wsc.core.servlets;

import com.ibm.isccs.core.servlets.SCCSAbstractResourceVisitor;
import com.ibm.isccs.core.servlets.SCCSMashupResourceVisitor;
import com.ibm.isccs.core.servlets.SCCSTemplateRefResourceVisitor;
import com.ibm.isccs.core.servlets.SCCSWizardResourceVisitor;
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
import java.util.Iterator;
import java.util.ListIterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a servlet to load some configuration from file system
 * 
 */
public class WSCCoreInitServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	// Base path for wizard descriptor XMLs
	private static final String WIZARD_XML_PATH = "/wizardxmls";

	// Base path for mashup XMLs
	private static final String MASHUP_XML_PATH = "/mashups";

	// Base path for mashup template ref XMLs
	private static final String TEMPLATE_REF_XML_PATH = "/mashuptemplates";

	/**
	 * Directory in the web application holding data provider XML; init appends
	 * "/WSCDataProvider.xml" to it.
	 */
	private static final String DATA_PROVIDER_XML_PATH = "/dataproviders";

	/**
	 * Attribute name under which each thrown SCUIException records the path of the file that could
	 * not be opened or parsed.
	 */
	private static final String FILE_PATH_ATTR = "filePath";

	/**
	 * Name of the servlet context init parameter whose value is the web-app path of the XML
	 * listing DB-localizable attributes.
	 */
	private static final String WSC_DBLOCALIZE_ATTRIB_LIST = "wsc-dblocalize-attrib-list";

	Logger logger = SCUILoggerHelper.getLogger(WSCCoreInitServlet.class
			.getName());

	public void service(ServletRequest arg0, ServletResponse arg1) throws ServletException, IOException{
		
	}
	
	// Load all the mashup, template mashup ref, wizard descriptor xmls
	@Override
	public synchronized void init(ServletConfig config)
			throws ServletException {

		// GenericServlet.init(ServletConfig) stores the config, so getServletConfig and
		// getServletContext work for the rest of this method and afterwards.
		super.init(config);
		
		// Uses the same default-locale "Web_Store" string that WSCCoreFilter adds to and removes
		// from the log registry around each request.
		createTraceComponent();
		ServletContext servletContext = config.getServletContext();

		// Load Wizard Descriptors described by the wizard XMLs
		loadWizardXmls(WIZARD_XML_PATH, servletContext);
		// Load Mashup Template Refs described by the template XMLs
		loadTemplateMashupRefsXmls(TEMPLATE_REF_XML_PATH, servletContext);
		// Load Mashups defined by the mashup XMLs
		loadMashupXmls(MASHUP_XML_PATH, servletContext);

		// Any failure while loading the "default" controller metadata is replaced by an
		// SCUIException carrying only a fixed message, which stops init.
		try {
			SCUIControllerRegistry.loadControllerMetaData(config
					.getServletContext(), "default");
		} catch (Exception e) {
			throw new SCUIException("Unable To Load Controller Metadata");
		}

		loadXPathTransformation(config);
		SCUIAdditionalDataProviderHelper.loadAdditionalDataProvidersXML(DATA_PROVIDER_XML_PATH
				+ "/WSCDataProvider.xml", config.getServletContext());

		// Load data to add locale entries to DB calls
		registerDBLocalizableFields(servletContext);

		
		//load some attributes which does not contain sensitive information that are completely safe to be exposed on the error page
		registerErrorAttributeWhitelist();
	}
	
	private void createTraceComponent() {
	  YantraServer.addTraceableComponentsForWUFConsole(YFCI18NUtils.getString("Web_Store", YFCLocale.getDefaultLocale()));
	}


	/**
	 * Opens jsonXPathTransformations.xml relative to this class's package on the classpath and
	 * reads each child of the root element. Its XPath is forced to a JSON object when Type is
	 * "ForceToObject" or to an array when Type is "ForceToArray"; any other Type is ignored. A
	 * missing file is logged and thrown as an SCUIException with the file path attached.
	 */
	private void loadXPathTransformation(ServletConfig config) {
		// For JSON Transformation

		String pathToFile = "jsonXPathTransformations.xml";
		InputStream inputStream = this.getClass().getResourceAsStream(
				pathToFile);

		if (inputStream == null) {
			SCUIException ex = new SCUIException("Unable To Load JSON XPath Transformations");
			ex.setAttribute(FILE_PATH_ATTR, pathToFile);

			if (logger.isErrorEnabled()) {
				logger.error("WSCCoreInitServlet: Could not find file - "
						+ pathToFile);
			}
			throw ex;
		}

		Document doc = SCXmlUtil.createFromStream(inputStream);
		Element transformations = doc.getDocumentElement();

		Iterator<Element> elemIter = SCXmlUtil.getChildren(transformations);

		while (elemIter.hasNext()) {
			Element transformation = elemIter.next();
			String path = transformation
					.getAttribute("XPath");
			String type = transformation.getAttribute("Type");

			if ("ForceToObject".equals(type)) {
				SCUIJSONUtils.forceXpathToTransformObject(path);
			} else if ("ForceToArray".equals(type)) {
				SCUIJSONUtils.forceXpathToTransformArray(path);
			}
		}
	}

	/**
	 * Walks the template reference directory and its subdirectories in the servlet context; the
	 * visitor class decides how each XML is parsed and registered.
	 */
	private void loadTemplateMashupRefsXmls(String dirPath,
			ServletContext context) {
		boolean recursive = true;
		SCCSAbstractResourceVisitor visitor = new SCCSTemplateRefResourceVisitor(
				context, recursive);
		visitor.walkDir(dirPath);
	}

	// Recursively Load and parse all the xmls in the mashups directory to
	// load the mashups
	private void loadMashupXmls(String dirPath, ServletContext context) {
		boolean recursive = true;
		SCCSAbstractResourceVisitor visitor = new SCCSMashupResourceVisitor(
				context, recursive);
		visitor.walkDir(dirPath);
	}

	// Recursively Load and parse all the xmls in the wizardxmls directory
	// to load the wizard descriptor
	private void loadWizardXmls(String dirPath, ServletContext context) {
		boolean recursive = true;
		SCCSAbstractResourceVisitor visitor = new SCCSWizardResourceVisitor(
				context, recursive);
		visitor.walkDir(dirPath);
	}

	/**
	 * Takes the resource path from the init parameter and opens it through the servlet context. It
	 * throws an SCUIException with key "mashup_file_not_found" when the file is absent, or
	 * "mashup_file_wrong_format" when parsing yields no document; only after both checks pass are
	 * the LocalizeAttr entries registered.
	 */
	private void registerDBLocalizableFields(ServletContext servletContext) {

		Logger logger = SCUILoggerHelper.getLogger(WSCCoreInitServlet.class
				.getName());

		// Parse the XML named by the wsc-dblocalize-attrib-list init parameter
		// and register to convertor registry for DB calls
		String listfile = servletContext
		.getInitParameter(WSC_DBLOCALIZE_ATTRIB_LIST);

		InputStream inputStream = servletContext
				.getResourceAsStream(listfile);
		

		if (inputStream == null) {

			if (logger.isErrorEnabled()) {
				logger.error("Not able to found File. File path - " + listfile);
				logger.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
		}

		Document doc = SCXmlUtil.createFromStream(inputStream);
		// A null document from createFromStream is treated as a malformed file.
		if (doc == null) {

			if (logger.isErrorEnabled()) {
				logger.error("Found file is not a valid xml file. File path - "
						+ listfile);
				logger.error("Throwing exception.");
			}
			SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(FILE_PATH_ATTR, listfile);
			throw ex;
		}

		loadLocalizableFieldFromDoc(doc, servletContext);
	}

	/**
	 * Opens AllowedExceptionAttributes.xml beside this class on the classpath and adds the Name
	 * attribute of every child of its root to the SCUIErrorCleanupUtils allowed list. A missing
	 * file is logged and thrown the same way as the transformation file.
	 */
	private void registerErrorAttributeWhitelist() {

		String pathToFile = "AllowedExceptionAttributes.xml";
		InputStream inputStream = this.getClass().getResourceAsStream(
				pathToFile);

		if (inputStream == null) {
			SCUIException ex = new SCUIException("Unable To open Allowed Exception Attributes");
			ex.setAttribute(FILE_PATH_ATTR, pathToFile);

			if (logger.isErrorEnabled()) {
				logger.error("WSCCoreInitServlet: Could not find file - "
						+ pathToFile);
			}
			throw ex;
		}

		Document doc = SCXmlUtil.createFromStream(inputStream);
		Element allowedAttributes = doc.getDocumentElement();

		Iterator<Element> elemIter = SCXmlUtil.getChildrenList(allowedAttributes).iterator();
		while(elemIter.hasNext()) {
			Element allowedAttribute=elemIter.next();
			SCUIErrorCleanupUtils.addAllowedAttribute(allowedAttribute
					.getAttribute("Name"));
		}
	}

	/**
	 * Only direct children of the root named LocalizeAttr are visited, and one convertor instance
	 * created here is registered for every attribute name found.
	 */
	private void loadLocalizableFieldFromDoc(Document doc,
			ServletContext servletContext) {

		// Loop the LocalizeAttr elements
		ArrayList<Element> localizeAttrList = SCXmlUtil.getChildren(doc
				.getDocumentElement(), "LocalizeAttr");

		ListIterator<Element> it = localizeAttrList.listIterator();
		SCUIDBLocalizedDataConvertor convertor = new SCUIDBLocalizedDataConvertor();
		while (it.hasNext()) {
			Element localizeAttrEl = it.next();

			registerDBLocalizableField(localizeAttrEl, convertor,
					servletContext);
		}
	}

	/**
	 * Registers one attribute name with the shared convertor at the priority read from the
	 * element.
	 */
	private void registerDBLocalizableField(Element localizeAttrEl,
			SCUIDBLocalizedDataConvertor convertor,
			ServletContext servletContext) {

		Logger logger = SCUILoggerHelper.getLogger(WSCCoreInitServlet.class
				.getName());

		// Extract the values of attribute Name and Priority of
		// LocalizeAttr element
		String attrName = localizeAttrEl
				.getAttribute("Name");
		String priorityStr = localizeAttrEl
				.getAttribute("Priority");

		// Default priority: a void Priority, or one that Integer.parseInt rejects, keeps 1. So
		// Priority="3" gives 3, while Priority="high" gives 1.
		int priority = 1;

		if (!SCUIUtils.isVoid(priorityStr)) {
			try {
				priority = Integer.parseInt(priorityStr);
			} catch (NumberFormatException e) {
				;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("attrName - " + attrName);
			logger.debug("priority - " + priority);

		}

		// Register the Attr/Convertor pair to the convertor registery
		SCUIPresentationDataConversionHelper.registerConvertor(attrName,
				convertor, priority, servletContext);
	}
}
