/*
 * Loads classes from .class files under a base directory: findClass turns the dotted name into a
 * path after the stored classPath, reads the whole file and defines it in this loader. A missing
 * or unreadable file becomes ClassNotFoundException.
 */
package com.torbedex.commons.detect.method;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProxyResourceClassLoader extends ClassLoader {
	String classPath = null;
	
	public ProxyResourceClassLoader(String classPath){
		
		this.classPath = classPath;
		
	}
	
	protected Class findClass(String name) throws ClassNotFoundException{
		
		// classPath is joined with no separator, so it needs a trailing slash, e.g. "/tmp/cls/"
		// plus "a.b.C" gives "/tmp/cls/a/b/C.class".
		String path = classPath + name.replace('.', '/').concat(".class");
		
		// Each run of slashes or backslashes collapses to one platform separator.
		path = path.replaceAll("[/\\\\]{1,}", "\\" + File.separator);
		
		Class clazz = null;
		FileInputStream fileInput = null;
		
		try{
			
			fileInput = new FileInputStream(path);
			
			// The array is sized by available(), then filled in 512-byte chunks at the running
			// offset; readLength never changes, so only read returning -1 ends the loop.
			byte[] classCodeByte = new byte[fileInput.available()];
			int readLength = 512;
			byte[] readByteArray = new byte[readLength];
			int readLen_total = 0;
			int readLen_now = 0;
			while (readLength > 0)
            {
				readLen_now = fileInput.read(readByteArray, 0, readLength);
				if (readLen_now <= -1)
                     {
                         break;
                     }
				
				System.arraycopy(readByteArray, 0, classCodeByte, readLen_total, readLen_now);
				readLen_total += readLen_now;
				
            }
			
			clazz = defineClass(name, classCodeByte, 0, classCodeByte.length);
		
		}catch (FileNotFoundException e)
         {
             throw new ClassNotFoundException("class file not found:" + path);
         }
		catch (IOException e)
         {
             throw new ClassNotFoundException("class file cannot read:" + path);
         }
		finally
         {
             if (fileInput != null)
                 try
                 {
                     fileInput.close();
                 }
                 catch (IOException e)
                 {
                     e.printStackTrace();
                 }
         }
		
		return clazz;
	}

}
