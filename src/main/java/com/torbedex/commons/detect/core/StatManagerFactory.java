package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.BaseStatManager;

import java.util.HashMap;

/**
 * Keeps BaseStatManager instances by key. Three defaults, for database, servlet and method traces,
 * are built from DetectConfig.
 */
public class StatManagerFactory {

	private static HashMap managers = new HashMap();

	/**
	 * database trace default key
	 */
	public static final Object DEFAULT_DB_KEY = new Object();

	/**
	 * servlet trace default key
	 */
	public static final Object DEFAULT_SERVLET_KEY = new Object();

	/**
	 * method trace default key
	 */
	public static final Object DEFAULT_METHOD_KEY = new Object();

	protected static DetectConfig config = null;

	private static boolean isIni = false;

	private synchronized static void ini() {
		if (isIni)
			return;
		// With no config no default manager is registered and isIni stays false, so each
		// getManager retries and returns null for a default key.
		config = DetectConfigFactory.getConfig();
		if (config == null) {
			return;
		}
		BaseStatManager dbManager = new BaseStatManager();
		// Each setting is applied on its own, so a rejected value does not stop the others from
		// being set.
		try {
			dbManager.setMaxTraceSize(config.getDBMaxTraceSize());
		} catch (Exception e) {

		}
		try {
			dbManager.setTracefilterActivetime(config
					.getDBTracefilterActivetime());
		} catch (Exception e) {

		}
		registerManager(DEFAULT_DB_KEY, dbManager);
		BaseStatManager pageManager = new BaseStatManager();
		try {
			pageManager.setMaxTraceSize(config.getServletMaxTraceSize());
		} catch (Exception e) {

		}
		try {
			pageManager.setTracefilterActivetime(config
					.getServletTracefilterActivetime());
		} catch (Exception e) {

		}
		registerManager(DEFAULT_SERVLET_KEY, pageManager);
		BaseStatManager methodManager = new BaseStatManager();
		try {
			methodManager.setMaxTraceSize(config.getMethodMaxTraceSize());
		} catch (Exception e) {

		}
		try {
			methodManager.setTracefilterActivetime(config
					.getMethodTracefilterActivetime());
		} catch (Exception e) {

		}
		registerManager(DEFAULT_METHOD_KEY, methodManager);
		isIni = true;
	}

	/**
	 * register key for specific manager
	 * 
	 * @param key
	 * @param manager
	 */
	public static void registerManager(Object key, BaseStatManager manager) {
		managers.put(key, manager);
	}

	/**
	 * @param key
	 * @return specific manager by key
	 */
	public static BaseStatManager getManager(Object key) {
		ini();
		return (BaseStatManager) managers.get(key);
	}

}
