package com.ibm.wsc.core;

/**
 * This class is for WSC related constants.
 * 
 */
public class WSCConstants extends IASConstants {

    public static final String RESOURCE_ID_APP = "WSCSYS00001";

    public static final String LOGIN_STORE_ID = "StoreId";
    public static final String LOGIN_STORE_LOCALE_CODE = "StoreLocaleCode";

    /*
     * SESSION_CURRENT_STORE is the session key of the store selected for the
     * current session
     */
    public static final String SESSION_CURRENT_STORE = "CurrentStore";

    /*
     * Below is the list of bundle keys.
     */
    public static final String LOGIN_AUTHORIZATION_SHIPNODE_FAIL_BUNDLE = "login_failed_shipnode_authorization_error";
    public static final String LOGIN_AUTHORIZATION_SHIPNODE_NOT_PRESENT_FAIL_BUNDLE = "login_failed_shipnode_not_present_authorization_error";
    public static final String LOGIN_AUTHORIZATION_SHIPNODE_OR_TEAM_CONFIGURATION_FAIL_BUNDLE = "login_failed_shipnode_or_team_configuration_error";
    
    /**
     * Mobile Application specific constants
     */
    public static final String LOGIN_TYPE = "logintype";
    public static final String LOGIN_TYPE_MOBILE = "mobile";
    public static final String EMBEDDED_MODE = "embedded";
    /**
     * variables which stores configured page and homepage names for mobile
     * applications
     */
    public static final String MOBILE_LOGIN_PAGE_CONTEXT_PARAMETER = "wsc-mobile-login-page";
    public static final String MOBILE_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "wsc-mobile-loginhomepage-default";
    /**
     * Current ship node
     */
    public static final String CURRENT_SHIPNODE = "CurrentShipNode";
    /**
     * Current locale selected by the user
     */
    public static final String CURRENT_LOCALE = "CurrentLocale";
}
