/*
 * Callback that receives a connection when a provider reports a connection event.
 */
package com.torbedex.commons.detect.database;

import java.sql.Connection;

public interface ConnectionEventListener {

  public void fire(Connection connection);
}
