/*
 * A generic connection that also reports integer option values and a maximum size.
 */
package com.connection;

public interface ConnectionOptions extends GenericConnection {
	public int getOption(int option);
	public int getMaxSize();
}
