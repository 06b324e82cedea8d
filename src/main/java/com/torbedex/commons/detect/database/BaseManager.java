/*
 * Keeps one process-wide connection provider and hands out connections from it. The provider is
 * built lazily by reflection from the configured class name on the first getConnection call. It
 * can also be installed through setConnectionProvider, which stops any current provider before
 * starting the new one.
 */
package com.torbedex.commons.detect.database;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class BaseManager {

  /**
   * Shared by all callers; stays null until init or setConnectionProvider assigns it.
   */
  private static ConnectionProvider connectionProvider = null;

  private synchronized static void init() throws Exception {
    // Rechecked under the class lock, so a caller that lost the race keeps the provider already
    // built.
    if (null != connectionProvider) {
      return;
    } else {
      DetectConfig config = DetectConfigFactory.getConfig();
      String className = config.getConnectionProviderClassName();
      try {
        Class clz = Class.forName(className);
        connectionProvider = (ConnectionProvider) clz.newInstance();
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new Exception("Create provider error." + "ClassName:" + className);
      }
    }
  }

  public static Connection getConnection() throws SQLException {
    if (null == connectionProvider) {
      try {
        init();
      } catch (Exception ex) {
        throw new SQLException("connection provider connot be initail:" + ex);
      }
    }
    return connectionProvider.getConnection();
  }

  public static ConnectionProvider getConnectionProvider() {
    return connectionProvider;
  }

  /**
   * If the old provider's stop fails, nothing is replaced; if the new provider's start fails, it
   * stays installed anyway.
   */
  public synchronized static void setConnectionProvider(ConnectionProvider provider) throws
      Exception {
    if (null != connectionProvider) {
      try {
        connectionProvider.stop();
      } catch (Exception ex) {
        throw new Exception("connot stop provider.");
      }
      connectionProvider = null;
    }
    connectionProvider = provider;
    try {
      connectionProvider.start();
    } catch (Exception ex) {
      throw new Exception("connot start provider.");
    }
  }
}
