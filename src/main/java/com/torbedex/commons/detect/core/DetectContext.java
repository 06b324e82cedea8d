/*
 * Starts the detection component once per process from a config file named by the "config" init
 * parameter, resolved against the web app's real root. Both the ServletContext and the
 * ServletConfig overloads build that path and pass it to initialized(String). That method loads
 * DetectConfigFactory, installs a ServletDetector on DetectFilter, then builds an enhanced class
 * for each name in the method trace list.
 */
package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.bytecode.ClassEnhancer;
import com.torbedex.commons.detect.method.TraceMethodHandlerFactory;
import com.torbedex.commons.detect.servlet.DetectFilter;
import com.torbedex.commons.detect.servlet.ServletDetector;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class DetectContext {

	private static DetectContext context = null;

	private boolean isIni = false;
	
	private ClassEnhancer enhancer=null;
	
	String rootPath = null;

	private DetectConfig config = null;

	private static Logger log = Logger.getLogger(DetectContext.class);

	/**
	 * Lazily creates the one shared instance on first call.
	 */
	public static DetectContext getContext() {
		if (context == null) {
			context = new DetectContext();
		}
		return context;
	}
	
	public void initialized(ServletContext servletContext){
		String relatePath = servletContext
				.getInitParameter("config");
		if (relatePath == null) {
			return;
		}
		String rootPath = servletContext.getRealPath("/");
		this.rootPath = rootPath;
		String path = rootPath + relatePath;
		// Collapses each run of slashes or backslashes into one platform separator. For example,
		// root /srv/app/ plus /WEB-INF//detect.xml gives /srv/app/WEB-INF/detect.xml. The leading
		// backslash makes the separator literal in the replacement, which a Windows backslash
		// needs.
		path = path.replaceAll("[/\\\\]{1,}", "\\" + File.separator);
		initialized(path);
	}
	
	public void initialized(ServletConfig servletConfig){
		String relatePath = servletConfig
				.getInitParameter("config");
		if (relatePath == null) {
			return;
		}
		String rootPath = servletConfig.getServletContext().getRealPath("/");
		this.rootPath = rootPath;
		String path = rootPath + relatePath;
		path = path.replaceAll("[/\\\\]{1,}", "\\" + File.separator);
		initialized(path);
	}

	/**
	 * initialize component from the given config path
	 */
	public void initialized(String configPath) {
		// Repeated calls from the listener or a servlet do nothing. isIni is set only after every
		// step has run, so a call that finds no config can be repeated.
		if (isIni) {
			return;
		}
		System.out.println("detect component ini...");
		DetectConfigFactory.configure(configPath);
		config = DetectConfigFactory.getConfig();
		if (config == null) {
			return;
		}
		DetectFilter.setPageDetector(new ServletDetector());
		initializeMethodDetect();
		isIni = true;
	}

	private void initializeMethodDetect() {
		String []classNames=config.getMethodTraceClassNames();
		for(int i=0; i<classNames.length; i++){
			String className = classNames[i];
			try {
				// Each class gets a fresh ClassEnhancer, and the field keeps only the last one.
				// Catching Throwable skips a failed class while the rest are still enhanced.
				this.enhancer = new ClassEnhancer();
				enhancer.createClass(className, new TraceMethodHandlerFactory());
			} catch (Throwable e) {
				e.printStackTrace();
				log.warn("代理ClassLoader加载类失败，对"+className+"的监听部署失败，不过这并不影响系统的运行。");
			}
		}
	}
	
}
