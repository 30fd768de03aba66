package com.ibm.wsc.core;

/**
 * This class is for IAS related constants.
 * 
 */
public class IASConstants {

    // Enterprise Code parameter for multi-enterprise login
    public static final String LOGIN_ENTERPRISE_CODE = "EnterpriseCode";

    /**
     * Application Context Code parameter for IAS Runtime Multi-Tenancy. This
     * will be protected from modification by users
     */
    public static final String LOGIN_APPLICATION_CONTEXT_CODE = "AppContextCode";

    /**
     * mashup cfg file matching regular expression pattern string.
     */
    public static final String MASHUP_CFG_FILE_PATTERN = "[^\\.]*\\.xml";

    /**
     * wizard cfg file matching regular expression pattern string.
     */
    public static final String WIZARD_CFG_FILE_PATTERN = "[^\\.]*\\.xml";

    /*
     * Below is the list of bundle keys.
     */

    public static final String LOGIN_AUTHORIZATION_FAIL_BUNDLE = "login_failed_authorization_error";
    
    public static final String RESOURCE_ID_APP = "IASSYS00002";
    
    /**
     * UI SESSION CONTENT
     */
    
    public static final String SESSION_CURRENT_ORGANIZATION = "CurrentOrganization";
    
    public static final String SESSION_CURRENT_USER = "CurrentUser";
}
