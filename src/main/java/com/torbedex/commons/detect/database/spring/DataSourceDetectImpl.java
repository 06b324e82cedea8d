/*
 * Adapts BaseManager's connection source to Spring's DataSource type, so Spring code gets the same
 * connections the detection layer hands out.
 */
package com.torbedex.commons.detect.database.spring;

import com.torbedex.commons.detect.database.BaseManager;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * 给spring框架下做个扩展
 */
public class DataSourceDetectImpl extends AbstractDataSource {

	public DataSourceDetectImpl() {

	}

	@Override
	public Connection getConnection() throws SQLException {
		return BaseManager.getConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		// Username and password go unused; both overloads return BaseManager.getConnection().
		return BaseManager.getConnection();
	}
}
