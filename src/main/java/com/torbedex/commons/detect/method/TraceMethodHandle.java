/*
 * Wraps each intercepted method call: it registers a MethodTrace with the method stat manager and
 * as a connection-detection seed, invokes the real method, then closes and removes the trace.
 */
package com.torbedex.commons.detect.method;

import com.torbedex.commons.detect.bytecode.MethodInjectHandler;
import com.torbedex.commons.detect.BaseStatManager;
import com.torbedex.commons.detect.StatManagerFactory;

import java.lang.reflect.Method;

/**
 * 跟踪到业务方法
 */
public class TraceMethodHandle implements MethodInjectHandler {

	private transient BaseStatManager statManager = null;

	public TraceMethodHandle() {
		ini();
	}

	private void ini() {
		statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_METHOD_KEY);
	}

	@Override
	public Object invoke(Object target, Method method, Method methodProxy, Object[] args) throws Throwable {
		MethodTrace trace = null;
		try {
			// Tracing errors are printed and swallowed so the real call still runs.
			try {
				trace = new MethodTrace(target, method, args);
				statManager.addChild(trace);

				if (trace != null)
					MethodOpenedConnectionListener.addDetectSeed(trace);

			} catch (Throwable e) {

				e.printStackTrace();
			}

			return methodProxy.invoke(target, args);
		} finally {
			// Runs whether the call returns or throws; trace stays null if MethodTrace
			// construction threw.
			try {
				statManager.closeTrace(trace);
				MethodOpenedConnectionListener.removeDetectSeed(trace);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
