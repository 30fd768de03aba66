/*
 * Checks after login that the user holds the ISCCSSYS002 permission and completes the framework's
 * security response. The response object comes from the request attribute SCUI_SECURITY_RESPONSE,
 * which must be set before postAuthenticate runs; the method changes it in place and returns it.
 * Without the permission, the response is marked failed and given an error key, plus a forward URL
 * when a login page is configured. With it, the response succeeds and a supplied EnterpriseCode is
 * kept in a cookie. init and sessionDestroyed do nothing.
 */
package com.ibm.isccs.core.auth;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

public class SCCSPostAuthProvider
implements ISCUIPostAuthenticationProvider
{
    public void init()
    {
    }

    public SCUISecurityResponse postAuthenticate(SCUIContext uiContext)
    {
        // If the attribute is absent, the setReturnStatus calls below throw NullPointerException.
        SCUISecurityResponse response = (SCUISecurityResponse)uiContext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");

        if(!SCUIAuthorizationHelper.hasPermission(uiContext, "ISCCSSYS002"))
        {
            response.setReturnStatus(false);
            response.setErrorMessage("login_failed_authorization_error");

            // The forward URL is set only when the platform returns a non-void login page;
            // otherwise it is left untouched.
            String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
            if(!SCUIUtils.isVoid(loginPage))
            {
                response.setForwardURL(loginPage);
            }
            // The same message key is also put on the request, so code that reads request
            // attributes sees it without the response object.
            uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_authorization_error");
        }
        else
        {
            response.setReturnStatus(true);

            // Set default enterprise code in a cookie
            String sEnterpriseCode = uiContext.getRequest().getParameter("EnterpriseCode");
            if(!SCUIUtils.isVoid(sEnterpriseCode))
            {
                Cookie cookie = new Cookie("ISCCSLoginEnterpriseCode", uiContext.getRequest().getParameter("EnterpriseCode"));
                // 60*60*24*365 is 31,536,000 seconds, a 365-day lifetime.
                cookie.setMaxAge(60*60*24*365); // Add cookie for 1 year
                uiContext.getResponse().addCookie(cookie);
            }
        }

        return response;
    }

    /**
     * Accepts only ISCCS_CC or ISCCS_STR from the AppContextCode parameter, stores it in the
     * session and returns true; any other value, including a missing parameter, marks the shared
     * security response as failed and returns false.
     */
    private boolean setAppContextMode(SCUIContext uiContext)
    {
        String appContextCode = uiContext.getRequest().getParameter("AppContextCode");
        if("ISCCS_CC".equals(appContextCode) || "ISCCS_STR".equals(appContextCode))
        {
            uiContext.getSession().setAttribute("AppContextCode", appContextCode);
            return true;
        }
        else
        {
            SCUISecurityResponse response = (SCUISecurityResponse)uiContext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
            response.setReturnStatus(false);
            return false;
        }
    }

    public void sessionDestroyed(HttpSessionEvent sessionEvent) {
    }


}
