/*
 * Wraps each HTTP request in a ServletTrace that goes to the static page detector before the chain
 * runs, then hands the same trace back for closing once the chain returns or throws. One static
 * detector field is shared by every request.
 */
package com.torbedex.commons.detect;

import com.torbedex.commons.detect.servlet.ServletDetector;
import com.torbedex.commons.detect.servlet.ServletTrace;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Traces every HTTP request through the page detector that DetectContext hands in. Without a
 * detector requests pass untouched.
 */
public class DetectFilter implements Filter {
	private static Logger log = Logger.getLogger(DetectFilter.class);

	private static ServletDetector pageDetector = null;

	public static ServletDetector getPageDetector() {
		return pageDetector;
	}

	public static void setPageDetector(ServletDetector detector) {
		pageDetector = detector;
	}

	public void init(FilterConfig config) throws ServletException {
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		// Read once into a local, so the detector that took the trace also closes it even if
		// setPageDetector runs mid-request.
		ServletDetector detector = pageDetector;
		ServletTrace trace = null;
		if (detector != null && request instanceof HttpServletRequest) {
			try {
				trace = new ServletTrace((HttpServletRequest) request);
				detector.addTrace(trace);
			} catch (Exception e) {
				log.warn("request not traced: " + e.getMessage());
				// Reset so the finally block does not close a trace that was never added; the
				// request itself still runs below.
				trace = null;
			}
		}
		try {
			chain.doFilter(request, response);
		} finally {
			// Runs whether the chain returns or throws, and a failure to close is only logged, so
			// it never replaces the chain's own outcome.
			if (trace != null) {
				try {
					detector.closeTrace(trace);
				} catch (Exception e) {
					log.warn("request trace not closed: " + e.getMessage());
				}
			}
		}
	}
}
