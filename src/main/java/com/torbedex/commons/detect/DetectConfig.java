package com.torbedex.commons.detect;

import com.torbedex.commons.detect.util.XMLProperties;

import java.util.Properties;

/**
 * Read-only view over the loaded XML properties. Every getter reads the XML on each call and
 * returns null, -1 or an empty array when nothing is loaded.
 */
public class DetectConfig {
	protected XMLProperties properties =null;

	private String connectionProviderClassName;

	private String url;

	private String userName;

	private String password;

	public DetectConfig(XMLProperties xml){
		this.properties = xml;
		init();
	}
	private void init(){
		connectionProviderClassName = "";
		password = "";
		userName = "";
		url = "";
	}
	/**
	 * Returns a property of the given connection provider as String, or null if there are no provider properties.
	 * @param providerName connection provider name.
	 * @param key property name.
	 * @return a String if specified property ; <b>null</b>, otherwise.
	 */
	public  String getConnectionProviderProperty( String providerName,String key ){
		Properties p  = getConnectionProviderProperties(providerName);
		if( p == null )
			return null;
		else
			return p.getProperty(key);
	}
	/**
	 * Returns the child properties of the given connection provider; <b>null</b> if no
	 * configuration is loaded.
	 * @param providerName connection provider name.
	 * @return a Properties object containing the provider's properties.
	 */
	public Properties getConnectionProviderProperties( String providerName ){
		// Example: provider "trace-detect-provider" gives the path
		// "detect.database.provider.trace-detect-provider".
		String providerPath = "detect.database.provider." + providerName;
		return getChildProperty(providerPath);
	}
	/**
	 * Returns the name of the connection provider class.
	 * @return the name of the connection provider class as a String.
	 */
	public String getConnectionProviderClassName(){
		return getProperty("detect.database.providerclass");
	}
	/**
	 * Returns the name of the third-party provider class of the trace detect provider.
	 * @return the name of the third-party provider class as a String.
	 */
	public String getThirdtypartProviderClassName(){
		// Reads a child of the "trace-detect-provider" provider path.
		return getProperty("detect.database.provider.trace-detect-provider.thirdty-part-provider");
	}
	/**
	 * 取得数据库连接监听器类名
	 * @return String
	 */
	public String getConnectionListenerClassName(){
		return getProperty("detect.database.connection-listener");
	}
	/**
	 * Returns the max count of database trace logs; <b>-1</b> if not set or not a number.
	 * @return the maximum number of database traces.
	 */
	public  int getDBMaxTraceSize(){
		String size = getProperty("detect.database.trace-max-size");
		try{
			// parseInt throws on a missing (null), blank, non-numeric or out-of-int-range value,
			// so each of these yields -1.
			return Integer.parseInt(size);
		}catch(Exception e){
			return -1;
		}
	}
	/**
	 * Returns the database trace filter active time; <b>-1</b> if not set or not a number.
	 * @return the database trace filter active time.
	 */
	public  int getDBTracefilterActivetime(){
		String size = getProperty("detect.database.trace-filter-active-time");
		try{
			return Integer.parseInt(size);
		}catch(Exception e){
			return -1;
		}
	}
	
	/**
	 * Returns the max count of servlet trace logs; <b>-1</b> if not set or not a number.
	 * @return the maximum number of servlet traces.
	 */
	public  int getServletMaxTraceSize(){
		String size = getProperty("detect.servlet.trace-max-size");
		try{
			return Integer.parseInt(size);
		}catch(Exception e){
			return -1;
		}
	}
	/**
	 * Returns the servlet trace filter active time; <b>-1</b> if not set or not a number.
	 * @return the servlet trace filter active time.
	 */
	public int getServletTracefilterActivetime(){
		String size = getProperty("detect.servlet.trace-filter-active-time");
		try{
			return Integer.parseInt(size);
		}catch(Exception e){
			return -1;
		}
	}
	
	/**
	 * Returns the max count of method trace logs; <b>-1</b> if not set or not a number.
	 * @return the maximum number of method traces.
	 */
	public  int getMethodMaxTraceSize(){
		String size = getProperty("detect.method.trace-max-size");
		try{
			return Integer.parseInt(size);
		}catch(Exception e){
			return -1;
		}
	}
	/**
	 * Returns the method trace filter active time; <b>-1</b> if not set or not a number.
	 * @return the method trace filter active time.
	 */
	public  int getMethodTracefilterActivetime(){
		String size = getProperty("detect.method.trace-filter-active-time");
		try{
			return Integer.parseInt(size);
		}catch(Exception e){
			return -1;
		}
	}
	/**
	 * Returns the names of the classes whose methods are traced, separated by ';' in the configuration;
	 * an empty array if not set.
	 * @return the class names to trace.
	 */
	public String[] getMethodTraceClassNames(){
		String clazzs = getProperty("detect.method.detectclass");
		try{
			// A missing key makes split throw on null, giving an empty array. Trailing empty
			// entries are dropped ("A;B;" gives A and B), but a leading ";" keeps an empty first
			// name.
			return clazzs.split(";");
		}catch(Exception e){
			return new String[0];
		}
	}
	/**
	 * Retrieves a single String property of the detect configuration.
	 * @param name 属性名
	 * @return name相应的属性值
	 */
	public String getProperty(String name){
		if ( properties == null) {
			return null;
		}
		return properties.getProperty(name);

	}
	/**
	 * Returns null when no XML is loaded. Otherwise the result is keyed by bare child names.
	 */
	protected Properties getChildProperty(String name){
		Properties providerConfig = new Properties();
		if ( properties == null) {
			return null;
		}
		String[] propertyNames = properties.getChildrenProperties(name);
		for ( int i= 0; i< propertyNames.length; i++ ) {
			// Example: for name "detect.database.provider.x" and child "url", the key is "url" and
			// the value is read from "detect.database.provider.x.url".
			providerConfig.setProperty(propertyNames[i],
					getProperty(name + "." + propertyNames[i]));
		}

		return providerConfig;
	}
}
