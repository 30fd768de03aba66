/*
 * Decides whether an already authenticated user may enter the application and, on success, records
 * the chosen store context in the session. postAuthenticate fills the security response it finds
 * on the request: it checks the application permission, keeps the login parameters in the session,
 * and checks any requested ship node first against the user's hierarchy node list. If that list is
 * empty and the user has a data security group, it checks against the full node list when the
 * team's access mode is "01". Each rejection sets a false status, an error bundle key and the
 * login page as forward URL when one is configured. On success it resolves ship node, locale and
 * enterprise code and stores them in the session. sessionDestroyed and init do nothing.
 */
package com.ibm.wsc.core.auth;

import com.ibm.wsc.core.IASConstants;
import com.ibm.wsc.core.WSCConstants;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides Post Authentication processing (Authentication and Authorization).
 * Supports single shipnode and multiple shipnodes.
 */
public class WSCPostAuthProvider implements ISCUIPostAuthenticationProvider {

    /**
     * The class has no fields, so one instance can serve any number of calls.
     */
    public WSCPostAuthProvider() {
    }

    @Override
    public SCUISecurityResponse postAuthenticate(SCUIContext uiContext) {

        // The response is not created here; the method fills in the object already left on the
        // request and returns that same object on every path.
        SCUISecurityResponse response = (SCUISecurityResponse) uiContext.getRequest()
                .getAttribute("SCUI_SECURITY_RESPONSE");

        // Check the authorization. Check for wsc system permission; that is
        // sufficient permission to log in.
        if (!SCUIAuthorizationHelper.hasPermission(uiContext, WSCConstants.RESOURCE_ID_APP)) {
            // Failing the permission check skips all ship node handling and session writes below.
            response.setReturnStatus(false);
            response.setErrorMessage(WSCConstants.LOGIN_AUTHORIZATION_FAIL_BUNDLE);
            String loginPage = com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils
                    .getLoginPage(uiContext);
            // When no login page is configured, no forward URL is set on the response.
            if (!SCUIUtils.isVoid(loginPage)) {
                response.setForwardURL(loginPage);
            }
            uiContext.getRequest().setAttribute("ERROR_MESSAGE",
                    WSCConstants.LOGIN_AUTHORIZATION_FAIL_BUNDLE);

            return response;
        } else {
            // Status is set to true early; each later rejection sets it back to false before
            // returning.
            response.setReturnStatus(true);

            // Set credential cookies
            String sEnterpriseCode = uiContext.getRequest()
                    .getParameter(WSCConstants.LOGIN_ENTERPRISE_CODE);
            // The cookie is written only when an enterprise code was submitted.
            if (!SCUIUtils.isVoid(sEnterpriseCode)) {
                Cookie cookie = new Cookie("IWSCLoginEnterpriseCode", uiContext
                        .getRequest().getParameter(WSCConstants.LOGIN_ENTERPRISE_CODE));
                // 365 * 24 * 60 * 60 = 31,536,000 seconds.
                cookie.setMaxAge(365 * 24 * 60 * 60); // ~1 year
                uiContext.getResponse().addCookie(cookie);
            }

            String reqLocaleCode = uiContext.getRequest().getParameter(
                    WSCConstants.LOGIN_STORE_LOCALE_CODE);
            String reqShipNode = uiContext.getRequest().getParameter(
                    WSCConstants.LOGIN_STORE_ID);
            String reqEnterpriseCode = uiContext.getRequest().getParameter(
                    WSCConstants.LOGIN_ENTERPRISE_CODE);
            String embedded = uiContext.getRequest().getParameter(WSCConstants.EMBEDDED_MODE);
            // Keep the login request parameters in session
            uiContext.getSession().setAttribute(WSCConstants.LOGIN_ENTERPRISE_CODE, reqEnterpriseCode);
            // These session entries are written before any ship node check, so they stay in the
            // session even when the login is rejected below.
            uiContext.getSession().setAttribute(WSCConstants.LOGIN_STORE_ID, reqShipNode);
            uiContext.getSession().setAttribute(WSCConstants.LOGIN_STORE_LOCALE_CODE, reqLocaleCode);
            uiContext.getSession().setAttribute(WSCConstants.EMBEDDED_MODE, embedded);

            // Get the user.
            YFCElement eUser = (YFCElement)WSCSessionUtils.getObjFromSession(
                    uiContext.getSession(), IASConstants.SESSION_CURRENT_USER);
            // eUser supplies fallbacks for ship node, locale and enterprise code; eCurrentOrg is
            // used only as the second source for the locale.
            YFCElement eCurrentOrg = (YFCElement)WSCSessionUtils.getObjFromSession(
            		uiContext.getSession(), IASConstants.SESSION_CURRENT_ORGANIZATION);
            boolean isUserAssignedtoShipNode = false;
            boolean isReqShipNodePresent = false;
            boolean isReqLocaleCodePresent = false;
            boolean isReqEnterpriseCodePresent = false;
            boolean reqShipNodeValid = false;
            // Holds how many ShipNode elements the hierarchy mashup returned; zero is what allows
            // the team fallback.
            int shipNodeCount = 0;
          
            // Used only in the else-if branch below, which handles the case where no ship node was
            // requested.
            isUserAssignedtoShipNode =  !SCUIUtils.isVoid(eUser.getAttribute("ShipNode"));
            isReqShipNodePresent = !SCUIUtils.isVoid(reqShipNode);
			isReqLocaleCodePresent = !SCUIUtils.isVoid(reqLocaleCode);
			isReqEnterpriseCodePresent = !SCUIUtils.isVoid(reqEnterpriseCode);
			// Check whether the requested shipnode is assigned to the User Group
			// that the user belongs
			if(isReqShipNodePresent)
			{
				try{
					Element inDoc = null;
					Element teamDetails_inDoc = null;
					Element teamDetails_outDoc = null;
					Element nodeList_outDoc = null;
					NodeList shipnodes = null;
					Element shipnode = null;
		            // An empty User element is the whole input to the hierarchy mashup.
		            inDoc = YFCDocument.createDocument("User").getDocument().getDocumentElement();
                    Element user_outDoc = (Element) SCUIMashupHelper.invokeMashup(
		            		"currentUser_getUserHierarchyForShipNodeList",
		            		inDoc, uiContext);
                    
                    // getElementsByTagName matches descendants at any depth, so every nested
                    // ShipNode element in the output is counted and searched.
                    shipnodes = user_outDoc.getElementsByTagName("ShipNode");
	                shipNodeCount = shipnodes.getLength();
	                for (int i = 0; i < shipnodes.getLength(); i++){
	                	 shipnode = (Element) shipnodes.item(i);		            	
	                	 // The match is exact and case-sensitive, and the loop stops at the first
	                	 // hit.
	                	 if(reqShipNode.equals(shipnode.getAttribute("ShipNode"))){
	                		 reqShipNodeValid = true;
	          	    	   	 break;
	                	 } 	                	
	                } 
	                
	                // The fallback runs only when the hierarchy list is empty. If the list holds
	                // nodes "A" and "B" and "C" was requested, there is no fallback and the
	                // request is rejected at the check below.
	                if(shipNodeCount == 0 && !reqShipNodeValid){
	                	// A user without a DataSecurityGroupId gets no fallback lookup, so the
	                	// node stays invalid.
	                	if(SCUIUtils.isVoid(eUser.getAttribute("DataSecurityGroupId"))){
		                	//do nothing 
		                	
		                }else{
		                			                	
			                // If no shipnode assigned to the User Group that the user belongs
			                // Then check whether any show all ship nodes are assigned to the User Group
			                
			                	teamDetails_inDoc = YFCDocument.createDocument("Team").getDocument().getDocumentElement();
			            		// The team is looked up by the user's DataSecurityGroupId.
			            		teamDetails_inDoc.setAttribute("TeamId", eUser.getAttribute("DataSecurityGroupId"));
			            		teamDetails_outDoc = (Element) SCUIMashupHelper.invokeMashup(
							    		"userlogin_getTeamDetails",
							    		teamDetails_inDoc, uiContext);	            				            		
				            		
			            		// Only the exact value "01" triggers the full node list lookup;
			            		// any other access mode leaves the requested node invalid.
			            		if("01".equals(teamDetails_outDoc.getAttribute("ShipNodeAccessMode"))){
					            		// This mashup gets a null input document.
					            		nodeList_outDoc = (Element) SCUIMashupHelper.invokeMashup("userlogin_getShipNodeList",null, uiContext);	            			
				            			shipnodes = null;
				            			// shipnodes now holds the full node list, and the same
				            			// first-match search is repeated on it.
				            			shipnodes = nodeList_outDoc.getElementsByTagName("ShipNode");
				            			for (int i = 0; i < shipnodes.getLength(); i++){
				            	    	   shipnode = (Element) shipnodes.item(i);
				            	    	   if(reqShipNode.equals(shipnode.getAttribute("ShipNode")))
				            	    	   {	            	    		   
				            	    		   reqShipNodeValid = true;
				      	    	   		   	   break;
				            	    	   }
				            			} 
				            	    	  
				            					            				
					            	}
		            			}	
			                
	                		}
	                
				}catch(Exception e){
					// Any exception from the mashups or the DOM access gives a configuration error
					// key, distinct from the plain not-assigned key used below.
					response.setReturnStatus(false);
				    response.setErrorMessage(WSCConstants.LOGIN_AUTHORIZATION_SHIPNODE_OR_TEAM_CONFIGURATION_FAIL_BUNDLE);
				    String loginPage = com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils
				                         .getLoginPage(uiContext);
				    if (!SCUIUtils.isVoid(loginPage)) {
				    	response.setForwardURL(loginPage);
				    }
				    uiContext.getRequest().setAttribute("ERROR_MESSAGE",
				    		WSCConstants.LOGIN_AUTHORIZATION_SHIPNODE_OR_TEAM_CONFIGURATION_FAIL_BUNDLE);
				    // Pass the entered values back to the login page
				    uiContext.getRequest().setAttribute(WSCConstants.LOGIN_STORE_ID, reqShipNode);
				    uiContext.getRequest().setAttribute(WSCConstants.LOGIN_STORE_LOCALE_CODE, reqLocaleCode);
				    uiContext.getRequest().setAttribute(WSCConstants.LOGIN_ENTERPRISE_CODE, reqEnterpriseCode);
				    return response;               
				}
				
				// This point is reached without an exception; a node that matched neither list
				// rejects the login.
				if(!reqShipNodeValid)
				{
		            response.setReturnStatus(false);
		            response.setErrorMessage(WSCConstants.LOGIN_AUTHORIZATION_SHIPNODE_FAIL_BUNDLE);
		            String loginPage = com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils
		                                 .getLoginPage(uiContext);
		            if (!SCUIUtils.isVoid(loginPage)) {
		            	response.setForwardURL(loginPage);
		            }
		            uiContext.getRequest().setAttribute("ERROR_MESSAGE",
		            		WSCConstants.LOGIN_AUTHORIZATION_SHIPNODE_FAIL_BUNDLE);
		            // Pass the entered values back to the login page
		            uiContext.getRequest().setAttribute(WSCConstants.LOGIN_STORE_ID, reqShipNode);
		            uiContext.getRequest().setAttribute(WSCConstants.LOGIN_STORE_LOCALE_CODE, reqLocaleCode);
		            uiContext.getRequest().setAttribute(WSCConstants.LOGIN_ENTERPRISE_CODE, reqEnterpriseCode);
		            return response;
				}
			
			}
			else if((!isUserAssignedtoShipNode && !isReqShipNodePresent))
			{
                response.setReturnStatus(false);
                response.setErrorMessage(WSCConstants.LOGIN_AUTHORIZATION_SHIPNODE_NOT_PRESENT_FAIL_BUNDLE);
                String loginPage = com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils
                                     .getLoginPage(uiContext);
                if (!SCUIUtils.isVoid(loginPage)) {
                    response.setForwardURL(loginPage);
                }
                uiContext.getRequest().setAttribute("ERROR_MESSAGE",
                        WSCConstants.LOGIN_AUTHORIZATION_SHIPNODE_NOT_PRESENT_FAIL_BUNDLE);
	            // Pass the entered values back to the login page
	            uiContext.getRequest().setAttribute(WSCConstants.LOGIN_STORE_ID, reqShipNode);
	            uiContext.getRequest().setAttribute(WSCConstants.LOGIN_STORE_LOCALE_CODE, reqLocaleCode);
	            uiContext.getRequest().setAttribute(WSCConstants.LOGIN_ENTERPRISE_CODE, reqEnterpriseCode);
				return response;
			}
			// Locale precedence is request, then the current organization's LocaleCode, then the
			// user's LocaleCode. For example, an empty request value with org "" and user "en_US"
			// gives "en_US".
			String localeCode = "";
            // Get Current Store's parameters.
			if(SCUIUtils.isVoid(reqLocaleCode)){
				localeCode = eCurrentOrg.getAttribute("LocaleCode");
			}else{
				localeCode = reqLocaleCode;
			}
			
            if(SCUIUtils.isVoid(localeCode))
            {
            	localeCode = eUser.getAttribute("LocaleCode");
            }
            String shipNode="";
            // A requested node was already validated above; otherwise the user's own ShipNode is
            // used.
            if(SCUIUtils.isVoid(reqShipNode)){
            	shipNode = eUser.getAttribute("ShipNode");
            }else{
            	shipNode = reqShipNode;
            }
            
            // Enterprise code from the request, else from the user
            String enterpriseCode = "";
            if(SCUIUtils.isVoid(reqEnterpriseCode)){
            	enterpriseCode = eUser.getAttribute("EnterpriseCode");
            }else{
            	enterpriseCode = reqEnterpriseCode;
            }
            
            // Writes the resolved ship node onto the user element read from the session above,
            // replacing the user's default.
            eUser.setAttribute("ShipNode", shipNode);
            
            //Set locale code
            SCUIPlatformUtils.changeLocaleForUser(uiContext, localeCode);
            
            // The Store element groups the three resolved values. Ship node and locale are also
            // stored under their own keys below.
            YFCElement eStore = YFCDocument.createDocument("Store").getDocumentElement();
            eStore.setAttribute("ShipNode", shipNode);
            eStore.setAttribute("LocaleCode", localeCode);
            eStore.setAttribute("EnterpriseCode", enterpriseCode);
            WSCSessionUtils.setObjInSession(uiContext.getSession(), WSCConstants.SESSION_CURRENT_STORE, eStore);
            WSCSessionUtils.setObjInSession(uiContext.getSession(), WSCConstants.CURRENT_SHIPNODE, shipNode);
            WSCSessionUtils.setObjInSession(uiContext.getSession(), WSCConstants.CURRENT_LOCALE, localeCode);
            
        }
        return response;

    }

    /**
     * Nothing is cleaned up when a session ends, including the attributes set during login.
     */
    @Override
    public void sessionDestroyed(HttpSessionEvent sessionEvent) {

    }

    /**
     * No initialization is needed because the class keeps no state.
     */
    @Override
    public void init() {

    }
}
