package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.util.XMLProperties;

import java.util.Properties;

/**
 * Reads detection settings from an XMLProperties tree. With no tree, getProperty returns null and
 * getChildProperty returns null.
 */
public class DetectConfig {
	protected XMLProperties properties = null;

	private String url;

	private String userName;

	private String password;

	private String connectionProviderClassName;

	public DetectConfig(XMLProperties xml) {
		this.properties=xml;
		init();
	}

	private void init() {
		connectionProviderClassName="";
		password="";
		userName="";
		url="";
	}

	/**
	 * @param providerName
	 *            provider
	 * @param key
	 * @return provider's properties by provider name and property name
	 */
	public String getConnectionProviderProperty(String providerName, String key) {
		// This is null only when there is no property tree. A missing key also yields null.
		Properties p = getConnectionProviderProperties(providerName);
		if (p == null)
			return null;
		return p.getProperty(key);
	}

	/**
	 * @param providerName
	 *            provider
	 * @return provider's properties by provider name
	 */
	public Properties getConnectionProviderProperties(String providerName) {
		// For example, providerName "x" reads the children of "detect.database.provider.x".
		String providerPath = "detect.database.provider." + providerName;
		return getChildProperty(providerPath);
	}

	/**
	 * @return jdbc connection provider class name
	 */
	public String getConnectionProviderClassName() {
		return getProperty("detect.database.providerclass");
	}
	
	/**
	 * @return 第三方数据源名字
	 */
	public String getThirdtypartProviderClassName() {
		return getProperty("detect.database.provider.trace-detect-provider.thirdty-part-provider");
	}

	/**
	 * @return jdbc connection listener class name
	 */
	public String getConnectionListenerClassName() {
		return getProperty("detect.database.connection-listener");
	}

	/**
	 * @return database trace detector's max trace size
	 */
	public int getDBMaxTraceSize() {
		// A missing key passes null to parseInt, which throws. So -1 means unset or not a number,
		// and the five parse methods below use the same fallback.
		String size = getProperty("detect.database.trace-max-size");
		try {
			return Integer.parseInt(size);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return database trace detector's max trace active time
	 */
	public int getDBTracefilterActivetime() {
		String size = getProperty("detect.database.trace-filter-active-time");
		try {
			return Integer.parseInt(size);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return servlet trace detector's max trace size
	 */
	public int getServletMaxTraceSize() {
		String size = getProperty("detect.servlet.trace-max-size");
		try {
			return Integer.parseInt(size);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return servlet trace detector's max trace active time
	 */
	public int getServletTracefilterActivetime() {
		String size = getProperty("detect.servlet.trace-filter-active-time");
		try {
			return Integer.parseInt(size);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return method trace detector's max trace size
	 */
	public int getMethodMaxTraceSize() {
		String size = getProperty("detect.method.trace-max-size");
		try {
			return Integer.parseInt(size);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return method trace detector's max trace active time
	 */
	public int getMethodTracefilterActivetime() {
		String size = getProperty("detect.method.trace-filter-active-time");
		try {
			return Integer.parseInt(size);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return class name need to be trace's method
	 */
	public String[] getMethodTraceClassNames() {
		// The list is semicolon separated. A missing key makes split throw on null, which gives an
		// empty array. "a;b;" yields [a, b], because split drops trailing empty strings.
		String clazzs = getProperty("detect.method.detectclass");
		try {
			return clazzs.split(";");
		} catch (Exception e) {
			return new String[0];
		}
	}

	/**
	 * @return name's properties value
	 */
	public String getProperty(String name) {
		if (properties == null) {
			return null;
		}
		return properties.getProperty(name);
	}

	/**
	 * @return prefix is named name's properties
	 */
	protected Properties getChildProperty(String name) {
		// Each child name becomes a key whose value is read from "name.child". An empty child list
		// gives an empty Properties, not null.
		Properties providerConfig = new Properties();
		if (this.properties == null) {
			return null;
		}
		String propertyNames[] = properties.getChildrenProperties(name);
		for (int i = 0; i < propertyNames.length; i++) {
			providerConfig.setProperty(propertyNames[i], getProperty(name + "." + propertyNames[i]));
		}
		return providerConfig;
	}

}
