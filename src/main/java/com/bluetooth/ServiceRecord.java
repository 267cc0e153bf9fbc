/*
 * Declares a Bluetooth service record: lookup of attributes by numeric ID, the host device, and a
 * connection URL built for one of the three security levels defined here, passed as
 * requiredSecurity.
 */
package com.bluetooth;

public interface ServiceRecord {
 	public int NOAUTHENTICATE_NOENCRYPT = 0x0000;
    public int AUTHENTICATE_NOENCRYPT   = 0x0001;
    public int AUTHENTICATE_ENCRYPT     = 0x0002;
    public boolean setAttributeValue(int attrID, AttributeValue value);
    public AttributeValue getAttributeValue(int attrID);
    public void setDeviceServiceClasses(int classes);
    public String getConnectionURL(int requiredSecurity,boolean mustBeMaster);
    public int[] getAttributeIDs();
    public RemoteDevice getHostDevice();
    public boolean populateRecord(int attrIDs[]);
}
