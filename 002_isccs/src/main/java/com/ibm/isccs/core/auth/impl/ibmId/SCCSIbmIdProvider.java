/*
 * Reads the caller's security name from the WebSphere caller subject's public credentials and,
 * when it is non-empty, stores it in the UI session under "CURRENT_USER_IBMID".
 */
package com.ibm.isccs.core.auth.impl.ibmId;

import com.ibm.isccs.core.utils.SCCSSessionUtils;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

public class SCCSIbmIdProvider {

	public static void setIBMIDCredentials(SCUIContext uiContext){
		String ibmid = null;
		try {
			Subject subject = WSSubject.getCallerSubject();
			if (subject != null) {
				Set publicCredentialSet = subject.getPublicCredentials();
				if (publicCredentialSet != null) {
					Iterator i = publicCredentialSet.iterator();

					// The loop does not stop at the first match, so ibmid ends up holding the
					// result from the last WSCredential whose getSecurityName call did not throw.
					while (i.hasNext()) {
						Object o = i.next();

						if (o instanceof WSCredential) {
							WSCredential cred = (WSCredential) o;
							try {
								ibmid = cred.getSecurityName();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// With no subject or no credential, ibmid stays null and the session is left
			// untouched; any previously stored value is not cleared.
			if(!SCUIUtils.isVoid(ibmid)){
				//set IBM ID in session
				SCCSSessionUtils.setObjInSession(uiContext.getSession(), "CURRENT_USER_IBMID", ibmid);
			}
		} catch (WSSecurityException e) {
			// If getting the caller subject fails, the session is also left unchanged.
			e.printStackTrace();
		}

	}

}
