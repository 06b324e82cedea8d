/*
 * Callback that receives an intercepted call's target, both methods and its arguments, and returns
 * the call's result.
 */
package com.torbedex.commons.detect.bytecode;

import java.lang.reflect.Method;

public  interface MethodInjectHandler {


	  public Object invoke(Object proxy, Method method, Method methodProxy,
	          Object[] args) throws Throwable;
}
