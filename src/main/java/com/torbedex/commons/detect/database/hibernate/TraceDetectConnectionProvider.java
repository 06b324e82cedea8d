/*
 * Plugs the shared detect connection source into Hibernate 3. Connections come from
 * BaseManager.getConnection and are handed back with Connection.close. Hibernate's pool settings
 * and its shutdown call are only logged, not acted on.
 */
package com.torbedex.commons.detect.database.hibernate;

import com.torbedex.commons.detect.database.BaseManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.connection.ConnectionProvider;

public class TraceDetectConnectionProvider implements ConnectionProvider {

	private static final Logger log = Logger.getLogger(TraceDetectConnectionProvider.class);
	
	public Connection getConnection() throws SQLException {
		return BaseManager.getConnection();
	}

	public void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}

	public void configure(Properties props) throws HibernateException {
		log.warn("this provider cannot use hibernate pool config,it ll use detect pool config in detect.xml.");
	}

	public void close() throws HibernateException {
		log.warn("someone try to close connection pool.");
	}

	/**
	 * False tells Hibernate to hold a connection for the session rather than releasing it after
	 * each statement.
	 */
	public boolean supportsAggressiveRelease() {
		return false;
	}

}
