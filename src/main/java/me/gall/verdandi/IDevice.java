package me.gall.verdandi;

import com.app.display.Display;

public interface IDevice {

	// 可能的运营商常量定义
	public static final String CARRIER_CMCC = "中国移动";
	/**
	 * getCarrierName is meant to return one of these strings, so compare its result with equals.
	 */
	public static final String CARRIER_UNICOM = "中国联通";
	public static final String CARRIER_TELECOM = "中国电信";
	public static final String CARRIER_OTHER = "其他运营商";
	public static final String CARRIER_UNKNOWN = "未知运营商";

	// 设备类型常量
	public static final int TYPE_JME_DEVICE = 0;
	/**
	 * getDeviceType returns one of these two values.
	 */
	public static final int TYPE_ANDROID_DEVICE = 1;

	/**
	 * 设置设备名称
	 * 
	 * @param name
	 *            设备名称字符串
	 */
	public void setDeviceName(String name);

	public void setListener(Display display);

	/**
	 * 获取当前设备的名称
	 * 
	 * @return 设备名称字符串
	 */
	public String getDeviceName();

	/**
	 * 获取设备的型号
	 * 
	 * @return 设备型号字符串
	 */
	public String getDeviceModel();

	/**
	 * 获取设备的品牌
	 * 
	 * @return 设备品牌字符串
	 */
	public String getDeviceBrand();

	/**
	 * 获取屏幕宽度
	 * 
	 * @return 宽度的像素值
	 */
	public int getScreenWidth();

	/**
	 * 获取屏幕高度
	 * 
	 * @return 高度的像素值
	 */
	public int getScreenHeight();

	/**
	 * 获取屏幕的dpi
	 * 
	 * @return dpi属性值
	 */
	public int getDpi();

	/**
	 * 获取当前系统的版本
	 * 
	 * @return 系统版本号字符串
	 */
	public String getOsVersion();

	/**
	 * 获取当前设备的imei号
	 * 
	 * @return imei号字符串
	 */
	public String getImei();

	/**
	 * 获取当前设备的imsi号
	 * 
	 * @return imsi号字符串
	 */
	public String getImsi();

	/**
	 * 获取运营商标识字符串
	 * 
	 * @return 运营商名称字符串常量
	 */
	public String getCarrierName();

	/**
	 * 获取联网接口类型
	 * 
	 * @return 网络类型字符串
	 */
	public String getNetworkType();

	/**
	 * 获取设备的语言
	 * 
	 * @return 语言ISO编码
	 */
	public String getLanguage();

	/**
	 * 获取设备的国家
	 * 
	 * @return 国家ISO编码
	 */
	public String getCountry();

	/**
	 * 获取当前设备的类型
	 * 
	 * @return 类型标识符
	 */
	public int getDeviceType();

	/**
	 * 检测设备是否被破解
	 * @return 设备是否被破解
	 */
	public boolean isRooted();
	
	/**
	 * 获取设备的浏览器UA
	 * @return 浏览器UA值
	 */
	public String getUserAgent();

}
