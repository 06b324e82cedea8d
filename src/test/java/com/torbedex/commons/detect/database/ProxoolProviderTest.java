/*
 * Runs the shared traced-connection check with the ProxoolProvider from the provider package as
 * the pool.
 */
package com.torbedex.commons.detect.database;

import com.torbedex.commons.detect.DetectTestSupport;

import org.junit.Test;

public class ProxoolProviderTest {

	@Test
	public void connectionsAreTraced() throws Exception {
		DetectTestSupport.configure("com.torbedex.commons.detect.database.provider.ProxoolProvider", "");
		DbcpProviderTest.runTraced();
	}
}
