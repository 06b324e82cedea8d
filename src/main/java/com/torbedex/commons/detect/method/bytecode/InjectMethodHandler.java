package com.torbedex.commons.detect.method.bytecode;

import java.lang.reflect.Method;

public interface InjectMethodHandler {
	
	/**
	 * TraceMethodHandle records method1 but runs method2 on proxy with args.
	 */
	Object invoke(Object proxy, Method method1, Method method2, Object[] args) throws Throwable;

}
