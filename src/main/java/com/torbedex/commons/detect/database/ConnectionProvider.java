/*
 * Source of JDBC connections with start, restart and stop lifecycle hooks, loaded by class name
 * from configuration.
 */
package com.torbedex.commons.detect.database;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProvider {

  public Connection getConnection() throws SQLException;

  public void start() throws Exception;

  public void restart() throws Exception;

  public void stop() throws Exception;
}
