package com.ibm.isccs.taglib;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;

/**
 * <code>ISCCSIncludeFile</code> is a tag class which mirrors the jsp:include tag
 * 
 * 
 *  <variablelist-9>
 <!-ndp-variablelist-9filepath-->
			<varlistentry>
			<term>filePath</term>
			<listitem>
				<para>
					This attribute specifies the file path of the file to be included.
				</para>
			</listitem>		
			</varlistentry>
	  <!-- ndp-variablelist-9inclusionreq-->
			<varlistentry>
			<term>inclusionReq</term>
			<listitem>
				<para>
					If this is value is set to true or Y, the file included will be written only if 
					the property isDevWar in the deployment descriptor is set to true.
				</para>
			</listitem>		
			</varlistentry>
</variablelist-9>
 */
public class ISCCSIncludeFile extends TagSupport
{
	private static final Logger logger = SCUILoggerHelper.getLogger(ISCCSIncludeFile.class.getSimpleName());

	private String filePath;
	private String inclusionReq;
	/**
	 * Name of the servlet context init parameter read by checkIfDevWar.
	 */
	private String IS_DEV_WAR = "isDevWar";

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			// Nothing is included unless inclusionReq is "Y" or "true" (any case) and isDevWar is
			// "true". A null inclusionReq skips the include.
			if (inclusionReq != null && (inclusionReq.equalsIgnoreCase("Y") || inclusionReq.equalsIgnoreCase("true")) )
			{
				boolean isDevWar = checkIfDevWar();
				
				// The true argument flushes the page buffer before the file is included.
				if (isDevWar)
					pageContext.include(filePath, true);
			}
		}
		catch(IOException e)
		{
			// IO and servlet failures are both rethrown as JspException with the cause attached.
			throw new JspException("Exception occured while writing to stream ",e);
		}
		catch(ServletException e)
		{
			throw new JspException("Exception occured while including ",e);
		}
		// The body is never evaluated, whether or not the file was included.
		return SKIP_BODY;
	}

	/**
	 * Returns true if the isDevWar context parameter is set to true
	 */
	private boolean checkIfDevWar() 
	{
		// This is read from the servlet context init parameters. An absent parameter counts as
		// false.
		Object isDevWarContextParamValue = 
			pageContext.getServletConfig().getServletContext().getInitParameter(IS_DEV_WAR);

		
		if ( isDevWarContextParamValue != null && ((String)isDevWarContextParamValue).equalsIgnoreCase("true") ) 
			return true;
			
		return false;
	}
	
	public void setFilePath(String val)
	{
		filePath = val;
	}
	public String getFilePath()
	{
		return filePath;
	}
	
	public void setInclusionReq(String val)
	{
		inclusionReq = val;
	}
	public String getInclusionReq()
	{
		return inclusionReq;
	}


}
