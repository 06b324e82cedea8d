package com.torbedex.commons.detect;

/**
 * 构造helper key 接口．
 */
public interface TraceKey {
	/**
	 * @return the key identifying the thread of the trace
	 */
	public Object getThreadKey();

	/**
	 * @return the key identifying the invocation of the trace
	 */
	public Object getInvokeKey();

}
