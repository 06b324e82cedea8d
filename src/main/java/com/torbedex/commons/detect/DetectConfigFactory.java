/*
 * Holds one process-wide DetectConfig read from an XML file. configure stores a path and reloads,
 * while getConfig loads lazily from the stored or default path.
 */
package com.torbedex.commons.detect;

import com.torbedex.commons.detect.util.XMLProperties;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DetectConfigFactory {
	private static Logger log=Logger.getLogger(DetectConfigFactory . class );

	private static String path;

	private static DetectConfig config = null;

	public synchronized static void configure( String configPath) {
		log.debug("configPath is:"+configPath);
		path = configPath;
		loadProperties();

	}
	private synchronized static void loadProperties() {
		//加载配置
		XMLProperties properties =null ;
		// With no path, it falls back to detect.xml in the JVM working directory and keeps that
		// path for later loads.
		if(path == null){
			log.warn("you don't indicate confitrue path," +
			"i ll load confitrue from default path.");
			path = System.getProperty("user.dir") + File.separator + "detect.xml";
		}
		try{
			properties = new XMLProperties(path);
		}catch( IOException ioe ){
			ioe.printStackTrace();
			log.error("config file not exist: " + path);
			// A failed read leaves config unchanged, so getConfig can return null and retry on
			// each call.
			return;
		}
		config = new DetectConfig(properties);
	}

	public static com.torbedex.commons.detect.DetectConfig getConfig(){
		if(config == null){
			loadProperties();
		}
		return config;
	}
}
