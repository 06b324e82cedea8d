/*
 * Supplies connections from a container DataSource looked up through JNDI under java:comp/env,
 * using the name in detect.database.datasource. getConnection starts it lazily. Under a class-wide
 * lock, start looks the DataSource up and checks it with one test connection, and sets the shared
 * isInit flag only when that succeeds. A failed start is therefore retried on the next call. The
 * DataSource and the flag are static and shared by all instances.
 */
package com.torbedex.commons.detect.database.provider;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.database.ConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DatasourceProvider implements ConnectionProvider {

	static Logger log = Logger.getLogger(DatasourceProvider.class);

	private DetectConfig _config = null;

	private static Object iniLock = new Object();
	private static boolean isInit = false; 

	static DataSource      pool     = null;
	
	public DatasourceProvider() throws Exception {
		_config = DetectConfigFactory.getConfig();
	}

	public DatasourceProvider(DetectConfig config) {
		this._config = config;
	}

	/**
	 * Any start failure is reported as an SQLException that carries no cause.
	 */
	public Connection getConnection() throws SQLException {		
		Connection connection = null;
		
		if (!isInit) {
			try{
				start();
			}catch (Exception e) {
				throw new SQLException("ConnectionProvider not start.");
			}
		}
		
		try {			
			connection = pool.getConnection();
		} catch (SQLException e) {
			log.error("Problem getting connection", e);
			throw e;
		}
		return connection;
	}

	public void start() throws Exception {
		
		Connection connection = null;
		
		synchronized (iniLock) {			
			
			if(isInit){
				log.info("Connection pool has initral.");
				return;
			}

		// A NamingException from the lookup is not caught here; it leaves start, and getConnection
		// turns it into an SQLException.
		try {
			iniConfig();
			try {
				connection = pool.getConnection();
			} catch (SQLException e) {
				log.error("Problem getting connection", e);
			}
			if (connection != null) {
				isInit = true;
			} else {
				log
						.error("Didn't get connection, which probably means that no Driver accepted the URL");
			}
		} catch (ClassNotFoundException e) {
			log.error("Couldn't find driver", e);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
				log.error("Problem closing connection", e);
			}
		}
		}
	}

	public void restart() throws Exception {

	}

	public void stop() throws Exception {

	}

	private String millisecondsToSeconds (String milliseconds) {
		try {
			int s = Integer.parseInt(milliseconds);
			return String.valueOf(s/1000);
		}catch (Exception e) {
			return "0";
		}
	}
	
	private void iniConfig() throws Exception {
		
	      String jndiName = _config.getProperty("detect.database.datasource");

	      // 获取JDBC数据源
	      Context initCtx = new InitialContext();
	      Context envctx = (Context) initCtx.lookup("java:comp/env");
	      // Each failed start repeats the lookup and simply overwrites pool; nothing here closes
	      // the previous DataSource.
	      pool = (DataSource) envctx.lookup(jndiName);
	}
}
