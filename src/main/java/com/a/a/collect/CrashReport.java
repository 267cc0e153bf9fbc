package com.a.a.collect;

/**
 * Filled reflectively, so field names must match the source field names to be copied.
 */
public class CrashReport {
	/** 错误代号 */
	public String errorCode;
    /** 错误发生时间 */
    public String timeStamp;
    /** 错误日志 */
    public String crashLog;
	/** 客户端类型 */
    public String osVersion;
    /** 客户端版本 */
    public String appVersion;
}
