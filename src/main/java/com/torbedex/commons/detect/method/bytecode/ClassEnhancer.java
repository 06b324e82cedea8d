/*
 * Builds an instrumented version of a class. createClass reads the class bytes as a resource,
 * passes them through AsmInjectorStrategy.inject, writes the result to the temp directory, then
 * defines it by calling ClassLoader.defineClass through reflection on the loader that loaded
 * ClassEnhancer. The static helpers map between a class name and the same name with a "_Proxy"
 * suffix.
 */
package com.torbedex.commons.detect.method.bytecode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClassEnhancer {
	
	public ClassEnhancer(){
		
	}
	
	/**
	 * Reads the class file through this class's own loader, rewrites it with AsmInjectorStrategy,
	 * then defines the result under the original name in that same loader. A class file the loader
	 * cannot find ends in ClassNotFoundException; other errors are only printed, so the return
	 * value can be null.
	 */
	public Class createClass(String oriClassName) throws ClassNotFoundException{
		
		ClassLoader loader = getClass().getClassLoader();
		
		// The dotted name becomes a resource path, e.g. "a.b.C" becomes "a/b/C.class".
		InputStream is = loader.getResourceAsStream(oriClassName.replace('.', '/') + ".class");
		if (is == null)
			throw new ClassNotFoundException(oriClassName);
		byte[] classCodeBytes = null;
		
		try{
		
			// The array is sized by available() and filled in 512-byte chunks at the running
			// offset; the loop ends only when read returns -1, since readLength stays 512.
			classCodeBytes = new byte[is.available()];
			int readLength = 512;
			byte[] readByte = new byte[readLength];
			int len_total = 0;
			int len_now = 0;
			
			while (readLength > 0)
            {
                len_now = is.read(readByte, 0, readLength);

                if (len_now <= -1)
                {
                    break;
                }

                System.arraycopy(readByte, 0, classCodeBytes, len_total, len_now);
                len_total += len_now;
            }
		
		}catch (IOException badStream){
			
			badStream.printStackTrace();
			
		}
		
		finally{
			
			if (is != null)
	            try
	            {
	                is.close();
	            }
	            catch (IOException copyingStream)
	            {
	                copyingStream.printStackTrace();
	            }
	    	
		}
		
		AsmInjectorStrategy strategy = new AsmInjectorStrategy();
		
		byte[] enhancedBytes = null;
		
		
		try
        {
            // If inject throws, enhancedBytes stays null and no file is written; the temp file
            // takes the dotted name, e.g. "a.b.C.class".
            enhancedBytes = strategy.inject(classCodeBytes);
            // a copy of the enhanced class, for a decompiler
            FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), oriClassName + ".class"));
            out.write(enhancedBytes);
            out.flush();
            out.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
		
        Class classClassLoader = ClassLoader.class;
        Method defineClassMethod = null;
		
        // look up ClassLoader.defineClass(String, byte[], int, int) to define the enhanced bytes in the current loader
        try
        {
        	// Integer.TYPE is the primitive int class, which the lookup needs to match
        	// defineClass(String, byte[], int, int); Integer.class would not match.
        	Class[] paramTypes = new Class[4];
            paramTypes[0] = String.class;
            paramTypes[1] = byte[].class;

            paramTypes[2] = Integer.TYPE;
            paramTypes[3] = Integer.TYPE;
            defineClassMethod = classClassLoader.getDeclaredMethod("defineClass", paramTypes);
        }
        catch (SecurityException securityException)
        {
            securityException.printStackTrace();
        }
        catch (NoSuchMethodException noSuchMethodException)
        {
            noSuchMethodException.printStackTrace();
        }

        // defineClass is protected in ClassLoader, so it can only be invoked from here once access
        // checks are turned off.
        defineClassMethod.setAccessible(true);
        Object result = null;
        try
        {
            // The offset and length are boxed because invoke takes Objects, and reflection unboxes
            // them into the int parameters.
            result = defineClassMethod.invoke(loader, new Object[] { oriClassName, enhancedBytes, new Integer(0), new Integer(enhancedBytes.length) });
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
            illegalArgumentException.printStackTrace();
        }
        catch (IllegalAccessException illegalAccessException)
        {
            illegalAccessException.printStackTrace();
        }
        catch (InvocationTargetException invocationTargetException)
        {
            invocationTargetException.printStackTrace();
        }
		
        return (Class) result; 
    		
	}
	
	/**
	 * For example "a.b.C" gives "a.b.C_Proxy".
	 */
	protected static String getProxyClassName(String oriClassName)
    {
        return oriClassName + "_Proxy";
    }
	
	/**
	 * Cuts at the first "_Proxy", e.g. "a.b.C_Proxy" gives "a.b.C"; a name without it makes
	 * indexOf return -1 and substring throw StringIndexOutOfBoundsException.
	 */
	protected static String getOriClassName(String proxyClassName){
		
		return proxyClassName.substring(0, proxyClassName.indexOf("_Proxy"));
		
	}

}
