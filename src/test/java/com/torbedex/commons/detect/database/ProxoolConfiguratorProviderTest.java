package com.torbedex.commons.detect.database;

import com.torbedex.commons.detect.DetectTestSupport;

import org.junit.Test;

public class ProxoolConfiguratorProviderTest {

	@Test
	public void connectionsAreTraced() throws Exception {
		DetectTestSupport.configure("com.torbedex.commons.detect.database.proxool.ProxoolProvider", "");
		DbcpProviderTest.runTraced();
	}
}
