package me.gall.verdandi;

/**
 * The abstract modifier adds nothing here, as every interface is already abstract.
 */
public abstract interface ISocial {

	/**
	 * 微信
	 */
	public static final int SHARE_TARGET_WEIXIN = 0x0008;

	/**
	 * 腾迅微博
	 */
	public static final int SHARE_TARGET_TENCENT = 0x0010;

	/**
	 * 人人
	 */
	public static final int SHARE_TARGET_RENREN = 0x0020;

	/**
	 * 开心点
	 */
	public static final int SHARE_TARGET_KAIXIN = 0x0040;

	/**
	 * facebook
	 */
	public static final int SHARE_TARGET_FACEBOOK = 0x0080;

	/**
	 * twitter
	 */
	public static final int SHARE_TARGET_TWITTER = 0x0100;

	/**
	 * googleplus
	 */
	public static final int SHARE_TARGET_GOOGLEPLUS = 0x0200;

	/**
	 * 所有的分享编号 0x0008 - 微信 0x0010 - 腾迅微博 0x0020 - 人人 0x0040 - 开心点
	 * 0x0080 - facebook 0x0100 - twitter 0x0200 - googleplus
	 */
	public static final int SHARE_TARGET_ALL = 0x0001;

	/**
	 * 其他分享
	 */
	public static final int SHARE_TARGET_SINA = 0x0002;
	/**
	 * Every SHARE_TARGET value is a distinct power of two from 0x0001 to 0x0200, so targets can be
	 * OR-ed into one int, e.g. WEIXIN | FACEBOOK = 0x0088. SHARE_TARGET_ALL is just the single bit
	 * 0x0001, not the OR of the others.
	 */
	public static final int SHARE_TARGET_UC = 0x0004;

	/**
	 * 设置分享目标整数
	 * 
	 * @param target
	 */
	public void setShareTarget(int target);

	/**
	 * 启动分享通道
	 * 
	 * @param target
	 *            分享目标
	 */
	public void setShareEnabled(int target);

	/**
	 * 启动对应的闹钟服务
	 * 
	 * @param title
	 *            标题
	 * @param subtitle
	 *            副标题
	 * @param ticker
	 *            提示信息
	 * @param data
	 *            附带数据
	 * @param delay
	 *            延迟
	 */
	public void scheduleNotification(String title, String subtitle,
			String ticker, String data, long delay);

	/**
	 * 启动对应的闹钟服务
	 * 
	 * @param title
	 *            标题
	 * @param subtitle
	 *            副标题
	 * @param ticker
	 *            提示信息
	 * @param data
	 *            附带数据
	 * @param delay
	 *            延迟
	 * @param id
	 *            唯一ID
	 */
	public void scheduleNotificationWithId(String title, String subtitle,
			String ticker, String data, long delay, int id);

	/**
	 * 分享字符串到特定渠道上
	 * 
	 * @param subject
	 *            标题
	 * @param text
	 *            文本信息
	 * @param target
	 *            分享的目标渠道（参见常量）
	 */
	public void shareToTarget(String subject, String text, int target);

	public void openUrl(String url);

	/**
	 * 登出
	 */
	public void logout();

	/**
	 * 加密字符串
	 * 
	 * @param plaintext
	 * @param key
	 * @return 加密后的字符串
	 */
	public String encryptString(String plaintext, String key);

	/**
	 * 启动，只是必须调用的一个方法
	 */
	public void launch();

	/**
	 * 发送分享短信
	 * 
	 * @param shortMessag1
	 *            短信息息
	 * @param shortMessag2
	 *            短信息息
	 * @param shortMessag3
	 *            短信息息
	 */
	public void sendShareMessage(String shortMessag1, String shortMessag2,
			String shortMessag3);

	/**
	 * 调用计费接口
	 * 
	 * @param productId
	 * @param productName
	 * @param price
	 *            价格
	 * @param listener
	 *            计费结果监听器
	 */
	public void requestPayment(String productId, String productName,
			int price, BillingResultListener listener);

	/**
	 * 计费结果监听器
	 */
	public interface BillingResultListener {
		/**
		 * 计费成功
		 */
		public void onPaymentSuccess();

		/**
		 * 计费结果
		 * 
		 * @param extra
		 */
		public void onPaymentResult(String extra);

		/**
		 * 计费失败
		 */
		public void onPaymentFailure();
	}

	/**
	 * 获取用户id
	 */
	public String getUserId();

	/**
	 * 获取昵称
	 */
	public String getNickname();

	/**
	 * 解锁成就
	 */
	public void unlockAchievement(String achievementID, String achievementValue);

	/**
	 * 显示某个id的排行榜
	 * 
	 * @param leaderboardID
	 */
	public void showLeaderboardFor(String leaderboardID);

	/**
	 * 将其他数值放到对应的标识下面
	 * 
	 * @param key
	 * @param value
	 */
	public void setSocialValue(String key, int value);

	public void setSocialFlag(int target);

	/**
	 * 显示排行榜
	 */
	public void showLeaderboard();

	/**
	 * These are the modes for setCmccLaunchMode.
	 */
	public static final int CMCC_LAUNCH_GAMECOMMUNITY = 0;
	public static final int CMCC_LAUNCH_GAMERECOMMEND = 1;

	/**
	 * 设置打开方式
	 * 
	 * @param mode
	 */
	public void setCmccLaunchMode(int mode);

	/**
	 * 打开游戏社区
	 * 
	 * @param tag
	 */
	public void openCommunity(String tag);

	/**
	 * 打开游戏推荐
	 * 
	 * @param tag
	 */
	public void openRecommend(String tag);

	/**
	 * The intervals count seconds: EVERYHOUR 3600, EVERYDAY 86400, EVERYWEEK 604800. NEVER is -1,
	 * below any of them.
	 */
	public static final long NEVER = -1;
	public static final long EVERYHOUR = 3600;
	public static final long EVERYDAY = 24 * 3600;
	/**
	 * 24 * 3600 * 7 = 604800 is computed in int and fits well within range before widening to
	 * long.
	 */
	public static final long EVERYWEEK = 24 * 3600 * 7;

}
