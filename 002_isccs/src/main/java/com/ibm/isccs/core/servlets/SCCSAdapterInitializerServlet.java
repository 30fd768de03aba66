/*
 * Creates the web validation helper instance for this servlet context, using this class's class
 * loader, before the standard servlet initialization; the servlet defines no request handling of
 * its own.
 */
package com.ibm.isccs.core.servlets;

import com.sterlingcommerce.security.dv.web.SCUIWebValidationHelper;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class SCCSAdapterInitializerServlet extends HttpServlet {

    
	private static final long serialVersionUID = 6467508680620824152L;
	
    public void init(ServletConfig config) throws ServletException {
    	SCUIWebValidationHelper.getInstanceFor(config.getServletContext(), getClass().getClassLoader());
        super.init(config);
    }
}
