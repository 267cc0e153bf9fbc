/*
 * Holds three strings and joins them with dashes for sending as text.
 */
package com.a.a.util;

import java.io.Serializable;

public class PhoneIdentity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * area code
	 */
	public String areaCode;
	/**
	 * exchange
	 */
	public String exchange;
	/**
	 * phone number
	 */
	public String phoneNumber;
	
	public PhoneIdentity() {
		super();
	}
	
	public PhoneIdentity(String areaCode, String exchange, String phoneNumber) {
		super();
		this.areaCode = areaCode;
		this.exchange = exchange;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * A null field is written as "null"; MonitorUtils passes null as the third value, so its
	 * broadcast text ends in "-null".
	 */
	public String toDashedString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(areaCode).append("-").append(exchange).append("-").append(phoneNumber);
		return buffer.toString();
	}
	
}
