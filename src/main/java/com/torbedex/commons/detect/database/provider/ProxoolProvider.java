/*
 * Supplies JDBC connections from a Proxool pool registered under the alias "pool" and reached
 * through DriverManager with the URL proxool.pool. getConnection starts it lazily. Under a
 * class-wide lock, start has iniConfig register the pool from the detect.database.provider.proxool
 * settings, loads the Proxool driver, then checks the pool with one test connection that is closed
 * at once. A successful test sets the static isInit flag, and a failed one takes the registration
 * back out.
 */
package com.torbedex.commons.detect.database.provider;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.database.ConnectionProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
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

import java.util.Base64;

public class ProxoolProvider implements ConnectionProvider {

	static Logger log = Logger.getLogger(ProxoolProvider.class);

	/**
	 * Names the pool in Proxool's registry; registration, every checkout and the removal after a
	 * failed test all use it.
	 */
	private String alias = "pool";

	private DetectConfig _config = null;

	private static Object iniLock = new Object();
	private static boolean isInit = false; 
	
	public ProxoolProvider() throws Exception {
		_config = DetectConfigFactory.getConfig();
	}

	public ProxoolProvider(DetectConfig config) {
		this._config = config;
	}

	public Connection getConnection() throws SQLException {
		
		Connection connection = null;
		
		// Unsynchronized check; start repeats it under iniLock, so only one caller registers the
		// pool.
		if (!isInit) {
			try{
				start();
			}catch (Exception e) {
				// Every start failure, including a decryption ProxoolException, arrives as this
				// SQLException without its cause.
				throw new SQLException("ConnectionProvider not start.");
			}
		}
		
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("proxool.").append(alias);

			// The alias alone is enough here because the pool's driver and URL were bound to it at
			// registration.
			connection = DriverManager.getConnection(buffer.toString());
		} catch (SQLException e) {
			log.error("Problem getting connection", e);
			throw e;
		}
		return connection;
	}

	public void start() throws Exception {
		
		Connection connection = null;
		
		synchronized (iniLock) {
			
			if(isInit){
				log.info("Connection pool has initral.");
				return;
			}
			
		try {
			iniConfig();
			// Registration goes through ProxoolFacade directly, but DriverManager resolves the
			// proxool URLs, and it needs this driver class loaded to do so.
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			
			try {
				StringBuffer buffer = new StringBuffer();
				buffer.append("proxool.").append(alias);

				connection = DriverManager.getConnection(buffer.toString());
			} catch (SQLException e) {
				log.error("Problem getting connection", e);
			}
			if (connection != null) {
				isInit = true;
			} else {
				log
						.error("Didn't get connection, which probably means that no Driver accepted the URL");
				// so that the next start can register the pool again
				ProxoolFacade.removeConnectionPool(alias);
			}
		} catch (ClassNotFoundException e) {
			// A missing Proxool driver is only logged, so start returns normally with isInit still
			// false, and getConnection goes on to request a connection anyway.
			log.error("Couldn't find driver", e);
		} finally{
			try {
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
				log.error("Problem closing connection", e);
			}
		}
		}
	}

	public void restart() throws Exception {

	}

	public void stop() throws Exception {

	}

	/**
	 * Builds Proxool's properties from keys under detect.database.provider.proxool rather than the
	 * detect.database.pool keys the other providers read. It decrypts the driver values when
	 * hasencrypt is "true" and then registers the pool.
	 */
	private void iniConfig() throws ProxoolException {
		
		boolean hasencrypt = Boolean.valueOf(_config.getProperty("hasencrypt")).booleanValue();
		
		Properties info = new Properties();
		info.setProperty("proxool.minimum-connection-count", _config
				.getProperty("detect.database.provider.proxool.minimum-connection-count"));
		info.setProperty("proxool.maximum-connection-count", _config
				.getProperty("detect.database.provider.proxool.maximum-connection-count"));
		info.setProperty("proxool.house-keeping-sleep-time", _config
				.getProperty("detect.database.provider.proxool.house-keeping-sleep-time"));
		info.setProperty("proxool.house-keeping-test-sql", _config
				.getProperty("detect.database.provider.proxool.house-keeping-test-sql"));
		info.setProperty("proxool.maximum-connection-lifetime", _config
				.getProperty("detect.database.provider.proxool.maximum-connection-lifetime"));

		String driverClass = _config.getProperty("detect.database.provider.proxool.driver-class");
		String driverUrl = _config.getProperty("detect.database.provider.proxool.driver-url");
		String user = _config.getProperty("detect.database.provider.proxool.user");
		String password = _config.getProperty("detect.database.provider.proxool.password");
		
		
		try {
			if (hasencrypt) {
				driverClass = getUnCompressData(driverClass);
				driverUrl = getUnCompressData(driverUrl);
				user = getUnCompressData(user);
				password = getUnCompressData(password);
			}
		} catch (Exception e) {
			throw new ProxoolException("con't dencrypt value. ");
		}

		// Credentials travel in the properties, not in the URL; if either is null,
		// Properties.setProperty throws NullPointerException.
		info.setProperty("user", user);
		info.setProperty("password", password);

		StringBuffer url = new StringBuffer();
		// Yields proxool.pool:D:U for driver class D and driver URL U, the form Proxool splits
		// into alias, delegate driver and delegate URL.
		url.append("proxool.").append(alias).append(":").append(
				driverClass).append(":").append(driverUrl);
		ProxoolFacade.registerConnectionPool(url.toString(), info);					
	}

	/**
	 * Reverses one encrypted config value by MIME Base64 decoding and then DES decryption,
	 * returning a String in the platform charset; null passes through.
	 */
	private String getUnCompressData(String encrypt_value)
			throws NoSuchAlgorithmException, InvalidKeyException,
			InvalidKeySpecException, NoSuchPaddingException,
			IllegalStateException, IllegalBlockSizeException,
			BadPaddingException {

		if (encrypt_value == null)
			return null;
		byte[] resoure = null;
		try {
			resoure = Base64.getMimeDecoder().decode(encrypt_value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		DESKeySpec keySpec = new DESKeySpec("".getBytes());
		SecretKey key = keyFactory.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES"); // DES/ECB/PKCS#5Padding
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(resoure));

	}
}
