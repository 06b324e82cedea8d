/*
 * Runs DbcpProviderTest's traced-connection check with C3P0Provider as the pool behind the tracing
 * provider.
 */
package com.torbedex.commons.detect.database;

import com.torbedex.commons.detect.DetectTestSupport;

import org.junit.Test;

public class C3P0ProviderTest {

	@Test
	public void connectionsAreTraced() throws Exception {
		DetectTestSupport.configure("com.torbedex.commons.detect.database.provider.C3P0Provider", "");
		DbcpProviderTest.runTraced();
	}
}
