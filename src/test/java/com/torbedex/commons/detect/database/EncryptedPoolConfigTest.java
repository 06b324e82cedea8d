/*
 * With hasencrypt set to true both at the top level and in the proxool section, each of the four
 * pool providers (DBCP, C3P0 and both Proxool classes) must fail in start with the same exception.
 * Each provider is built directly on the loaded DetectConfig rather than obtained through
 * BaseManager.
 */
package com.torbedex.commons.detect.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.DetectTestSupport;
import com.torbedex.commons.detect.database.provider.C3P0Provider;
import com.torbedex.commons.detect.database.provider.DbcpProvider;

import org.junit.Test;

public class EncryptedPoolConfigTest {

	/**
	 * The DES key is empty, so no pool provider can read an encrypted value.
	 */
	@Test
	public void encryptedValuesCannotBeDecrypted() throws Exception {
		String keys = DetectTestSupport.poolKeys("jdbc:h2:mem:encrypted");
		DetectTestSupport.configure("<hasencrypt>true</hasencrypt><detect><database><pool>" + keys + "</pool><provider>"
				+ "<proxool><hasencrypt>true</hasencrypt>" + keys + "</proxool></provider></database></detect>");
		DetectConfig config = DetectConfigFactory.getConfig();
		ConnectionProvider[] providers = { new DbcpProvider(config), new C3P0Provider(config),
				new com.torbedex.commons.detect.database.provider.ProxoolProvider(config),
				new com.torbedex.commons.detect.database.proxool.ProxoolProvider(config) };
		for (int i = 0; i < providers.length; i++) {
			try {
				providers[i].start();
				fail(providers[i] + " started");
			} catch (Exception e) {
				// The message is compared exactly, trailing space included.
				assertEquals("con't dencrypt value. ", e.getMessage());
			}
		}
	}
}
