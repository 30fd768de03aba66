/*
 * Static wrappers that store and read objects in an HttpSession under a key the caller supplies,
 * adding no checks.
 */
package com.ibm.wsc.core.utils;

import javax.servlet.http.HttpSession;

public class WSCSessionUtils {

	public static void setObjInSession(HttpSession session,String key,Object obj){
		session.setAttribute(key, obj);
	}

	public static Object getObjFromSession(HttpSession session,String key){
		return session.getAttribute(key);
	}

}
