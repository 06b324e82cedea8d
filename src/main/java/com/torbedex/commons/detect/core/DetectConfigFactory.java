/*
 * Holds one process-wide DetectConfig built from an XML file. configure sets the path and reloads
 * it, while getConfig loads lazily on first use. With no path set, detect.xml in the working
 * directory is read.
 */
package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.util.XMLProperties;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DetectConfigFactory {
	private static Logger log = Logger.getLogger(DetectConfigFactory.class);
	private static String path;
	private static DetectConfig config = null;
	/**
	 * @param configPath
	 * 需要绝对路径
	 */
	public static synchronized void configure(String configPath) {
		log.debug("configPath is:" + configPath);
		path = configPath;
		loadProperties();
	}

	private static synchronized void loadProperties() {
		XMLProperties properties;
		if (path == null) {
			log
					.warn("you don't indicate confitrue path,i ll load confitrue from default path.");
			// The default is stored in path, so later loads keep reading the same file.
			path = System.getProperty("user.dir") + File.separator + "detect.xml";
		}
		try {
			properties = new XMLProperties(path);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			log.error("config file not exist: " + path);
			properties = null;
			// Returning here leaves config as it was, so an earlier successful load is kept, or it
			// stays null.
			return;
		}
		config = new DetectConfig(properties);
	}

	/**
	 * @return DetectConfig
	 */
	public static DetectConfig getConfig() {
		if (config == null) {
			loadProperties();
		}
		return config;
	}

}
