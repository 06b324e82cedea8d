/*
 * Captures the call stack as an Exception when created and on each setStack call, and prints a
 * range of its frames one per line.
 */
package com.torbedex.commons.detect.core;

public class StackTail {
  protected Exception traceException = new Exception();

  public void setStack() {
    traceException = new Exception();
  }

  public StackTraceElement[] getStackTraces() {
    if (traceException != null) {
      return traceException.getStackTrace();
    } else {
      return new StackTraceElement[0];
    }
  }

  public String getStackTracesDetail() {
    return getStackTracesDetail(0, getStackTraces().length);
  }
  
  public String getStackTracesDetail(int end) {
	    return getStackTracesDetail(0, end);
	  }
  
  /**
   * Frames run from begin up to end, exclusive, clipped to the stack length. For example, (2, 100)
   * on five frames yields frames 2, 3 and 4.
   */
  public String getStackTracesDetail(int begin, int end) {
    String log = "";
    StackTraceElement[] traces = getStackTraces();
    for (int i = begin; i < traces.length && i < end; i++) {
      log += traces[i].toString() + "\n";
    }
    return log;
  }

}
