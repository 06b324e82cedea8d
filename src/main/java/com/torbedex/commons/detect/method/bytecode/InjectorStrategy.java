/*
 * Contract for a rewriter that takes a class file's bytes and returns rewritten bytes, plus name
 * parts shared by implementations.
 */
package com.torbedex.commons.detect.method.bytecode;

public interface InjectorStrategy {
	
	byte[] inject(byte[] byteCode) throws Exception;
	
	static final String METHOD_POSTFIX = "_$proxy";
    static final String HANDLER_PREFIX = "handle$";
    static final String METHOD_PREFIX = "method$";
    static final String METHOD_PROXY_PREFIX = "methodProxy$";
    static final String COMMENT_FIELD_NAME = "$hiftOne_JRat_was_here";

}
