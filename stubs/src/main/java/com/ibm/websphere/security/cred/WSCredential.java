/* Stand-in for the application server's credential: the security name it was issued for. */
package com.ibm.websphere.security.cred;

public class WSCredential {
	private final String securityName;

	public WSCredential(String securityName) {
		this.securityName = securityName;
	}

	public String getSecurityName() {
		return securityName;
	}
}
