/*
 * Builds a "Loaders" XML list of the data loader XML files found under the web resource folders
 * named by the mashup's Config/DataLoaderPath elements. execute resets the shared outRoot field,
 * then calls scanForFiles for each configured path. scanForFiles walks the servlet resource tree
 * recursively and appends one Loader element to outRoot per .xml file. getDescription and
 * appendAttrs fill each entry from the parsed file's root element. When the
 * uiExtensibilityWorkspaceDir system property is set, each path is scanned a second time with that
 * directory as a prefix.
 */
package com.ibm.isccs.common.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCCSGetDataLoaderList implements ISCUIMashup{
    private final YFCLogCategory logger = YFCLogCategory.instance(SCCSGetDataLoaderList.class);
    public Object execute(Object input, SCUIMashupMetaData metaData, SCUIContext uiContext) {
        if (logger.isDebugEnabled()) {
            logger.debug("Inside SCCSGetDataLoaderList ");
        }
        // A new document is made on every call so that Loader entries from an earlier call don't
        // carry over, since the helpers append to this field.
        outRoot=YFCDocument.createDocument("Loaders").getDocumentElement();
        Element mashupElement = metaData.getMashupElement();
        Element configElem = SCXmlUtil.getChildElement(mashupElement, "Config");
        ArrayList<Element> dataLoaderPaths = SCXmlUtil.getChildren(configElem, "DataLoaderPath");
        for (Element loaderPath: dataLoaderPaths){

            String path_String = loaderPath.getAttribute("Path");
            if (logger.isDebugEnabled()) {
                logger.debug("Searching for '*.xml' files under the path "+path_String);
            }    
            scanForFiles (path_String,uiContext.getServletContext());
            
            String extnPath = System.getProperty("uiExtensibilityWorkspaceDir");
            if(!SCUIUtils.isVoid(extnPath)){
                // The workspace directory is prefixed directly onto the configured path, and this
                // scan reaches its context through the request's session.
                scanForFiles (System.getProperty("uiExtensibilityWorkspaceDir")+path_String,uiContext.getRequest().getSession().getServletContext());
            }
        }
        
        // Returns the Loaders element as a plain DOM element, holding every Loader child added by
        // the scans.
        return outRoot.getOwnerDocument().getDocument().getDocumentElement();
    }
    
 //RecursiveMethod
private void scanForFiles(String sPath_Loader_pkg, ServletContext servCont) {
        
   // getResourcePaths lists only the entries directly under this path, and subdirectory entries
   // end with "/".
   Set<String> children = servCont.getResourcePaths(sPath_Loader_pkg);
   if (logger.isDebugEnabled()) {
           logger.debug("scanning "+sPath_Loader_pkg);
   }
    if(!SCUIUtils.isVoid(children)){        
        Iterator<String> childIter = children.iterator();
        while(childIter.hasNext()) {
            String child = childIter.next();
            
            if (logger.isDebugEnabled()) {
                logger.debug("scanning child "+child);
            }    
            // Any entry without a dot is treated as a folder and scanned again. A folder whose
            // name has a dot is skipped, as is any file that doesn't end in ".xml".
            if(child.indexOf(".") < 0) { // This signifies a pkg
                scanForFiles(child,servCont);
            }
            else if(child.endsWith(".xml"))
            {
                if (logger.isDebugEnabled()) {
                    logger.debug("Found data loader "+child);
                }        
                YFCElement loaderElem = outRoot.createChild("Loader");
                // The last path segment becomes the Name, so "/a/b/x.xml" gives "x.xml".
                String[] pathSplit = child.split("/");
                loaderElem.setAttribute("Name", pathSplit[pathSplit.length-1]);
                loaderElem.setAttribute("Path", child);
                Element dataLoaderRoot=null;
                // The Loader element is created before parsing, so a missing stream or a parse
                // error leaves an entry with only Name and Path.
                try{
                    InputStream is = servCont.getResourceAsStream(child);
                    if(is!=null)
                    {
                        Document dContent = SCXmlUtil.createFromStream(is);
                        dataLoaderRoot = dContent.getDocumentElement();
                        loaderElem.setAttribute("Description", getDescription(dataLoaderRoot));
                        appendAttrs(dataLoaderRoot,loaderElem);
                    }
                }catch (Exception e) { 
                    logger.error(e);
                }                    
                
                
            }
        }
        
    }
    
}
 private YFCElement outRoot = null;

 /**
  * Joins the text of the comment nodes directly under the root, in document order and with no
  * separator. It yields an empty string when there are none.
  */
 private String getDescription(Element dataLoaderRoot) {
    StringBuffer description = new StringBuffer();
    NodeList nl = dataLoaderRoot.getChildNodes();
    for (int i=0; i<nl.getLength(); i++)
    {
        Node node = nl.item(i);
        if(node.getNodeType() == Node.COMMENT_NODE) {
            description.append(node.getNodeValue());
        }
        
    }
    
    return description.toString();
}

/**
 * Adds one Attribute child per root attribute, with the value stored as Default. For example, a
 * root with Type="X" gives an Attribute with Name="Type" and Default="X".
 */
private void appendAttrs(Element dataLoaderRoot, YFCElement loaderElem) {
    NamedNodeMap nnm = dataLoaderRoot.getAttributes();
    for (int i=0; i<nnm.getLength(); i++){
        
        Node attr = nnm.item(i);
        String name = attr.getNodeName();
        String value = attr.getNodeValue();
        if (logger.isDebugEnabled()) {
            logger.debug("Appending Attr("+name+","+value+")");
        }
        YFCElement attrElem = loaderElem.createChild("Attribute");
        attrElem.setAttribute("Name", name);
        attrElem.setAttribute("Default", value);
    }
}

}
