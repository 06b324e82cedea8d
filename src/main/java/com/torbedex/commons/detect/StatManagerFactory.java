package com.torbedex.commons.detect;

import java.util.HashMap;

/**
 * Holds the DB, servlet and method stat managers, keyed by identity-only Objects.
 */
public class StatManagerFactory {
	private static HashMap managers = new HashMap();

	public static final Object DEFAULT_DB_KEY = new Object();

	public static final Object DEFAULT_SERVLET_KEY = new Object();

	public static final Object DEFAULT_METHOD_KEY = new Object();

	protected static DetectConfig config = null ;
	private static boolean isIni = false;
	/**
	 * Runs on every getManager call. isIni is set only at the end, so a missing config is retried
	 * later; managers registered meanwhile stay.
	 */
	private synchronized static void ini(){
		if( isIni )
			return;
		config = DetectConfigFactory.getConfig();
		// With no config no default manager is registered and getManager returns null for it.
		if( config == null )
			return;
		BaseStatManager dbManager = new BaseStatManager();

		try{
			// An unset or invalid value arrives as -1. Any exception from a setter is ignored, so
			// the manager is still registered.
			dbManager.setMaxTraceSize(config.getDBMaxTraceSize());	
		}catch( Exception e ){
			;
		}
		try{	dbManager.setTracefilterActivetime(config.getDBTracefilterActivetime());
		}catch( Exception e ){
			;
		}
		registerManager(StatManagerFactory.DEFAULT_DB_KEY, dbManager);

		BaseStatManager pageManager = new BaseStatManager();
		try{	
			pageManager.setMaxTraceSize(config.getServletMaxTraceSize());	
		}catch( Exception e ){

		}
		try{	pageManager.setTracefilterActivetime(config.getServletTracefilterActivetime());
		}catch( Exception e ){

		}

		registerManager(StatManagerFactory.DEFAULT_SERVLET_KEY, pageManager);

		BaseStatManager methodManager = new BaseStatManager();
		try{	
			methodManager.setMaxTraceSize(config.getMethodMaxTraceSize());	
		}catch( Exception e ){

		}
		try{	methodManager.setTracefilterActivetime(config.getMethodTracefilterActivetime());
		}catch( Exception e ){

		}

		registerManager(StatManagerFactory.DEFAULT_METHOD_KEY, methodManager);
		
		isIni = true;
	}

	/**
	 * put replaces any manager already under the key.
	 */
	public static void registerManager( Object key , BaseStatManager manager){
		managers.put( key ,manager );
	}
	public static BaseStatManager getManager(Object key){
		ini();
		return (BaseStatManager)managers.get( key );
	}
}
