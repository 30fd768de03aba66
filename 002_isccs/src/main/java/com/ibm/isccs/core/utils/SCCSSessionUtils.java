/*
 * Thin static wrappers that store and read HttpSession attributes by key; a key that was never set
 * reads back as null.
 */
package com.ibm.isccs.core.utils;

import javax.servlet.http.HttpSession;

public class SCCSSessionUtils {
    
    public static void setObjInSession( HttpSession session, String key, Object obj ){
        session.setAttribute(key, obj);
    }

    public static Object getObjFromSession( HttpSession session, String key ){
       return session.getAttribute(key);
    }

    
}
