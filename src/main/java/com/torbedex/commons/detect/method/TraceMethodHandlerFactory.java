/*
 * Returns one shared TraceMethodHandle for every method, whatever its class, name or signature.
 */
package com.torbedex.commons.detect.method;

import com.torbedex.commons.detect.bytecode.MethodInjectHandler;
import com.torbedex.commons.detect.bytecode.MethodInjectHandlerFactory;

/**
 * 为所有方法返回同一个跟踪处理器
 */
public class TraceMethodHandlerFactory implements MethodInjectHandlerFactory {

	/**
	 * Built once at class load, so its stat manager lookup happens once.
	 */
	private static MethodInjectHandler handle = new TraceMethodHandle();

	public synchronized MethodInjectHandler getMethodHandler(String className, String methodName, String signature) {
		return handle;
	}
}
