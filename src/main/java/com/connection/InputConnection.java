/*
 * Declares a connection that can open its input as a raw InputStream or a DataInputStream;
 * Connector casts to it for its read helpers.
 */
package com.connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {
	public DataInputStream openDataInputStream() throws IOException;
	public InputStream openInputStream() throws IOException;
}
