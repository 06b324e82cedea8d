/*
 * H2's IFEXISTS=TRUE only opens a database that already exists, so until "later" is created each
 * pool provider's getConnection must throw SQLException. After the database is created, three of
 * the same provider objects and two new ones must each hand out a connection.
 */
package com.torbedex.commons.detect.database;

import static org.junit.Assert.fail;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.DetectTestSupport;
import com.torbedex.commons.detect.database.provider.C3P0Provider;
import com.torbedex.commons.detect.database.provider.DbcpProvider;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

public class UnreachableDatabaseTest {

	/**
	 * Until the database exists each pool provider fails with an SQLException; then the same
	 * provider, and a second one of its class, give connections.
	 */
	@Test
	public void providersFailUntilTheDatabaseExists() throws Exception {
		String keys = DetectTestSupport.poolKeys("jdbc:h2:mem:later;IFEXISTS=TRUE");
		DetectTestSupport.configure("<detect><database><pool>" + keys + "</pool><provider><proxool><alias>pool</alias>"
				+ keys + "</proxool></provider></database></detect>");
		DetectConfig config = DetectConfigFactory.getConfig();
		// both Proxool providers register the alias "pool"
		ConnectionProvider[] providers = { new com.torbedex.commons.detect.database.proxool.ProxoolProvider(config),
				new com.torbedex.commons.detect.database.provider.ProxoolProvider(config), new DbcpProvider(config),
				new C3P0Provider(config) };
		// Any SQLException is accepted, whatever its message.
		for (int i = 0; i < providers.length; i++) {
			try {
				providers[i].getConnection();
				fail(providers[i] + " gave a connection");
			} catch (SQLException e) {
			}
		}
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes.
		DriverManager.getConnection("jdbc:h2:mem:later;DB_CLOSE_DELAY=-1", "sa", "secret");
		// Holds the first Proxool, DBCP and C3P0 providers that failed above, plus a second DBCP
		// and a second C3P0 built on the same config.
		ConnectionProvider[] reachable = { providers[0], providers[2], providers[3], new DbcpProvider(config),
				new C3P0Provider(config) };
		for (int i = 0; i < reachable.length; i++) {
			reachable[i].getConnection().close();
		}
	}
}
