package com.torbedex.commons.detect.method;

import com.torbedex.commons.detect.StatistableTrace;

import java.lang.reflect.Method;

/**
 * The trace of one call of a traced method, counted under the method.
 */
public class MethodTrace extends StatistableTrace {
	private String method;

	private String args;

	private int openedConnectionCount = 0;

	public MethodTrace(Object target, Method method, Object[] args) {
		super();
		this.method = String.valueOf(method);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; args != null && i < args.length; i++) {
			buffer.append(args[i]).append("\n");
		}
		this.args = buffer.toString();
		setKey(new StatistableTrace.InnerKey(this.method));
	}

	public String getMethod() {
		return method;
	}

	/**
	 * @return the arguments as text, one a line.
	 */
	public String getArgs() {
		return args;
	}

	public int getOpenedConnectionCount() {
		return openedConnectionCount;
	}

	public synchronized void addOpenedConnection() {
		openedConnectionCount++;
	}
}
