package com.torbedex.commons.detect.method.bytecode;

import org.apache.log4j.Logger;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

/**
 * Makes the visited method begin with a static call to className.$clinit_$proxy()V. className is
 * used as the owner, so it must be in internal form with slashes.
 */
public class ClassInitMethodVisitor extends MethodAdapter implements Constants {
	
	static Class loggerClass;
	
	private static final Logger LOG;
	
	private String className;
	
	static{
		
		// The class resolved here is this visitor itself and is used only to name the logger.
		Class clazz = loggerClass;
		if (clazz == null){
			
			try
            {
                clazz = Class.forName("com.torbedex.commons.detect.method.bytecode.ClassInitMethodVisitor");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
           
            loggerClass = clazz;
		
		}
		
            LOG = Logger.getLogger(clazz);
	}
	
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
