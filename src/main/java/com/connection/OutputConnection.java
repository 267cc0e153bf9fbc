/*
 * Declares a connection that can open its output as a raw OutputStream or a DataOutputStream;
 * Connector casts to it for its write helpers.
 */
package com.connection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
	public DataOutputStream openDataOutputStream() throws IOException;
	public OutputStream openOutputStream() throws IOException;
}
