/*
 * Drives DetectFilter with a proxy request and stub filter chains. With no page detector, the
 * filter must call the chain once and do nothing else. With detection started, each request must
 * leave a ServletTrace holding the client IP, the URL with its query, the number of connections
 * the chain opened and a destroy time, even when the chain throws. The frequency is counted per
 * request URI.
 */
package com.torbedex.commons.detect.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbedex.commons.detect.DetectContext;
import com.torbedex.commons.detect.DetectFilter;
import com.torbedex.commons.detect.DetectTestSupport;
import com.torbedex.commons.detect.StatManagerFactory;
import com.torbedex.commons.detect.TraceFrequency;
import com.torbedex.commons.detect.database.BaseManager;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class DetectFilterTest {

	private static HttpServletRequest request() {
		// Answers four getters with fixed values and returns null for every other method.
		return (HttpServletRequest) Proxy.newProxyInstance(DetectFilterTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getRemoteAddr"))
							return "127.0.0.1";
						if (name.equals("getRequestURL"))
							return new StringBuffer("http://localhost/shop/list");
						if (name.equals("getRequestURI"))
							return "/shop/list";
						return name.equals("getQueryString") ? "page=2" : null;
					}
				});
	}

	/**
	 * Opens and closes the given number of connections, then throws if asked.
	 */
	private static FilterChain chain(final int connections, final boolean fail) {
		// A connection failure is wrapped in ServletException, so the stub throws only what
		// doFilter declares. With fail set, the chain throws after its connections are already
		// closed.
		return new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
				try {
					for (int i = 0; i < connections; i++) {
						BaseManager.getConnection().close();
					}
				} catch (Exception e) {
					throw new ServletException(e);
				}
				if (fail)
					throw new ServletException("page failed");
			}
		};
	}

	@Test
	public void withoutDetectionRequestsPassUntouched() throws Exception {
		// Clearing the detector makes the filter pass the request straight on, which is why a null
		// response is enough here.
		DetectFilter.setPageDetector(null);
		final int[] calls = { 0 };
		new DetectFilter().doFilter(request(), null, new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				calls[0]++;
			}
		});
		assertEquals(1, calls[0]);
	}

	@Test
	public void eachRequestIsTracedWithTheConnectionsItOpened() throws Exception {
		DetectContext.getContext().initialized(
				DetectTestSupport.configure("com.torbedex.commons.detect.database.provider.DbcpProvider", ""));
		DetectFilter filter = new DetectFilter();
		filter.doFilter(request(), null, chain(2, false));
		try {
			// The failing request must still reach the caller with the chain's own message.
			filter.doFilter(request(), null, chain(1, true));
			fail("the page's exception is lost");
		} catch (ServletException e) {
			assertEquals("page failed", e.getMessage());
		}
		// Opened outside any request, so it adds a database trace but no servlet trace.
		BaseManager.getConnection().close();

		List traces = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_SERVLET_KEY).getChildTraces();
		// Two traces for two requests, the failed one included.
		assertEquals(2, traces.size());
		ServletTrace first = (ServletTrace) traces.get(0);
		assertEquals("127.0.0.1", first.getIp());
		// Built from the request URL, "?" and the query string.
		assertEquals("http://localhost/shop/list?page=2", first.getUrl());
		assertEquals(2, first.getOpenedConnectionCount());
		assertEquals(1, ((ServletTrace) traces.get(1)).getOpenedConnectionCount());
		assertTrue(((ServletTrace) traces.get(1)).getDestroyTime() > 0);
		// The page detector exposes the servlet manager's own list, not a separate one.
		assertSame(traces, DetectFilter.getPageDetector().getTraces());
		TraceFrequency frequency = (TraceFrequency) DetectFilter.getPageDetector().getPageFrequencies().get("/shop/list");
		// Both requests had URI "/shop/list", so the count is 2.
		assertEquals(2, frequency.getFrequency());
		// 2 + 1 connections in the requests plus 1 outside them makes 4.
		assertEquals(4, StatManagerFactory.getManager(StatManagerFactory.DEFAULT_DB_KEY).getChildTraces().size());
	}
}
