// Stand-in for the SIP/VoIP engine core of linphone-sdk-android (org.linphone.core.Core, not
// served): the called members only, doing nothing.
package org.linphone.core;

public class Core {

	public void ensureRegistered() {
	}

	public void refreshRegisters() {
	}

	public void setDefaultProxyConfig(ProxyConfig config) {
	}

	public void clearAllAuthInfo() {
	}

	public void clearProxyConfig() {
	}
}
