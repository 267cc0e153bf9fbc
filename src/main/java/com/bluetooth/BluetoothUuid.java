package com.bluetooth;

import android.util.Log;

import java.util.UUID;

public class BluetoothUuid {
	/**
	 * Static, so every instance shares it; the string constructor overwrites it each time, the
	 * long one only when null.
	 */
	protected static UUID baseUuid = null;
	
	public long value;
	public String formattedUuid;
	
	public boolean flag;
	public static class UuidVariant extends BluetoothUuid {
		public UuidVariant(long paramLong) {
			super(paramLong);
		}      
		public UuidVariant(String uuid, boolean booValue) {

			    super(uuid,booValue);

		} 
	}
	
	public BluetoothUuid(long paramLong){
		value = paramLong;
		if(baseUuid == null)
			baseUuid = UUID.fromString("11111111-2222-3333-4444-555555555555");
	}
	public BluetoothUuid(String uuid, boolean booValue){
		 // uuid needs at least 32 characters or charAt throws StringIndexOutOfBoundsException;
		 // anything past 32 is dropped.
		 formattedUuid = toString(uuid);
		 baseUuid = UUID.fromString("11111111-2222-3333-4444-555555555555");
	     flag  = booValue;
	     Log.e("UUID", "Create UUID = "+baseUuid.toString());
	}
	
	// Formats a 32-character hex string as 8-4-4-4-12 groups
	private String toString(String uuid) {
		// Example: "0123456789abcdef0123456789abcdef" becomes
		// "01234567-89ab-cdef-0123-456789abcdef".
		String[] c = new String[5];
		c[0]="";
        for(int i=1;i<c.length;i++){
     	   c[i] = "-";
        }
        for(int i=0;i<8;i++){
     	   c[0] += uuid.charAt(i);
        }
        for(int i=8;i<12;i++){
     	   c[1] += uuid.charAt(i);
        }
  	  	for(int i=12;i<16;i++){
  	  		c[2] += uuid.charAt(i);
  	  	}
        for(int i=16;i<20;i++){
     	   c[3] += uuid.charAt(i);
        }
        for(int i=20;i<32;i++){
     	   c[4] += uuid.charAt(i);
        }             
        uuid = c[0]+c[1]+c[2]+c[3]+c[4];		
		return uuid;
	}
	
	
	

	
	@Override
	public boolean equals(Object obj) {
		return false;
	}
	@Override
	public int hashCode() {
		return 0;
	}
	

	@Override
	public String toString(){
		return baseUuid.toString();
	};
	
}
