package com.a.a.crash;

/**
 * Setters for id and error code ignore null, keeping the empty default; phone number and timestamp
 * setters accept null.
 */
public class CrashRecord {

	private String id = "";
	/**
	 * Public and never set here; kept for callers that count repeat attempts.
	 */
	public int retryCount;
	private String errorCode = "";
	private String timeStamp = "";
	private String phoneNumber = "";
	private String crashLog = "";

	public String getId() {
		return id;
	}

	/**
	 * 获得手机号码
	 * 
	 * @return 手机号码
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * 获得时间戳
	 * 
	 * @return 时间戳
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setCrashLog(String crashLog) {
		this.crashLog = crashLog;
	}

	public String getCrashLog() {
		return crashLog;
	}
	
	/**
	 * 设置错误代码，为 null 时忽略。
	 * 
	 * @param errorCode
	 *  错误代码
	 */
	public void setErrorCode(String errorCode) {
		if(errorCode!=null){
			this.errorCode = errorCode;
		}
		
	}

	/**
	 * 获得错误代码。
	 * 
	 * @return 错误代码
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	public void setId(String id) {
		if(id!=null){
			this.id = id;
		}
	}
	
	/**
	 * 設置手機號碼
	 * @param phoneNumber 手機號碼
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * 設置時間戳
	 * @param timeStamp 時間戳
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}


}
