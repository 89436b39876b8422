/*
 * Mutable holder of HTTP proxy settings that builds a java.net.Proxy on request. getProxy does not
 * read the enable flag, so callers decide whether the proxy is used.
 */
package de.telvitix.base.android.utils.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Proxy settings for HTTP connections: an enable flag, the host and the port.
 */
public class NetProxySettingsDefault {

	/** true if the connections should go through the proxy */
	private boolean enableProxy;

	/** Host name or address of the proxy */
	private String proxyHost;

	/** Port of the proxy, null if none is set */
	private Integer proxyPort;

	public boolean isEnableProxy() {
		return enableProxy;
	}

	public void setEnableProxy(boolean enableProxy) {
		this.enableProxy = enableProxy;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * Builds the HTTP proxy at host:port. Callers check the flag, host and port first; a null
	 * port throws NullPointerException here.
	 *
	 * @return The proxy to open connections through.
	 */
	public Proxy getProxy() {
		// The Integer port is unboxed here. InetSocketAddress throws IllegalArgumentException for
		// a port outside 0..65535, and keeps a host it cannot resolve as an unresolved address.
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
	}
}
