/*
 * Wraps a Bluetooth UUID either as a numeric value or as a 32-hex-digit string reformatted into
 * dashed 8-4-4-4-12 form, with a flag for short UUIDs. Both constructors fill one static base UUID
 * that every instance shares, so creating any instance sets it, and toString reads it.
 */
package com.bluetooth;

import android.util.Log;

import java.util.UUID;

public class BluetoothUuid {
	protected static UUID baseUuid = null;
	
	public long value;
	public String formattedUuid;
	
	public boolean shortUuid;
	/**
	 * Adds nothing of its own; each constructor passes straight to the matching BluetoothUuid
	 * constructor.
	 */
	public static class UuidVariant extends BluetoothUuid {
		public UuidVariant(long uuidValue) {
			super(uuidValue);
		}      
		public UuidVariant(String uuid, boolean shortUuid) {

			    super(uuid,shortUuid);

		} 
	}
	
	public BluetoothUuid(long uuidValue){
		value = uuidValue;
		// Sets the shared base UUID only when it is still unset, so an earlier instance's value is
		// kept.
		if(baseUuid == null)
			baseUuid = UUID.fromString("11111111-2222-3333-4444-555555555555");
	}
	/**
	 * uuid needs at least 32 characters, or format throws StringIndexOutOfBoundsException; any
	 * characters after the 32nd are dropped. Unlike the long constructor, this one rebuilds the
	 * shared base UUID on every call.
	 */
	public BluetoothUuid(String uuid, boolean shortUuid){
		 formattedUuid = format(uuid);
		 baseUuid = UUID.fromString("11111111-2222-3333-4444-555555555555");
	     this.shortUuid  = shortUuid;
	     Log.e("UUID", "Create UUID = "+baseUuid.toString());
	}
	
	// Formats a 32-character hex string as 8-4-4-4-12 groups
	private String format(String uuid) {
		// For example "0123456789abcdef0123456789abcdef" becomes
		// "01234567-89ab-cdef-0123-456789abcdef"; groups 1 to 4 start as "-" so each carries its
		// leading dash.
		String[] groups = new String[5];
		groups[0]="";
        for(int i=1;i<groups.length;i++){
     	   groups[i] = "-";
        }
        for(int i=0;i<8;i++){
     	   groups[0] += uuid.charAt(i);
        }
        for(int i=8;i<12;i++){
     	   groups[1] += uuid.charAt(i);
        }
  	  	for(int i=12;i<16;i++){
  	  		groups[2] += uuid.charAt(i);
  	  	}
        for(int i=16;i<20;i++){
     	   groups[3] += uuid.charAt(i);
        }
        for(int i=20;i<32;i++){
     	   groups[4] += uuid.charAt(i);
        }             
        return groups[0]+groups[1]+groups[2]+groups[3]+groups[4];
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
		// Returns the text of the shared base UUID; value, formattedUuid and shortUuid play no
		// part in it.
		return baseUuid.toString();
	};
	
}
