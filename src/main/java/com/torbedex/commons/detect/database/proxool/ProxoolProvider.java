/*
 * Supplies JDBC connections from a Proxool pool that is set up once and then looked up by its
 * alias. getConnection calls start on first use; start, under a class-wide lock, turns the
 * "proxool" provider properties into Proxool settings, loads the Proxool driver, and opens and
 * closes one test connection before marking the pool ready. isInit and iniLock are static, so
 * every instance in the class loader shares one initialization. When hasencrypt is set, four
 * settings are Base64-decoded and DES-decrypted before use.
 */
package com.torbedex.commons.detect.database.proxool;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.database.ConnectionProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;

import java.util.Base64;

public class ProxoolProvider implements ConnectionProvider {
	static Logger log = Logger.getLogger(ProxoolProvider.class);

	private static Object iniLock = new Object();

	private static boolean isInit = false;

	private String alias = "pool";

	private DetectConfig _config = null;

	public ProxoolProvider() throws Exception {
		_config = DetectConfigFactory.getConfig();
	}

	public ProxoolProvider(DetectConfig config) {
		_config = config;
	}

	public Connection getConnection() throws SQLException {
		Connection connection = null;

		// isInit is read here without the lock, but start checks it again under iniLock, so
		// concurrent first callers still set up the pool only once.
		if (!isInit) {
			try {
				start();
			} catch (Exception e) {
				throw new SQLException("ConnectionProvider not start.");
			}
		}

		try {
			// With the default alias the URL is "proxool.pool".
			connection = DriverManager.getConnection("proxool." + alias);
		} catch (SQLException e) {
			log.error("Problem getting connection", e);
			throw e;
		}

		return connection;
	}

	public void restart() throws Exception {

	}

	public void start() throws Exception {
		Connection connection = null;

		synchronized (iniLock) {
			if (isInit) {
				log.info("Connection pool has initral.");
				return;
			}

			try {
				iniConfig();

				// Initialize the ProxoolDriver
				Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");

				// Get connection
				try {
					connection = DriverManager.getConnection("proxool." + alias);
				} catch (SQLException e) {
					log.error("Problem getting connection", e);
				}

				// A connection shows that a driver accepted the pool URL, and only then is the
				// pool marked ready.
				if (connection != null) {
					isInit = true;
				} else {
					log.error("Didn't get connection, which probably means that no Driver accepted the URL");
					// so that the next start can register the pool again
					ProxoolFacade.removeConnectionPool(alias);
				}
			} catch (ClassNotFoundException e) {
				// isInit stays false here, so the next getConnection call runs start again.
				log.error("Couldn't find driver", e);
			} finally {
				// Closing hands the test connection back to the pool rather than holding it.
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (SQLException e) {
					log.error("Problem closing connection", e);
				}
			}
		}
	}

	public void stop() throws Exception {

	}

	private void iniConfig() throws ProxoolException {
		Properties config = _config
				.getConnectionProviderProperties("proxool");

		Properties proxool = new Properties();

		// Boolean.valueOf is true only for "true" in any case; a missing key gives false.
		boolean hasencrypt = Boolean.valueOf(config
				.getProperty("hasencrypt")).booleanValue();

		for (Iterator pn = config.keySet().iterator(); pn.hasNext();) {
			String key = (String) pn.next();
			String value = config.getProperty(key);

			// Only these four keys are decrypted; every other value is copied unchanged.
			if (hasencrypt
					&& ("driver-url".equals(key) || "driver-class".equals(key)
							|| "user".equals(key) || "password".equals(key))) {
				try {
					value = getUnCompressData(value);
				} catch (Exception e) {
					throw new ProxoolException("con't dencrypt value. ");
				}
			}

			// For example, "user" becomes "jdbc-0.user" and "driver-url" becomes
			// "jdbc-0.proxool.driver-url". hasencrypt itself is also passed on, as
			// "jdbc-0.proxool.hasencrypt".
			if (key.equals("user") || key.equals("password")) {
				key = "jdbc-0." + key;
			} else {
				key = "jdbc-0.proxool." + key;
			}
			proxool.setProperty(key, value);
		}

		PropertyConfigurator.configure(proxool);
	}

	private String getUnCompressData(String encrypt_value)
			throws NoSuchAlgorithmException, InvalidKeyException,
			InvalidKeySpecException, NoSuchPaddingException,
			IllegalStateException, IllegalBlockSizeException,
			BadPaddingException {

		byte[] resoure = null;
		try {
			// The MIME decoder ignores line breaks in the stored value.
			resoure = Base64.getMimeDecoder().decode(encrypt_value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		DESKeySpec keySpec = new DESKeySpec("".getBytes());
		SecretKey key = keyFactory.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The decrypted bytes are turned into a String with the platform default charset.
		return new String(cipher.doFinal(resoure));
	}
}
