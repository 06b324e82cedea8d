/*
 * At web app startup, hands the servlet context to the shared DetectContext, which reads its
 * "config" init parameter; shutdown does nothing.
 */
package com.torbedex.commons.detect;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DetectContextLoaderListener implements ServletContextListener{
	public DetectContextLoaderListener () {

	}

	public void contextDestroyed( ServletContextEvent event ) {

	}

	public void contextInitialized( ServletContextEvent contextEnvent ) {

		DetectContext context = DetectContext.getContext();
		context.initialized( contextEnvent.getServletContext() );
	}

}
