/*
 * Declares how a class's bytecode is rewritten: inject takes class file bytes and returns the new
 * bytes. The constants are fixed prefixes and a postfix for generated member names.
 */
package com.torbedex.commons.detect.bytecode;

public  interface InjectorStrategy {

	  public static final String METHOD_POSTFIX = "_$proxy";
	  public static final String HANDLER_PREFIX = "handle$";
	  public static final String METHOD_PREFIX = "method$";
	  public static final String METHOD_PROXY_PREFIX = "methodProxy$";
	  public static final String COMMENT_FIELD_NAME = "$hiftOne_JRat_was_here";

	  /**
	   * @param in
	   * @return bytecode of the injected class
	   * @throws Exception
	   */
	  public byte[] inject(byte[] in) throws Exception;
}
