/*
 * Handler that records each call as a MethodTrace with the default method stat manager, registers
 * it as a detect seed, runs the real method through methodProxy and closes the trace afterwards.
 * Tracing errors are only printed and never stop the call, while exceptions from the call itself
 * propagate after the trace is closed in finally.
 */
package com.torbedex.commons.detect.method.bytecode;

import com.torbedex.commons.detect.BaseStatManager;
import com.torbedex.commons.detect.StatManagerFactory;
import com.torbedex.commons.detect.method.MethodOpenedConnectionListener;
import com.torbedex.commons.detect.method.MethodTrace;

import java.lang.reflect.Method;

public class TraceMethodHandle implements InjectMethodHandler {
	private transient BaseStatManager statManager = null;
	
	public TraceMethodHandle(){
		
		ini();
		
	}
	
	private void ini(){
		
		// The manager is fetched once per handler instance, at construction.
		statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_METHOD_KEY);
		
	}
	
	public Object invoke(Object target, Method method, Method methodProxy, Object[] args) throws Throwable{
		
		Object object = null;
		
		MethodTrace methodTrace = null;
		
		try{
			
			try
            {
                methodTrace = new MethodTrace(target, method, args);
                statManager.addChild(methodTrace);
                
                if (methodTrace != null)
                {
                    MethodOpenedConnectionListener.addDetectSeed(methodTrace);
                }
            }
            catch (Throwable t1)
            {
                t1.printStackTrace();
            }
			
			object = methodProxy.invoke(target, args);
			
		}finally{
			
			try
            {
				// This runs whether or not the call threw; a failure here is only printed, so the
				// call's own result or exception still goes out.
				statManager.closeTrace(methodTrace);
            }
            catch (Throwable t2)
            {
                t2.printStackTrace();
            }
			
		}
		
		return object;
		
	}

}
