/*
 * Wraps connections from a delegate provider so each one is traced. Every non-null connection
 * becomes a TraceDetectConnection with its own key, is registered as a child of the default
 * database stat manager, and is then passed to the open listeners. Construction reads the given
 * config or the factory config and creates the delegate and the listeners by reflection from
 * configured class names. It fails as a whole if any of them cannot be created. The lifecycle
 * methods do nothing.
 */
package com.torbedex.commons.detect.database;

import com.torbedex.commons.detect.BaseStatManager;
import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.StatManagerFactory;
import com.torbedex.commons.detect.StatistableTrace;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class TraceDetectConnectionProvider implements ConnectionProvider {

  protected BaseStatManager statManager = null;
  protected ConnectionProvider _delegate = null;
  /**
   * Vector-backed, so each add, get or clear is synchronized on its own.
   */
  protected List _connectionOpenListeners;
  protected List _connectionCloseListeners;
  protected DetectConfig _config = null;

  public TraceDetectConnectionProvider() throws Exception {
    this.init(null);
  }

  public TraceDetectConnectionProvider(DetectConfig config) throws Exception {
    this.init(config);
  }

  private void init(DetectConfig config) throws Exception {
    statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_DB_KEY);
    this._connectionOpenListeners = new Vector();
    this._connectionCloseListeners = new Vector();
    this._config = config;
    if (this._config == null) {
      this._config = DetectConfigFactory.getConfig();
    }

    String className = this._config.getThirdtypartProviderClassName();
    try {
      Class clz = Class.forName(className);
      // the provider class needs an accessible no-arg constructor
      _delegate = (ConnectionProvider) clz.newInstance();
    } catch (Exception ex) {
      throw new Exception("create thirdty-part provider error. ");
    }

    String listenerClasses = this._config.getConnectionListenerClassName();
    // Class names are separated by semicolons, and entries that are blank after trimming are
    // skipped, so "a.L1;;b.L2" yields two listeners; every one is registered as an open listener.
    String[] lClasses = listenerClasses.split(";");
    try {
      for (int i = 0; i < lClasses.length; i++) {
        if (lClasses[i].trim().length() > 0) {
          Class listenerClass = Class.forName(lClasses[i]);
          ConnectionEventListener listener = (ConnectionEventListener) listenerClass.
              newInstance();
          this.addConnectionOpenListener(listener);
        }
      }
    } catch (Exception ex) {
      throw new Exception("Create connection listener error. ");
    }
  }

  public void setDelegatingProvider(ConnectionProvider provider) {
    this._delegate = provider;
  }

  public Connection getConnection() throws SQLException {
    Connection conn = this._delegate.getConnection();
    TraceDetectConnection t = null;
    try {
      // A null connection from the delegate is not wrapped, so null is returned and the listeners
      // receive null.
      if (null != conn) {
        t = new TraceDetectConnection(this.statManager, conn);
        StatistableTrace.InnerKey key = new StatistableTrace.InnerKey();
        t.setKey(key);
        statManager.addChild(t);
      }
      return t;
    } finally {
      // Runs in finally, so listeners fire even if wrapping throws; the first listener exception
      // ends the loop silently and later listeners are skipped.
      try {
        for (int i = 0; i < this._connectionOpenListeners.size(); i++) {
          ConnectionEventListener listener = (ConnectionEventListener) this.
              _connectionOpenListeners.get(i);
          listener.fire(t);
        }
      } catch (Exception ex) {
        ;
      }
    }
  }

  public void addConnectionOpenListener(ConnectionEventListener listener) {
    this._connectionOpenListeners.add(listener);
  }

  public void clearConnectionOpenListener() {
    this._connectionOpenListeners.clear();
  }

  public void addConnectionCloseListener(ConnectionEventListener listener) {
    this._connectionCloseListeners.add(listener);
  }

  public void clearConnectionCloseListener() {
    this._connectionCloseListeners.clear();
  }

  /**
   * Lifecycle calls are not forwarded to the delegate.
   */
  public void start() throws Exception {
    ;
  }

  public void restart() throws Exception {
    ;
  }

  public void stop() throws Exception {
    ;
  }
}
