/*
 * Checks how DetectContext and DetectConfig read detect.xml. A context initialised with a missing
 * file leaves both the config and the page detector null, and a later call with a real file sets
 * both up. The read-back values then pin the parsing rules: whitespace is trimmed, absent keys
 * give null, unknown providers give empty Properties, a non-numeric size reads as -1, and
 * detectclass is split on ";".
 */
package com.torbedex.commons.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void missingFileLeavesNoConfigThenFileIsRead() throws Exception {
		// the context starts without a config, and a later call with one starts it
		DetectContext.getContext().initialized("/no/such/detect.xml");
		assertNull(DetectConfigFactory.getConfig());
		assertNull(DetectFilter.getPageDetector());

		String path = DetectTestSupport.configure("<hasencrypt> true </hasencrypt><detect><database>"
				+ "<providerclass>a.Provider</providerclass><trace-max-size>x</trace-max-size>"
				+ "<provider><proxool><alias>pool</alias><user>sa</user></proxool></provider></database>"
				+ "<servlet><trace-max-size>12</trace-max-size></servlet>"
				+ "<method><detectclass>a.B;c.D;</detectclass></method></detect>");
		DetectContext.getContext().initialized(path);
		assertNotNull(DetectFilter.getPageDetector());
		DetectConfig config = DetectConfigFactory.getConfig();
		// The value was written as " true " and reads back trimmed.
		assertEquals("true", config.getProperty("hasencrypt"));
		assertEquals("a.Provider", config.getConnectionProviderClassName());
		assertNull(config.getProperty("detect.database.no-such-key"));
		assertNull(config.getProperty("detect.nothing.here"));
		Properties proxool = config.getConnectionProviderProperties("proxool");
		// Only the two child elements of proxool count.
		assertEquals(2, proxool.size());
		assertEquals("pool", proxool.getProperty("alias"));
		assertEquals("sa", config.getConnectionProviderProperty("proxool", "user"));
		// An unknown provider name gives an empty Properties object, not null.
		assertEquals(0, config.getConnectionProviderProperties("none").size());
		assertEquals(12, config.getServletMaxTraceSize());
		// The database size was written as "x"; a value that is not a number reads as -1, the same
		// as the method size that was never set.
		assertEquals(-1, config.getDBMaxTraceSize());
		assertEquals(-1, config.getMethodMaxTraceSize());
		// The trailing ";" yields no empty third name.
		assertArrayEquals(new String[] { "a.B", "c.D" }, config.getMethodTraceClassNames());
	}
}
