/*
 * Runs after a user authenticates. postAuthenticate rejects the login unless the user holds
 * permission on the application resource. On success it stores the entered enterprise code in a
 * cookie and loads pagination page sizes into the session. The security response is read from a
 * request attribute, updated and returned rather than created here. loadPageSizes reads a JSON
 * resource, converts it to XML and stores a map of element name to page size under the session
 * attribute PageSizes.
 */
package com.ibm.isccs.core.auth;

import com.ibm.isccs.core.SCCSConstants;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.w3c.dom.Element;

public class SCCSPostAuthProvider implements ISCUIPostAuthenticationProvider {

	public SCCSPostAuthProvider() {
	}
	
	@Override
	public void init() {
	}
	@Override
	public SCUISecurityResponse postAuthenticate(SCUIContext uiContext) {
		
		// The response is taken from the request rather than built here, so the status, message
		// and forward URL set below go back in that same object.
		SCUISecurityResponse response =(SCUISecurityResponse)uiContext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
		
		//check for application level permission 
		if( !SCUIAuthorizationHelper.hasPermission( uiContext, SCCSConstants.RESOURCE_ID_APP) ){				
			
			// The error is given as a bundle key, and a forward URL is set only when a login page
			// is configured. Returning early skips the cookie and the page-size loading.
			response.setReturnStatus(false);
			response.setErrorMessage(SCCSConstants.LOGIN_AUTHORIZATION_FAIL_BUNDLE);
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if( !SCUIUtils.isVoid(loginPage)){
				response.setForwardURL(loginPage);
			}
			// The same bundle key is also placed on the request under ERROR_MESSAGE, so it can be
			// read from the request as well as from the response.
			uiContext.getRequest().setAttribute("ERROR_MESSAGE",SCCSConstants.LOGIN_AUTHORIZATION_FAIL_BUNDLE);
			return response;
		}
		
		else
			response.setReturnStatus(true);
		
		
		
		String sEnterpriseCode = uiContext.getRequest().getParameter(SCCSConstants.LOGIN_ENTERPRISE_CODE);
		if(!SCUIUtils.isVoid(sEnterpriseCode))
		{
			Cookie cookie = new Cookie( "ISCCSLoginEnterpriseCode",uiContext.getRequest().getParameter(SCCSConstants.LOGIN_ENTERPRISE_CODE));
			// 31536000 seconds is 365 days, so the cookie outlives the browser session and keeps
			// the enterprise code for a year.
			cookie.setMaxAge(31536000); 
			uiContext.getResponse().addCookie(cookie);
		}
		
		
		//Input :Static Json file
		//Output :Map<String,String> of element name to page size
     	//Desc: Load the static file containing page sizes configuration will do the following
		//      load the file convert json object -> xml put in in session
		loadPageSizes(uiContext);
		
		
		return response;
	}
	
	
	private void loadPageSizes(SCUIContext uiContext){
		
		String pageSizefilePath=SCUIUtils.getExtendedPath(uiContext,"/isccs/common/pagination/PaginationSize.json");
		BufferedReader br = null;
		StringBuffer pageSizeList= new StringBuffer();
		try
		  {
		    String s = null;
		    // The path is resolved through the UI context first, then opened as a servlet context
		    // resource rather than a file on disk.
		    InputStream is = uiContext.getSession().getServletContext().getResourceAsStream(pageSizefilePath);
		    br = new BufferedReader(new InputStreamReader(is));
		    
		    // Lines are joined with no separator, which keeps valid JSON valid because line breaks
		    // between JSON tokens are only whitespace.
		    while( (s=br.readLine() ) != null) {
		    	   pageSizeList.append(s );
		      }

		  }
		  catch (IOException e)
		  {
		    e.printStackTrace();
		  }
		  finally
		  {
		    try
		    {
		      br.close();
		    }
		    catch (IOException e)
		    {
		      e.printStackTrace();
		    }
		  }
		
	   Element elemPaginatioNSizes =  SCUIJSONUtils.getXmlFromJSON(pageSizeList.toString()).getDocumentElement();
		
	   Map<String,String> pageSizeMap= new HashMap<String,String>(SCXmlUtil.getChildrenList(elemPaginatioNSizes).size());
	   
	   Iterator<Element> it= SCXmlUtil.getChildren(elemPaginatioNSizes);
	   
	   while(it.hasNext())
	   {
		   Element elemEntity=it.next();
		   // Only children with a non-empty PageSize are kept, keyed by element name. For example,
		   // a child OrderList with PageSize 25 becomes the entry OrderList to 25, and a child
		   // without PageSize is dropped.
		   if(!SCUtil.isVoid(elemEntity.getAttribute("PageSize")))
			   pageSizeMap.put(elemEntity.getNodeName(), elemEntity.getAttribute("PageSize"));
	   }
	   // The map is stored per session, so each successful login reloads the file and later
	   // requests read it from the session.
	   uiContext.getSession().setAttribute("PageSizes",pageSizeMap );
		
	}
	
	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
		
	}

}
