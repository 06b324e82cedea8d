/*
 * Hands out one shared TraceMethodHandle for every class, method and signature, ignoring the
 * arguments.
 */
package com.torbedex.commons.detect.method.bytecode;


public class TraceMethodHandlerFactory {
	
	 private static InjectMethodHandler handle = new TraceMethodHandle();
	
	 public synchronized static InjectMethodHandler getMethodHandler(String className, String methodName, String signature){
		 
		 return handle;
		 
	 }
	 
	

}
