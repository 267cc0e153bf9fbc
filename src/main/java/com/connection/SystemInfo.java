/*
 * Answers static system queries while ignoring every argument: the numeric lookup returns 0, the
 * feature check false, the property and protocol lookups null, and setParameter does nothing, so
 * callers must handle null results.
 */
package com.connection;

public class SystemInfo {
	public static long getLongParameter(String arg1, long arg2)
    {    	
    	return 0;
    }
    public static boolean supportsFeature(String arg1)
    {
    	return false;
    }
    public static String getProperty(String arg1)
    {
    	return null;
    }
    public static String getSystemProperty(String arg1)
    {
    	return null;
    }
    public static void setParameter(String arg1, String arg2, String arg3)
    {    	
    }
    public static String[] getSupportedProtocols(boolean arg1)
    {    	
    	return null;
    }
}
