package com.torbedex.commons.detect;

import com.torbedex.commons.detect.method.bytecode.ClassEnhancer;
import com.torbedex.commons.detect.servlet.ServletDetector;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Process-wide singleton, created by the first caller of getContext.
 */
public class DetectContext {
	private static DetectContext context = null;

	private boolean isIni = false ;

	private ClassEnhancer enhancer = null;

	String rootPath = null ;
	/**
	 * 配置文件
	 */
	private DetectConfig config = null;
	public static DetectContext getContext () {
		if ( context == null ) {
			context = new DetectContext();
		}
		return context;
	}
	public void initialized( ServletContext servletContext ) {
		// Without a "config" init parameter nothing is initialized, and a later call may still do
		// so.
		String relatePath = servletContext.getInitParameter("config");
		if( relatePath == null )
			return;
		String rootPath= servletContext.getRealPath("/");
		this.rootPath = rootPath;
		// A null real path becomes the text "null".
		String path = rootPath + relatePath;
		// collapse runs of '/' and '\' into the platform separator
		path = path.replaceAll("[/\\\\]{1,}", "\\" + File.separator);

		// The leading backslash in the replacement makes the separator literal, so both "\\" and
		// "/" work. Example: "C:\app\" + "/WEB-INF/detect.xml" becomes
		// "C:\app\WEB-INF\detect.xml".
		initialized( path );
	}
	public void initialized( ServletConfig servletConfig ) {
		String relatePath = servletConfig.getInitParameter("config");
		if( relatePath == null )
			return ;
		String rootPath = servletConfig.getServletContext().getRealPath("/");
		this.rootPath = rootPath;
		String path = rootPath + relatePath;
		// collapse runs of '/' and '\' into the platform separator
		path = path.replaceAll("[/\\\\]{1,}", "\\" + File.separator);

		initialized( path );
	}
	public void initialized( String configPath ) {
		// Only the first completed call takes effect. The flag is set last, so a call that finds no
		// config, or throws midway, can be repeated.
		if( this.isIni )
			return;
		System.out.println("detect component ini...");
		//初始化配置文件
		DetectConfigFactory.configure( configPath );
		this.config = DetectConfigFactory.getConfig();
		if( this.config == null )
			return;
		//初始拦截器
		DetectFilter.setPageDetector( new ServletDetector() );
		//注册方法监听
		this.initializeMethodDetect();
		this.isIni = true;
	}

	private static Logger log=Logger.getLogger(DetectContext.class);
	private void initializeMethodDetect (){
		String[] classNames = config.getMethodTraceClassNames();
		for (int i = 0; i < classNames.length; i++) {
			String className = classNames[i];
			try {
				// A failure on one class is logged and the remaining classes are still processed.
				// Only the last enhancer is kept in the field.
				enhancer = new ClassEnhancer();
				enhancer.createClass(className);
			} catch (Throwable e) {
				e.printStackTrace();
				log.warn("代理ClassLoader加载类失败，对" + className + "的监听部署失败，不过这并不影响系统的运行。");
			}
		}
	}
}
