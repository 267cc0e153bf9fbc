/*
 * A connection that exposes the underlying GenericConnection it wraps.
 */
package com.connection;

public interface ConnectionWrapper extends Connection {
	public GenericConnection getBaseConnection();
}
