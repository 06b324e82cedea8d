/*
 * Captures the client address and the full URL with its query for one request, keyed by path, and
 * counts the connections opened while it runs.
 */
package com.torbedex.commons.detect.servlet;

import com.torbedex.commons.detect.StatistableTrace;

import javax.servlet.http.HttpServletRequest;

/**
 * The trace of one request, counted under its URI.
 */
public class ServletTrace extends StatistableTrace {
	private String ip;

	private String url;

	private int openedConnectionCount = 0;

	public ServletTrace(HttpServletRequest request) {
		super();
		ip = request.getRemoteAddr();
		StringBuffer buffer = request.getRequestURL();
		if (request.getQueryString() != null) {
			buffer.append("?").append(request.getQueryString());
		}
		url = buffer.toString();
		// The key is the URI without the query, so /a?x=1 and /a?x=2 share one frequency.
		setKey(new StatistableTrace.InnerKey(request.getRequestURI()));
	}

	public String getIp() {
		return ip;
	}

	public String getUrl() {
		return url;
	}

	public int getOpenedConnectionCount() {
		return openedConnectionCount;
	}

	public synchronized void addOpenedConnection() {
		openedConnectionCount++;
	}
}
