// Stand-in for a SIP account configuration of linphone-sdk-android (not served): the parameter
// type of Core.setDefaultProxyConfig.
package org.linphone.core;

public class ProxyConfig {
}
