package com.connection;

import java.io.IOException;

/**
 * The base of every connection that Connector opens; it can only be closed.
 */
public interface Connection {
	/**
	 * The only member, so code holding a Connection must cast it to reach streams.
	 */
	public void close() throws IOException;
}
