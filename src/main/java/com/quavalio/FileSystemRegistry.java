/*
 * Lists file-system roots taken from java.io.File; listeners are not kept, since both add and
 * remove just return false.
 */
package com.quavalio;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {
	
	
	public static boolean addFileSystemListener(FileSystemListener listener){
		return false;
	}
	
	
	
	public static boolean removeFileSystemListener(FileSystemListener listener){
		return false;
	}
	

	
	public static Enumeration<String> listRoots(){
		 Enumeration paths;

	        File[] roots;

	        try {
	            roots = File.listRoots();
	        }
	        catch (SecurityException e) {
	            throw e;
	        }

	        // File.listRoots may return null, and then the result is null rather than an empty
	        // enumeration, so callers must check for it.
	        if (roots == null) {
	            paths = null;
	        } else {
	            Vector vector = new Vector();

	            for (int i = 0; i < roots.length; i++) {            
	                String path = roots[i].getPath();
	                // Null paths are skipped, and the rest are trimmed of surrounding whitespace.
	                if (path != null) {
	                	vector.addElement(path.trim());
	                }
	            }
	            paths = vector.elements();
	        }

	        return paths;
	}

}
