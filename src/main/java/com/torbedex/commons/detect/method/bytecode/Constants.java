package com.torbedex.commons.detect.method.bytecode;

import org.objectweb.asm.Opcodes;

/**
 * Names and opcodes of the code that AsmInjectorStrategy generates.
 */
public interface Constants extends Opcodes {

	/**
	 * The generated static method that sets up the handler fields; ClassInitMethodVisitor calls it.
	 */
	static final String CLINIT_PROXY = "$clinit_$proxy";

	static final String CLASS_DESCRIPTOR = "Ljava/lang/Class;";

	static final String METHOD_DESCRIPTOR = "Ljava/lang/reflect/Method;";

	static final String INVOCATION_TARGET_EXCEPTION = "java/lang/reflect/InvocationTargetException";
}
