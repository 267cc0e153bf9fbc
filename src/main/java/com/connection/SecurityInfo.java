/*
 * Describes a secured session: its protocol name and version, cipher suite and a Certificate.
 */
package com.connection;

import com.midp.api.security.Certificate;

public interface SecurityInfo {
	public String getProtocolName();
	public Certificate getCertificate();
	public String getProtocolVersion();
	public String getCipherSuite();
}
