/*
 * Method adapter that makes a method's code begin with a static call to the class's CLINIT_PROXY
 * method taking no arguments, while every other event passes unchanged to the wrapped visitor.
 */
package com.torbedex.commons.detect.method.bytecode;

import org.apache.log4j.Logger;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

public class ClassInitMethodVisitor extends MethodAdapter implements Constants {
	
	private static final Logger LOG = Logger.getLogger(ClassInitMethodVisitor.class);
	
	private String className;
	
	public ClassInitMethodVisitor(String className, final MethodVisitor mv){
		
		super(mv);
		
		this.className = className;
		
	}
	
	public void visitCode(){
		
		// call the injected static initializer before the original code
		super.visitMethodInsn(INVOKESTATIC, className, CLINIT_PROXY, "()V");
		super.visitCode();
		
	}

}
