/*
 * Passes every PreparedStatement call straight to the wrapped driver statement, with one added
 * step: each of the four execute methods first calls the inherited addSql with the text given at
 * preparation, then delegates. Because addSql runs before the driver call, the text reaches it
 * even when the driver then throws. Parameter setters pass nothing to addSql, so only the text
 * with its placeholders is reported, never the bound values.
 */
package com.torbedex.commons.detect.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wraps a JDBC prepared statement; its SQL text becomes a child trace each time it runs.
 */
public class TraceDetectPreparedStatement extends TraceDetectStatement implements PreparedStatement {

  /**
   * Kept with its PreparedStatement type so the methods below can reach calls that a plain
   * Statement lacks.
   */
  private PreparedStatement _delegate = null;
  /**
   * Fixed at construction; every execute below reports this same text, whatever parameters are
   * bound.
   */
  private String _sql = null;

  public TraceDetectPreparedStatement(TraceDetectConnection connection, PreparedStatement delegate, String sql) {
    super(connection, delegate);
    this._delegate = delegate;
    this._sql = sql;
  }

  public ResultSet executeQuery() throws SQLException {
    // addSql comes before the driver call, so a query that fails in the driver has still been
    // passed to addSql.
    addSql(_sql);
    return _delegate.executeQuery();
  }

  public int executeUpdate() throws SQLException {
    addSql(_sql);
    return _delegate.executeUpdate();
  }

  public boolean execute() throws SQLException {
    // execute may yield results or an update count; either way the text is passed to addSql once.
    addSql(_sql);
    return _delegate.execute();
  }

  public int[] executeBatch() throws SQLException {
    // One addSql call per batch, however many parameter sets were queued; e.g. three addBatch
    // calls then executeBatch give one call for _sql.
    addSql(_sql);
    return _delegate.executeBatch();
  }

  public void addBatch() throws SQLException {
    // Queues the current parameters in the driver only; nothing reaches addSql until executeBatch.
    _delegate.addBatch();
  }

  public void clearParameters() throws SQLException {
    // Clears only the values bound in the driver; _sql is unaffected.
    _delegate.clearParameters();
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    // Metadata requests run no statement, so nothing is passed to addSql.
    return _delegate.getMetaData();
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
    return _delegate.getParameterMetaData();
  }

  /**
   * Every setter below forwards index and value unchanged; per JDBC, indexes start at 1, so the
   * first placeholder is index 1.
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    _delegate.setNull(parameterIndex, sqlType);
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    _delegate.setBoolean(parameterIndex, x);
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    _delegate.setByte(parameterIndex, x);
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    _delegate.setShort(parameterIndex, x);
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    _delegate.setInt(parameterIndex, x);
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    _delegate.setLong(parameterIndex, x);
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    _delegate.setFloat(parameterIndex, x);
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    _delegate.setDouble(parameterIndex, x);
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    _delegate.setBigDecimal(parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    _delegate.setString(parameterIndex, x);
  }

  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    // Passes the same array reference the caller gave.
    _delegate.setBytes(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x) throws SQLException {
    _delegate.setDate(parameterIndex, x);
  }

  public void setTime(int parameterIndex, Time x) throws SQLException {
    _delegate.setTime(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    _delegate.setTimestamp(parameterIndex, x);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    // Streams and readers pass through unread; the driver reads them, with the length in bytes or
    // characters as JDBC defines for each setter.
    _delegate.setAsciiStream(parameterIndex, x, length);
  }

  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    _delegate.setUnicodeStream(parameterIndex, x, length);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    _delegate.setBinaryStream(parameterIndex, x, length);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    // Each setObject overload maps to the driver's overload of the same shape, so the driver's own
    // type conversion applies unchanged.
    _delegate.setObject(parameterIndex, x, targetSqlType);
  }

  public void setObject(int parameterIndex, Object x) throws SQLException {
    _delegate.setObject(parameterIndex, x);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    _delegate.setCharacterStream(parameterIndex, reader, length);
  }

  public void setRef(int parameterIndex, Ref x) throws SQLException {
    _delegate.setRef(parameterIndex, x);
  }

  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    _delegate.setBlob(parameterIndex, x);
  }

  public void setClob(int parameterIndex, Clob x) throws SQLException {
    _delegate.setClob(parameterIndex, x);
  }

  public void setArray(int parameterIndex, Array x) throws SQLException {
    _delegate.setArray(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    // Calendar variants hand the calendar on; the driver uses it for the time zone of the value.
    _delegate.setDate(parameterIndex, x, cal);
  }

  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    _delegate.setTime(parameterIndex, x, cal);
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    _delegate.setTimestamp(parameterIndex, x, cal);
  }

  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    // typeName goes along for user-defined and reference types, as the three-argument setNull of
    // JDBC expects.
    _delegate.setNull(parameterIndex, sqlType, typeName);
  }

  public void setURL(int parameterIndex, URL x) throws SQLException {
    _delegate.setURL(parameterIndex, x);
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    // From here on the JDBC 4 setters, including the long-length and no-length stream forms,
    // forward the same way.
    _delegate.setRowId(parameterIndex, x);
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    _delegate.setNString(parameterIndex, value);
  }

  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    _delegate.setNCharacterStream(parameterIndex, value, length);
  }

  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    _delegate.setNClob(parameterIndex, value);
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    _delegate.setClob(parameterIndex, reader, length);
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    _delegate.setBlob(parameterIndex, inputStream, length);
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    _delegate.setNClob(parameterIndex, reader, length);
  }

  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    _delegate.setSQLXML(parameterIndex, xmlObject);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    // scaleOrLength reaches the driver unchanged: digits after the point for numeric types, length
    // for stream or reader values.
    _delegate.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    _delegate.setAsciiStream(parameterIndex, x, length);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    _delegate.setBinaryStream(parameterIndex, x, length);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    _delegate.setCharacterStream(parameterIndex, reader, length);
  }

  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    // No-length stream setters leave the driver to read until the end of the stream.
    _delegate.setAsciiStream(parameterIndex, x);
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    _delegate.setBinaryStream(parameterIndex, x);
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    _delegate.setCharacterStream(parameterIndex, reader);
  }

  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    _delegate.setNCharacterStream(parameterIndex, value);
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    _delegate.setClob(parameterIndex, reader);
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    _delegate.setBlob(parameterIndex, inputStream);
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    // As with every setter, the reader reaches the driver untouched and addSql is not called.
    _delegate.setNClob(parameterIndex, reader);
  }
}
