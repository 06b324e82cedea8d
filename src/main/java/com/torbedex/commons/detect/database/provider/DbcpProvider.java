/*
 * Supplies JDBC connections from a Commons DBCP BasicDataSource built from the detect
 * configuration. getConnection starts it lazily. Under a class-wide lock, start has iniConfig read
 * the driver settings, which may be encrypted, and the pool limits, then checks the pool with one
 * test connection that is closed at once. Only a successful test sets the static isInit flag, so a
 * failed start is retried on the next getConnection and closes the pool it replaces. All instances
 * share the static pool.
 */
package com.torbedex.commons.detect.database.provider;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.database.ConnectionProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

import java.util.Base64;

public class DbcpProvider implements ConnectionProvider {

	static Logger log = Logger.getLogger(DbcpProvider.class);

	private DetectConfig _config = null;

	private static Object iniLock = new Object();
	private static boolean isInit = false; 

	static DataSource      pool     = null;
	
	public DbcpProvider() throws Exception {
		_config = DetectConfigFactory.getConfig();
	}

	public DbcpProvider(DetectConfig config) {
		this._config = config;
	}

	public Connection getConnection() throws SQLException {		
		Connection connection = null;
		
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
				// BasicDataSource creates its connections lazily, so a bad driver class, URL or
				// credentials first shows up at this checkout. It appears as an SQLException that
				// is logged and leaves isInit false.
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
	 * Parses a pool setting and falls back to defaultValue for null or non-numeric text:
	 * stringToInt("abc", 30) gives 30.
	 */
	private int stringToInt(String str, int defaultValue) {
		try {
			return Integer.parseInt(str);
		}catch (Exception e) {
			return defaultValue;
		}
	}
	
	private void iniConfig() throws Exception {
		
		boolean hasencrypt = Boolean.valueOf(_config.getProperty("hasencrypt")).booleanValue();		
		
		String driverClass = _config.getProperty("detect.database.pool.driver-class");
		String driverUrl = _config.getProperty("detect.database.pool.driver-url");
		String user = _config.getProperty("detect.database.pool.user");
		String password = _config.getProperty("detect.database.pool.password");
		
		try {
			// A hasencrypt of "true" in any letter case decrypts all four values; otherwise they
			// are used as written.
			if (hasencrypt) {
				driverClass = getUnCompressData(driverClass);
				driverUrl = getUnCompressData(driverUrl);
				user = getUnCompressData(user);
				password = getUnCompressData(password);
			}
		} catch (Exception e) {
			throw new Exception("con't dencrypt value. ");
		}

		    BasicDataSource ds = new BasicDataSource(); 		
			ds.setDriverClassName(driverClass);
			ds.setUsername(user); 
			ds.setPassword(password); 
			ds.setUrl(driverUrl);
			// The same maximum count sets both maxActive and maxIdle, so up to that many
			// connections may stay idle. The defaults are 30, with a minimum of 5 idle.
			ds.setMaxActive(stringToInt(_config.getProperty("detect.database.pool.maximum-connection-count"),30)); 
			ds.setMinIdle(stringToInt(_config.getProperty("detect.database.pool.minimum-connection-count"),5)); 
			ds.setMaxIdle(stringToInt(_config.getProperty("detect.database.pool.maximum-connection-count"),30));
			// The evictor validates idle connections with the test SQL. Its run interval defaults
			// to 30*60*1000 = 1,800,000 ms, which is 30 minutes.
			ds.setTestWhileIdle(true);
			ds.setTimeBetweenEvictionRunsMillis(stringToInt(_config.getProperty("detect.database.pool.house-keeping-sleep-time"),30*60*1000));
			ds.setValidationQuery(_config.getProperty("detect.database.pool.house-keeping-test-sql"));

			//毫秒
			ds.setMaxWait(1000);
			
			// Idle connections older than this are evicted. The key read here is the connection
			// lifetime, and its default of 30*60*10*1000 is 18,000,000 ms, five hours.
			ds.setMinEvictableIdleTimeMillis(stringToInt(_config.getProperty("detect.database.pool.maximum-connection-lifetime"),30*60*10*1000));
			// the pool of a start that got no connection
			if (pool != null) ((BasicDataSource) pool).close();
		    pool = ds;
    
		
	}

	/**
	 * Decodes a MIME Base64 config value and DES-decrypts it into a String in the platform
	 * charset; null is returned unchanged.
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
