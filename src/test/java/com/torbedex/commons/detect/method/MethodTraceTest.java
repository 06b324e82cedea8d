/*
 * Starts detection once with DBCP connections and a detectclass list naming a missing class and
 * TracedSample; the missing name must not stop TracedSample from being traced. The tests check
 * that traced methods still return their own results and exceptions. Each call leaves a
 * MethodTrace holding its signature, arguments, destroy time and caller stack. Nested calls count
 * the connections opened during them, and ProxyResourceClassLoader loads class files from a
 * folder. All tests read the shared method manager's list and take the newest entry from its end.
 */
package com.torbedex.commons.detect.method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbedex.commons.detect.DetectContext;
import com.torbedex.commons.detect.DetectTestSupport;
import com.torbedex.commons.detect.StatManagerFactory;
import com.torbedex.commons.detect.TraceFrequency;
import com.torbedex.commons.detect.database.BaseManager;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MethodTraceTest {

	@BeforeClass
	public static void deploy() throws Exception {
		DetectContext.getContext().initialized(DetectTestSupport.configure(
				"com.torbedex.commons.detect.database.provider.DbcpProvider",
				"<method><detectclass>no.such.Class;com.torbedex.commons.detect.method.TracedSample</detectclass></method>"));
	}

	private static List traces() {
		return StatManagerFactory.getManager(StatManagerFactory.DEFAULT_METHOD_KEY).getChildTraces();
	}

	private static MethodTrace last() {
		return (MethodTrace) traces().get(traces().size() - 1);
	}

	@Test
	public void callsAnswerAsBeforeAndAreTraced() throws Exception {
		// 2L * 1.5 is the double 3.0, so the greeting ends in "x3.0".
		assertEquals("Hello, Ann x3.0", new TracedSample().greet("Ann", 2L, 1.5));
		MethodTrace trace = last();
		assertTrue(trace.getMethod(), trace.getMethod().indexOf("TracedSample.greet(java.lang.String,long,double)") > 0);
		// Each argument is followed by "\n"; the long 2 prints as "2".
		assertEquals("Ann\n2\n1.5\n", trace.getArgs());
		assertTrue(trace.getDestroyTime() > 0);
		assertTrue(trace.getStackTracesDetail().indexOf("MethodTraceTest.callsAnswerAsBeforeAndAreTraced") > 0);
		assertArrayEquals(new int[] { 0, 1, 2 }, TracedSample.range(3));
		assertTrue(last().getMethod().indexOf("TracedSample.range(int)") > 0);
		// The int 1 widens to double, so this call has the same signature string and counts toward
		// the same frequency entry: 2 calls in all.
		new TracedSample().greet("Bo", 1L, 1);
		TraceFrequency greet = (TraceFrequency) StatManagerFactory.getManager(StatManagerFactory.DEFAULT_METHOD_KEY)
				.getTraceFrequencies().get(trace.getMethod());
		assertEquals(2, greet.getFrequency());
	}

	@Test
	public void anExceptionReachesTheCallerUnwrapped() throws Exception {
		try {
			// The IOException arrives as thrown, not wrapped, and the trace is still closed with a
			// destroy time.
			new TracedSample().fail("refused");
			fail("no exception");
		} catch (IOException e) {
			assertEquals("refused", e.getMessage());
		}
		assertTrue(last().getMethod().indexOf("TracedSample.fail") > 0);
		assertTrue(last().getDestroyTime() > 0);
	}

	@Test
	public void runningMethodsCountTheConnectionsOpenedInThem() throws Exception {
		int size = traces().size();
		// outer opens one connection and calls inner, which opens another, so outer counts 2,
		// inner's one included, and inner counts 1. outer's trace sits before inner's, so the
		// trace is appended when the call starts.
		assertEquals(2, new TracedSample().outer());
		// A connection opened outside any traced method adds no method trace, which is why the
		// list grows by only 2.
		BaseManager.getConnection().close();
		assertEquals(size + 2, traces().size());
		MethodTrace outer = (MethodTrace) traces().get(size);
		MethodTrace inner = (MethodTrace) traces().get(size + 1);
		assertTrue(inner.getMethod().indexOf("inner") > 0);
		assertEquals(2, outer.getOpenedConnectionCount());
		assertEquals(1, inner.getOpenedConnectionCount());
	}

	@Test
	public void proxyResourceClassLoaderLoadsFromItsFolder() throws Exception {
		// The folder path is relative to the working directory.
		ProxyResourceClassLoader loader = new ProxyResourceClassLoader("target/test-classes/");
		Class clazz = loader.findClass("com.torbedex.commons.detect.example.PersonService");
		// The class is defined by this loader itself, not by the application class loader.
		assertSame(loader, clazz.getClassLoader());
		try {
			loader.findClass("no.such.Class");
			fail("no class file");
		} catch (ClassNotFoundException e) {
			assertTrue(e.getMessage().startsWith("class file not found:"));
		}
	}
}
