/*
 * Listener that starts detection when the web app starts, passing its servlet context to the
 * shared DetectContext. Shutdown does nothing.
 */
package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.DetectContext;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DetectContextLoaderListener implements ServletContextListener{

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		
	}

	@Override
	public void contextInitialized(ServletContextEvent contextEnvent) {
		DetectContext context = DetectContext.getContext();
		context.initialized(contextEnvent.getServletContext());
	}

}
