/*
 * Runs the shared traced-connection check with the ProxoolProvider from the proxool package as the
 * pool.
 */
package com.torbedex.commons.detect.database;

import com.torbedex.commons.detect.DetectTestSupport;

import org.junit.Test;

public class ProxoolConfiguratorProviderTest {

	/**
	 * The database exists with its password before Proxool connects.
	 */
	@Test
	public void connectionsAreTraced() throws Exception {
		// The URL carries DB_CLOSE_DELAY=-1, so the in-memory database stays after this connection
		// is no longer used.
		java.sql.DriverManager.getConnection(DetectTestSupport.URL, "sa", "secret");
		DetectTestSupport.configure("com.torbedex.commons.detect.database.proxool.ProxoolProvider", "");
		DbcpProviderTest.runTraced();
	}
}
