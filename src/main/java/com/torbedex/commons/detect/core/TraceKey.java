/*
 * Gives a key for each invocation and a key for each thread.
 */
package com.torbedex.commons.detect.core;

public interface TraceKey {
  public Object getInvokeKey();

  public Object getThreadKey();
}
