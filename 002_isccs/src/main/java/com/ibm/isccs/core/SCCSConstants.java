/*
 * String constants shared across the application: session attribute names, login request parameter
 * names, application context codes, configuration file name patterns, a context parameter name,
 * the resource checked for application permission and the key of the authorization failure
 * message.
 */
package com.ibm.isccs.core;

public class SCCSConstants 
{
	public static final String SESSION_CURRENT_ORGANIZATION =   "CurrentOrganization";
	public static final String SESSION_CURRENT_USER         =   "CurrentUser";
	
	public static final String LOGIN_ENTERPRISE_CODE             = "EnterpriseCode";
	public static final String LOGIN_APPLICATION_CONTEXT_CODE    = "AppContextCode";
	
	public static final String ISCCS_CALLCENTER_APP_CONTEXT_CODE = "ISCCS_CC";
	public static final String ISCCS_STORE_APP_CONTEXT_CODE      = "ISCCS_STR";
	public static final String ISCCS_STORE_ID                    = "ISCCS_STORE_ID";
	
	/**
	 * When the whole name is matched, this accepts a name whose only dot is the one before xml, so
	 * orders.xml fits while a.b.xml does not.
	 */
	public static final String MASHUP_CFG_FILE_PATTERN = "[^\\.]*\\.xml";
	public static final String WIZARD_CFG_FILE_PATTERN = "[^\\.]*\\.xml";
	
	public static final String INITIAL_LOGIN_PAGE_CONTEXT_PARAM_NAME = "sccs-login-page-url-param";
	
	/**
	 * SCCSPostAuthProvider checks the user's permission on this resource and sends a user without
	 * it back to the login page.
	 */
	public static final String RESOURCE_ID_APP = "ISCCSSYS002";
  
	public static final String LOGIN_AUTHORIZATION_FAIL_BUNDLE = "login_failed_authorization_error";
	
}
