/* Stand-in for the application server's security API over the JAAS Subject of the calling
 * thread (the one that Subject.doAs runs the code under). */
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.WSSecurityException;

import java.security.AccessController;

import javax.security.auth.Subject;

public class WSSubject {
	@SuppressWarnings("removal")
	public static Subject getCallerSubject() throws WSSecurityException {
		return Subject.getSubject(AccessController.getContext());
	}
}
