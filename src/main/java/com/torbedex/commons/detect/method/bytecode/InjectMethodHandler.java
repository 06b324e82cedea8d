package com.torbedex.commons.detect.method.bytecode;

import java.lang.reflect.Method;

public interface InjectMethodHandler {
	
	/**
	 * TraceMethodHandle records method but runs methodProxy on proxy with args.
	 */
	Object invoke(Object proxy, Method method, Method methodProxy, Object[] args) throws Throwable;

}
