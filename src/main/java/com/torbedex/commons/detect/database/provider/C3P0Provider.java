/*
 * Supplies JDBC connections from a c3p0 pool built from the detect configuration. getConnection
 * starts the pool lazily. Under a class-wide lock, start has iniConfig read pool sizes, test
 * settings and the driver credentials, which may be encrypted, then checks the new pool with one
 * test connection that is closed at once. Only a successful test sets isInit, so a failed start is
 * retried on the next getConnection and replaces the previous pool. The pool and flag are static,
 * so every instance shares one pool, configured by whichever instance starts it first.
 */
package com.torbedex.commons.detect.database.provider;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.database.ConnectionProvider;
import com.mchange.v2.c3p0.DataSources;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import java.util.Base64;

public class C3P0Provider implements ConnectionProvider {

	static Logger log = Logger.getLogger(C3P0Provider.class);

	private DetectConfig _config = null;

	private static Object iniLock = new Object();
	private static boolean isInit = false; 

	/**
	 * Shared by all instances; null until the first iniConfig, and replaced whenever a later start
	 * rebuilds it.
	 */
	static DataSource      pool     = null;
	
	public C3P0Provider() throws Exception {
		_config = DetectConfigFactory.getConfig();
	}

	public C3P0Provider(DetectConfig config) {
		this._config = config;
	}

	/**
	 * Any failure inside start, such as a missing driver or a decryption error, reaches the caller
	 * as a plain SQLException with no cause attached.
	 */
	public Connection getConnection() throws SQLException {		
		Connection connection = null;
		
		// Checked without the lock; start rechecks isInit under iniLock, so concurrent first
		// callers build the pool only once.
		if (!isInit) {
			try{
				start();
			}catch (Exception e) {
				throw new SQLException("ConnectionProvider not start.");
			}
		}
		
		try {			
			connection = pool.getConnection();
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
			try {
				// The test checkout proves the driver accepts the URL and credentials before the
				// pool is marked ready.
				connection = pool.getConnection();
			} catch (SQLException e) {
				log.error("Problem getting connection", e);
			}
			if (connection != null) {
				isInit = true;
			} else {
				log
						.error("Didn't get connection, which probably means that no Driver accepted the URL");
			}
		} catch (ClassNotFoundException e) {
			log.error("Couldn't find driver", e);
			throw e;
		} finally {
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
	 * Converts a millisecond string to whole seconds for c3p0, truncating: "1500" gives "1", and a
	 * null or non-numeric value gives "0".
	 */
	private String millisecondsToSeconds (String milliseconds) {
		try {
			int s = Integer.parseInt(milliseconds);
			return String.valueOf(s/1000);
		}catch (Exception e) {
			return "0";
		}
	}
	
	private void iniConfig() throws Exception {
		
		boolean hasencrypt = Boolean.valueOf(_config.getProperty("hasencrypt")).booleanValue();
		
		Properties info = new Properties();
		info.setProperty("MinPoolSize", _config
				.getProperty("detect.database.pool.minimum-connection-count"));
		info.setProperty("MaxPoolSize", _config
				.getProperty("detect.database.pool.maximum-connection-count"));
		info.setProperty("idleConnectionTestPeriod", millisecondsToSeconds(_config
				.getProperty("detect.database.pool.house-keeping-sleep-time")));
		info.setProperty("preferredTestQuery", _config
				.getProperty("detect.database.pool.house-keeping-test-sql"));
		info.setProperty("maxConnectionAge", millisecondsToSeconds(_config
				.getProperty("detect.database.pool.maximum-connection-lifetime")));

		// 毫秒
		info.setProperty("checkoutTimeout", "1000");

		String driverClass = _config.getProperty("detect.database.pool.driver-class");
		String driverUrl = _config.getProperty("detect.database.pool.driver-url");
		String user = _config.getProperty("detect.database.pool.user");
		String password = _config.getProperty("detect.database.pool.password");
		
		try {
			// When hasencrypt is "true" in any letter case, all four connection values are
			// decrypted; any other or missing value leaves them as written.
			if (hasencrypt) {
				driverClass = getUnCompressData(driverClass);
				driverUrl = getUnCompressData(driverUrl);
				user = getUnCompressData(user);
				password = getUnCompressData(password);
			}
		} catch (Exception e) {
			throw new Exception("con't dencrypt value. ");
		}

		// Loading the driver first makes a wrong class name surface as ClassNotFoundException,
		// which start logs and rethrows.
		Class.forName(driverClass);

	   DataSource unpooled = DataSources.unpooledDataSource( driverUrl, user, password ); 

       DataSource pooled = DataSources.pooledDataSource( unpooled, info );      
       
       // the pool of a start that got no connection
       if (pool != null) DataSources.destroy(pool);
       pool = pooled;
       
		
	}

	/**
	 * Reverses the encryption of one config value by MIME Base64 decoding and then DES decryption,
	 * turning the plain bytes into a String in the platform charset; null passes through as null.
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
