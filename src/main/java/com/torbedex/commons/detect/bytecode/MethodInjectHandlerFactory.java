/*
 * Supplies a handler for a method chosen by its class name, method name and descriptor.
 */
package com.torbedex.commons.detect.bytecode;

public interface MethodInjectHandlerFactory {

	  public MethodInjectHandler getMethodHandler(String className,
	          String methodName, String descriptor);

}
