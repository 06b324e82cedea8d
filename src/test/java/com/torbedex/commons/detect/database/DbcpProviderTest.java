/*
 * Checks that BaseManager hands out TraceDetectConnection wrappers whose statements and SQL are
 * recorded by the database manager. runTraced is shared with the other pool-provider tests and is
 * called after their own configure.
 */
package com.torbedex.commons.detect.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbedex.commons.detect.DetectTestSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

public class DbcpProviderTest {

	/**
	 * Runs SQL on a traced connection and checks what the database manager recorded.
	 */
	static void runTraced() throws Exception {
		Connection connection = BaseManager.getConnection();
		assertTrue(connection instanceof TraceDetectConnection);
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery("select count(*) from person");
		rs.next();
		assertEquals(2, rs.getInt(1));
		PreparedStatement prepared = connection.prepareStatement("select name from person where id = ?");
		// The prepared statement reports the traced wrapper as its connection, not the pooled
		// connection underneath.
		assertEquals(connection, prepared.getConnection());
		prepared.setInt(1, 2);
		rs = prepared.executeQuery();
		rs.next();
		assertEquals("Bob", rs.getString(1));
		prepared.setInt(1, 1);
		prepared.executeQuery();
		// Closed before tracedSql, which asserts that every held connection is closed. The
		// prepared SQL appears twice in the expected list because it was executed twice: one entry
		// per execution.
		connection.close();
		assertEquals(Arrays.asList(new String[] { "select count(*) from person", "select name from person where id = ?",
				"select name from person where id = ?" }), DetectTestSupport.tracedSql());
		try {
			connection.createStatement();
			fail("a closed connection gives no statement");
		} catch (SQLException e) {
			assertEquals("Connection is closed.", e.getMessage());
		}
	}

	@Test
	public void badProviderClassFailsThenDbcpConnectionsAreTraced() throws Exception {
		// An unloadable providerclass makes getConnection fail with an SQLException naming the
		// class. The next configure then replaces the configuration, and connections are traced
		// again.
		DetectTestSupport.configure("<detect><database><providerclass>no.such.Provider</providerclass></database></detect>");
		try {
			BaseManager.getConnection();
			fail("no provider");
		} catch (SQLException e) {
			assertTrue(e.getMessage().indexOf("no.such.Provider") > 0);
		}
		DetectTestSupport.configure("com.torbedex.commons.detect.database.provider.DbcpProvider", "");
		runTraced();
	}
}
