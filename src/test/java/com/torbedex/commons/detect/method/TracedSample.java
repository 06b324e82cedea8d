/*
 * A set of plain methods for MethodTraceTest to trace, each with a different shape: an instance
 * method taking a String, a long and a double; a package-private static method returning an array;
 * a protected method that throws a checked exception; and a public method that calls a private
 * one. A static initializer sets the greeting prefix.
 */
package com.torbedex.commons.detect.method;

import com.torbedex.commons.detect.database.BaseManager;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A class whose methods MethodTraceTest traces.
 */
public class TracedSample {
	private static final String GREETING;

	static {
		GREETING = "Hello, ";
	}

	public String greet(String name, long times, double factor) {
		return GREETING + name + " x" + times * factor;
	}

	static int[] range(int size) {
		int[] values = new int[size];
		for (int i = 0; i < size; i++) {
			values[i] = i;
		}
		return values;
	}

	protected void fail(String message) throws IOException {
		throw new IOException(message);
	}

	/**
	 * Opens and closes one connection, then calls inner, which opens another, so a trace spanning
	 * outer sees two connections and one spanning inner sees one.
	 */
	public int outer() throws SQLException {
		BaseManager.getConnection().close();
		return inner() + 1;
	}

	private int inner() throws SQLException {
		BaseManager.getConnection().close();
		return 1;
	}
}
