package com.torbedex.commons.detect.servlet;

import com.torbedex.commons.detect.database.ConnectionEventListener;

import java.sql.Connection;

/**
 * Counts each connection opened on a thread in the request trace that runs on that thread.
 */
public class ServletOpenedConnectionListener implements ConnectionEventListener {
	private static ThreadLocal seed = new ThreadLocal();

	/**
	 * Links the trace to the current thread until the trace is closed.
	 */
	public static void addDetectSeed(ServletTrace trace) {
		seed.set(trace);
	}

	public void fire(Connection connection) {
		ServletTrace trace = (ServletTrace) seed.get();
		if (connection != null && trace != null && trace.getDestroyTime() <= 0) {
			trace.addOpenedConnection();
		}
	}
}
