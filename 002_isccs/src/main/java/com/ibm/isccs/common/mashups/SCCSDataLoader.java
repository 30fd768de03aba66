/*
 * Reads a loader XML resource named by the input's Name attribute, replaces #{attr} placeholders
 * line by line with the input's attributes or the loader's defaults, and writes the result to a
 * temporary file. That file is then parsed, and its MultiApi children are sent in document order
 * to the multiApi API. ChainAttr elements that come before a MultiApi copy values from the
 * previous call's output into that call's input. The substitute, load and delete sequence runs
 * under a class-wide lock because every instance uses the same temp file path, and success is
 * reported as an empty Success element.
 */
package com.ibm.isccs.common.mashups;

import com.ibm.sterling.G11N;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import javax.servlet.ServletContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SCCSDataLoader implements ISCUIMashup{

	private final YFCLogCategory logger = YFCLogCategory
			.instance(SCCSDataLoader.class);
	/**
	 * This is a relative path, so the file is created in the process working directory and is
	 * shared by all instances and threads.
	 */
	private final String tempFile = "Temp.xml";

	public Object execute(Object input, SCUIMashupMetaData metaData, SCUIContext context) {

		if(logger.isDebugEnabled()) {
			logger.debug("Inside SCCSDataLoader ");
		}

		// Any input that is present but is not a DOM Element is rejected before the cast.
		if(input!=null && !(input instanceof Element)){
			SCUIMashupException mashupException =  new SCUIMashupException("Input to a Data Loader Mashup should be of type Element.");
			if(logger.isEnabledFor(YFCLogLevel.ERROR))
			{
				logger.error(G11N.getString("resources/afc", "SCCSDataLoader: Input to a Data LoaderMashup should be of type Element {1}", new String[]{SCUIUtils.getExceptionAsString(mashupException)}));
				logger.error(G11N.getString("resources/afc", "SCCSDataLoader: Throwing Exception"));
			}
			throw mashupException;
		}

		Element inputEl = (Element)input;

		String name = inputEl.getAttribute("Name");

		// Locking on the class object stops concurrent requests from overwriting or deleting each
		// other's Temp.xml between writing, parsing and deleting it.
		synchronized (SCCSDataLoader.class) {
		try {
			replaceAttributes(name,inputEl,context.getServletContext());

			loadData(context);
		} catch (Exception e) {
			logger.error(e);
			throw new SCUIMashupException("Error Loading Data.");
		}

		// The temp file is deleted only after a successful load; if an exception is thrown above,
		// the file stays on disk until the next call's FileWriter overwrites it.
		File tmpFile = new File(this.tempFile);
		if(tmpFile!=null && tmpFile.delete()) {
			if(logger.isDebugEnabled()) {
				logger.debug("Temp File Deleted Successfully");
			}
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("Deletion of Temp File Failed");
			}
		}
		}

		return YFCDocument.createDocument("Success").getDocument().getDocumentElement();
	}

	/**
	 * Walks the root's children in order and collects ChainAttr elements until the next MultiApi
	 * uses them. For example, with MultiApi A, then ChainAttr, then MultiApi B, the ChainAttr is
	 * applied to B using A's output. ChainAttr elements before the first MultiApi are dropped,
	 * because there is no previous output yet.
	 */
	private void loadData(SCUIContext context)  throws Exception {

		Document dContent = SCXmlUtil.createFromFileOrUrl(this.tempFile);
		Element eRoot = dContent.getDocumentElement();
		ArrayList<Element> chainList = null;
		Element lastMultiApiOutput = null;
		//create an instance of XPathFactory
		XPathFactory xPathfactory = XPathFactory.newInstance();
		//use XPathFactory to create XPath object
		XPath xpath = xPathfactory.newXPath();

		Iterator<Element> iter =	SCXmlUtil.getChildren(eRoot);

		while( iter.hasNext()) {

			Element eChild = iter.next();
			String eChildName = eChild.getNodeName();
			if(logger.isDebugEnabled()) {
				logger.debug("Evaluate Child " + eChildName);
			}
			if(eChildName.equals("MultiApi")) {

				// copy values from the previous multiApi output into this input as per the ChainAttr elements
				if(chainList!= null && lastMultiApiOutput!=null) {
					Iterator<Element> attrIter = chainList.iterator();
					while(attrIter.hasNext()) {

						Element eAttr = attrIter.next();

						if(logger.isDebugEnabled()) {
							logger.debug("chain Elem " + SCXmlUtil.getString(eAttr));
						}
						// Output is an XPath read against the previous multiApi output, while
						// Input is compiled and evaluated against the current MultiApi element.
						String outputValue = SCXmlUtil.getXpathAttribute(lastMultiApiOutput,eAttr.getAttribute("Output"));
						if(logger.isDebugEnabled()) {
							logger.debug("Evaluating " + eAttr.getAttribute("Output") + " for " + SCXmlUtil.getString(lastMultiApiOutput));
							logger.debug("out attr Value " + outputValue);
						}
						XPathExpression inputValueExpr = xpath.compile(eAttr.getAttribute("Input"));
						Node inputNode = (Node) inputValueExpr.evaluate(eChild, XPathConstants.NODE);
						if(logger.isDebugEnabled()) {
							logger.debug("Evaluating " + eAttr.getAttribute("Input") + " for " + SCXmlUtil.getString(eChild));
						}
						// Only attribute targets are written; an Input path that matches an
						// element or nothing leaves the input unchanged.
						if(inputNode != null && inputNode.getNodeType() == Node.ATTRIBUTE_NODE) {
							inputNode.setNodeValue(outputValue);
						}
					}
				}
				lastMultiApiOutput = callMultiApi(eChild,context);
				// Chain rules apply to one MultiApi only and must be repeated before each later
				// call that needs them.
				chainList = null;
			} else if (eChildName.equals("ChainAttr")) {
				if(chainList== null) {
					chainList = new ArrayList<Element>();
				}
				chainList.add(eChild);
			}
		}
	}

	/**
	 * Wraps the MultiApi element in a multiApi API call and returns the DOM of its output; API
	 * errors are logged and rethrown, and the timer is closed in either case.
	 */
	private Element callMultiApi(Element eChild, SCUIContext context) {

		YFCElement yfceChild = SCUIPlatformUtils.getYFCElementFor(eChild);

		YFCElement apiEl = YFCDocument.getDocumentFor("<API Name=\"multiApi\" />")
		.getDocumentElement();

		APICall apiCall = new APICall(apiEl);

		try {

			if(logger.isTimerEnabled()) {
				logger.beginTimer("SCCSDataLoader: callMultiApi");
			}   
			return SCUIPlatformUtils.invokeXAPI(apiCall, yfceChild, context).
			getDOMNode();

		} catch (APIManager.XMLExceptionWrapper e) {
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error(G11N.getString("resources/afc",
						"SCUIXAPIMashup: APIException occurred {1}", new String[]{SCUIUtils
						.getExceptionAsString(e)}));
				logger.error(G11N.getString("resources/afc",
						"SCUIXAPIMashup: Throwing Exception"));
			}
			throw e;
		} finally {
			if (logger.isTimerEnabled()) {
				logger.endTimer("SCCSDataLoader: callMultiApi");
			}
		}
	}

	/**
	 * The resource is opened twice: once parsed as XML, so the root's attributes give the
	 * placeholder names and their defaults, and once read as text, so substitution happens before
	 * the XML is parsed.
	 */
	private void replaceAttributes(String name, Element eParent,
			ServletContext servCont) throws Exception {

		if(logger.isDebugEnabled()) {
			logger.debug("replacing Attributes for " + name);
		}

		Document dDataLoader = SCXmlUtil.createFromStream(servCont.getResourceAsStream(name));
		Element loaderRoot =  dDataLoader.getDocumentElement();

		if(logger.isDebugEnabled()) {
			logger.debug("loading as a text file " + name);
		}



		InputStream original = servCont.getResourceAsStream(name);
		BufferedReader br = new BufferedReader(new InputStreamReader(original));
		File newFile = new File(this.tempFile);

		if(logger.isDebugEnabled()) {
			logger.debug("creating Temp file " + newFile.getAbsolutePath());
		}
		BufferedWriter bw = null;
		try {
		bw = new BufferedWriter(new FileWriter(newFile));

		String line;

		NamedNodeMap nnm = loaderRoot.getAttributes();

		while ((line = br.readLine()) != null) {

			if(logger.isDebugEnabled()) {
				logger.debug("Original :" + line);
			}

			// substitute each #{attr} placeholder with the input value or the loader's default
			for(int i=0;i<nnm.getLength();i++) {
				Node attr = nnm.item(i);
				String attrName = attr.getNodeName();
				String attrValue = eParent.getAttribute(attrName);
				if(SCUIUtils.isVoid(attrValue)) {
					//check if there is any default mentioned for it
					attrValue  = getDefaultValue(attrName, eParent, loaderRoot);
				}

				if(logger.isDebugEnabled()) {
					logger.debug("Replace " + attrName + " with " + attrValue);
				}
	
				// Each value is XML-escaped and protected with quoteReplacement, so characters
				// such as & or $ don't break the generated XML or the regex replacement; for
				// example, OrgCode=A&B becomes A&amp;B wherever #{OrgCode} appears.
				line = line.replaceAll("\\#\\{" + attrName + "\\}", Matcher.quoteReplacement(escapeXml(attrValue)));

				if(logger.isDebugEnabled()) {
					logger.debug("New Line:"  + line);
				} 

			}

			bw.write(line);
			bw.newLine();
		}
		} finally {
			try {
				br.close();
			} finally {
				if(bw != null) {
					bw.close();
				}
			}
		}

	}



	/**
	 * Escapes the five predefined XML entities so that substituted values stay valid inside
	 * attribute values or text content.
	 */
	private String escapeXml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Resolves a loader default by following its first #{var} reference: that name is looked up on
	 * the input, or resolved recursively as another default, and then substituted. For example,
	 * the default Org="#{Enterprise}" with input Enterprise="E1" gives E1. An empty default
	 * without a placeholder raises a mashup exception.
	 */
	private String getDefaultValue(String attrName, Element eParent, Element loaderEl) {
		String defaultVal = loaderEl.getAttribute(attrName);
		if(defaultVal.contains("#{")) {
			

			if(logger.isDebugEnabled()) {
				logger.debug("evaluating default for " +attrName + " as " + defaultVal);
			}
			int indexOfVarStart =	defaultVal.indexOf("#{");
			// The end index is the first } anywhere in the string, so the default must not contain
			// a } before the placeholder.
			int indexOfVarEnd = defaultVal.indexOf("}");
			
			String varName = defaultVal.substring(indexOfVarStart + 2, indexOfVarEnd);
			
			String refPropertyValue = eParent.getAttribute(varName);
			
			if(logger.isDebugEnabled()) {
				logger.debug("inputVal for " + varName + " is " + refPropertyValue);
			}
			
			if(SCUIUtils.isVoid(refPropertyValue)) {
				refPropertyValue = getDefaultValue(varName, eParent, loaderEl);
			} 
		
			
			// Every occurrence of that one placeholder is replaced; any other placeholders in the
			// default stay as written.
			return defaultVal.replaceAll("\\#\\{" + varName + "\\}", refPropertyValue);

		} else if(SCUIUtils.isVoid(defaultVal)) {
			 
			throw new SCUIMashupException("Value for attribute '" +attrName + "' has not been provided");
		}
		return defaultVal;
	}
}
