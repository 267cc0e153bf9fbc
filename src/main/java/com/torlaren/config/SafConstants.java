/*
 * Holds shared constants: six-digit int codes that tag logged failures, int values that select
 * download modes, update frequencies and notification kinds, and string keys, action names and
 * server paths. The codes and keys are static final literals that the compiler copies into every
 * class reading them, so changing one requires rebuilding those classes. The settings further down
 * are plain public static fields that any code may reassign at run time. The only derived values,
 * checkUpdateUrl and authUrl, are fixed once when the class initializes.
 */
package com.torlaren.config;

/**
 * Each error code starts with 5, its next two digits pick the component named in the heading
 * comment above its group, and the last three count within that group; 513001 is group 513, item
 * 1, the code loadDrawable in ScaledDrawables logs when an asset will not open. All codes are
 * distinct, but some groups are not declared in numeric order (511004 comes before 511003), so
 * check by value before adding one.
 */
public class SafConstants {

	/**
	 * 以数字5开头的常量是ApkDownloadTask相关常量
	 */
	// ApkDownloadTask获取数据异常
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_GETDATA_ERROR = 500001;
	// ApkDownloadTask网络协议异常
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_CLIENTPROTOCOL_ERROR = 500002;
	// ApkDownloadTask网络连接异常
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_HTTPCONNECT_ERROR = 500003;

	/**
	 * 以数字5开头的常量是插件管理器相关常量，包括插件框架和jar包
	 */
	// 下载进度（前台）
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DOWNLOAD_PROGRESS = 520002;
	// 下载进度（后台）
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DOWNLOAD_THREAD_PROGERSS = 520007;
	/**
	 * Declared after 520002 and 520007; the next free code in this group is 520011.
	 */
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_PREP_DOWNLOAD = 520001;
	// 完成下载
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_FINISH_DOWNLOAD = 520003;
	// 完成安装
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_FINISH_INSTALL = 520005;
	/**
	 * Sits between 520005 and 520006 in the source; the group uses 520001 through 520010 with no
	 * gaps.
	 */
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_START_INSTALL = 520004;
	// 安装超时
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_INSTALL_TIMEOUT = 520006;
	// 后台下载unregister receiver
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_UNREG_RECEIVER = 520008;
	// 后台线程开始安装
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DOWNLOAD_THREAD_STARTINSTALL = 520009;
	// db更新异常
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DB_HASUPDATE = 520010;
	/**
	 * 以数字5开头的常量是插件框架framework相关常量
	 */
	// startCheckUpdateAction中，SAF.blindService异常
	public static final int EXCEPTION_SAF_FRAMEWORK_BIND_SERVICE = 510001;
	// startCheckUpdateAction中，service.getPluginInfo异常
	public static final int EXCEPTION_SAF_FRAMEWORK_GETPLUGININO_SERVICE_CRASH = 510002;
	// startCheckUpdateAction中，service.downloadPlugins异常
	public static final int EXCEPTION_SAF_FRAMEWORK_DOWNLOADPLUGIN_SERVICE_CRASH = 510003;
	// startCheckUpdateAction中，service.checkIapPluginInstallation异常
	public static final int EXCEPTION_SAF_FRAMEWORK_CHECKIAPINSTALLATION_SERVICE_CRASH = 510004;
	// startCheckUpdateAction中，service.startInstall异常
	public static final int EXCEPTION_SAF_FRAMEWORK_STARTIAPINSTALL_SERVICE_CRASH = 510005;
	// startCheckUpdateAction中，service.startCheckUpdate
	public static final int EXCEPTION_SAF_FRAMEWORK_STARTCHECKUPDATE_SERVICE_CRASH = 510006;
	// startCheckUpdateAction中，service.hasUpdate
	public static final int EXCEPTION_SAF_FRAMEWORK_HASUPDATE_SERVICE_CRASH = 510007;
	// startCancelAction中，service.cancel
	public static final int EXCEPTION_SAF_FRAMEWORK_CANCEL_SERVICE_CRASH = 510008;
	// startCancelAllAction中，service.cancelAll
	public static final int EXCEPTION_SAF_FRAMEWORK_CANCELALL_SERVICE_CRASH = 510009;
	/**
	 * Follows 510009; the 510 group runs without gaps up to 510017.
	 */
	public static final int EXCEPTION_SAF_FRAMEWORK_GETFRAMEWORKVERSION_SERVICE_CRASH = 510010;
	// getData文件未找到
	public static final int EXCEPTION_SAF_FRAMEWORK_READDATA_FILE_NOT_FOUND = 510011;
	// open文件
	public static final int EXCEPTION_SAF_FRAMEWORK_READDATA_FILE_OPEN_ERROR = 510012;
	// close文件
	public static final int EXCEPTION_SAF_FRAMEWORK_READDATA_FILE_CLOSE = 510013;
	// putSharedData时，文件创建异常
	public static final int EXCEPTION_SAF_FRAMEWORK_PUTDATA_CREATE_FILE_ERROR = 510014;
	// putSharedData时，文件关闭异常
	public static final int EXCEPTION_SAF_FRAMEWORK_PUTDATA_FILE_CLOSE_ERROR = 510015;

	/**
	 * 510016 and 510017 close the 510 group, so a new code there takes 510018.
	 */
	public static final int EXCEPTION_SAF_FRAMEWORK_SETDATAPORT_SERVICE_ERROR = 510016;
	// checkDedicatedActivityAccessAction异常
	public static final int EXCEPTION_SAF_FRAMEWORK_CHECK_DEDICAT_ACTIONNAME_CRASH = 510017;

	/**
	 * 以数字5开头的常量是QueryTask相关常量
	 */
	// QueryTask.makeEntity异常
	public static final int EXCEPTION_SAF_QUERYTASK_MAKEENTITY_ERROR = 511001;
	// QueryTask.parseResultEntity异常
	public static final int EXCEPTION_SAF_QUERYTASK_PARSERESULTENTITY_ERROR = 511002;
	// QueryTask.getresultEntity，SAF网络协议异常
	public static final int EXCEPTION_SAF_QUERYTASK_CLIENTPROTOCOL_ERROR = 511004;
	// QueryTask.getresultEntity异常
	public static final int EXCEPTION_SAF_QUERYTASK_GETRESULTENTITY_ERROR = 511003;
	// QueryTask.checkHeader异常
	public static final int EXCEPTION_SAF_QUERYTASK_CHECKHEADER_ERROR = 511005;

	/**
	 * 以数字5开头的常量是PackageUtil相关常量
	 */
	// PackageUtil.getPackageName NameNotFoundException
	public static final int EXCEPTION_SAF_PACKAGEUTIL_PACKAGENAMENOTFOUND_ERROR = 512001;
	// PackageUtil.getPackageCNName NameNotFoundException
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGECNNAME_NAMENOTFOUND_ERROR = 512002;
	// PackageUtil.getPackageVersion NameNotFoundException
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGEVERSION_NAMENOTFOUND_ERROR = 512003;
	// PackageUtil.getPackageInfo NameNotFoundException
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGEINFO_NAMENOTFOUND_ERROR = 512004;
	// PackageUtil.checkSignature
	public static final int EXCEPTION_SAF_PACKAGEUTIL_CHECKSIGNATURE_NOSUCHALGORITH_ERROR = 512005;
	// PackageUtil.installApkOnSdcard
	public static final int EXCEPTION_SAF_PACKAGEUTIL_INSTALLAPKONSDCARD_FILEIN_ERROR = 512006;
	// PackageUtil.copyFileFromAssets
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMASSETS_ERROR = 512007;
	// PackageUtil.copyFileFromAssets,FILE close
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMASSETS_FILECLOSE_ERROR = 512008;
	// PackageUtil.copyFileFromRaw
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMRAW_ERROR = 512009;
	// PackageUtil.copyFileFromRaw filewriter close
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMRAW_FILECLOSE_ERROR = 512010;

	/**
	 * 以数字5开头的常量是SafResources相关常量
	 */
	// SafResources.getDrawable异常
	public static final int EXCEPTION_SAF_SAFRES_GETDRAWABLE_ERROR = 513001;
	// SafResources.getBitmap异常
	public static final int EXCEPTION_SAF_SAFRES_GETBITMAP_ERROR = 513002;
	// SafResources.getStateListDrawable异常
	public static final int EXCEPTION_SAF_SAFRES_GETSTATELISTDRAWABLE_ERROR = 513003;
	/**
	 * 以数字5开头的常量是更新管理器相关常量，包括插件框架和jar包
	 */
	//UpdateManager.checkApkUpdate解析jason异常
	public static final int EXCEPTION_SAF_UPDATEMANAGER_CHECKAPKUPDATE_JASONANALYZE = 530001;
	/**
	 * 以数字5开头的常量是SafAuthUtil相关常量
	 */
	// SafAuthUtil.getMD5
	public static final int EXCEPTION_SAF_AUTHUTIL_GETMD5_ERROR = 514001;
	// SafAuthUtil.encrypt
	public static final int EXCEPTION_SAF_AUTHUTIL_ENCRYPT_ERROR = 514002;
	// SafAuthUtil.decrypt
	public static final int EXCEPTION_SAF_AUTHUTIL_DECRYPT_ERROR = 514003;
	/**
	 * 以数字5开头的常量是Jni相关常量
	 */
	//loadLibrary
	public static final int EXCEPTION_SAF_LOAD_JNI_ERROR = 515001;
	/**
	 * 以数字5开头的常量是SafeFileUtility相关常量
	 */
	//SafeFileUtility.deleteAndCreate
	public static final int EXCEPTION_SAF_FILEUTILITY_DELETEANDCREATE_ERROR = 516001;
	//SafeFileUtility.copyFile
	public static final int EXCEPTION_SAF_FILEUTILITY_COPYFILE_ERROR = 516002;
	//SafeFileUtility.copyFile FILECLOSE
	public static final int EXCEPTION_SAF_FILEUTILITY_COPYFILE_FILECLOSE_ERROR = 516003;
	/**
	 * 以数字5开头的常量是ClientSocket相关常量
	 */
	//SAF-客户端socket错误
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_NEWSOCKET_ERROR = 560001;
	//sendMsg发送消息失败
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_SENDMSG_ERROR = 560002;
	//closeSocket关闭失败
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_CLOSESOCKET_ERROR = 560003;
	//client,UnknownHost
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_UNKNOWNHOST_ERROR = 560004;
	/**
	 * 以数字5开头的常量是PluginInfo相关常量
	 */
	//SAF-PluginInfo,createPluginsInfo,analyse
	public static final int EXCEPTION_SAF_PLUGININFO_CREATEPLUGININFO_JASONANALYZE = 540001;
	/**
	 * 以数字5开头的常量是SharedDataServerSocket相关常量
	 */
	//SAF-服务端socket错误
	public static final int EXCEPTION_SAF_SHAREDATASERVERSOCKET_NEWSOCKET_ERROR = 580001;
	//监听线程错误
	public static final int EXCEPTION_SAF_SHAREDATASERVERSOCKET_LISTENTHREAD_ERROR = 580002;
	//启动监听线程错误
	public static final int EXCEPTION_SAF_SHAREDATASERVERSOCKET_LISTENTHREADSTART_ERROR = 580003;
	/**
	 * 以数字5开头的常量是SharedDataManager相关常量
	 */
	//存取共享数据
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_GETDATABYNAME_ERROR = 570001;
	//获取共享数据
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_GETDATABYNAME_FILENOTFOUND_ERROR = 570002;
	//关闭文件失败
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_GETDATABYNAME_FILECLOSE_ERROR = 570003;
	//存取共享数据
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_SETDATABYNAME_ERROR = 570004;
	//关闭文件失败
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_SETDATABYNAME_FILECLOSE_ERROR = 570005;
	//checkPidWithPort发送请求
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_CHECKPIDWITHPORT_ERROR = 570006;
	/**
	 * Closes the 570 group, which runs 570001 to 570007 without gaps.
	 */
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_CHECKPIDWITHPORT_FILENOTFOUND_ERROR = 570007;
	/**
	 * 以数字5开头的常量是FrameworkDB相关常量
	 */
	//FrameworkDB.PluginInfoDBHelper.onCreate1，createTables
	public static final int EXCEPTION_SAF_FRAMEWORKDB_INIT_CREATETABLE_ERROR = 550001;
	//FrameworkDB.PluginInfoDBHelper.insertPluginsInfo
	public static final int EXCEPTION_SAF_FRAMEWORKDB_INSERTPLUGININFO_ERROR = 550002;
	//FrameworkDB.PluginInfoDBHelper.updatePluginVersion
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINVERSION_ERROR = 550003;
	//FrameworkDB.PluginInfoDBHelper.updatePluginUpdateStatus
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINUPDATESTATUS_ERROR = 550004;
	//FrameworkDB.PluginInfoDBHelper.updateFrameworkUpdateStatus,limitted
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEFRAMEWORKUPDATESTATUS_LIMITTED_ERROR = 550005;
	//FrameworkDB.PluginInfoDBHelper.updatePluginDownloadStatus
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINDOWNLOADSTATUS_ERROR = 550006;
	//FrameworkDB.PluginInfoDBHelper.updateAppDigest
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEAPPDIGEST_ERROR = 550007;
	//FrameworkDB.PluginInfoDBHelper.frameworkHasUpdate
	public static final int EXCEPTION_SAF_FRAMEWORKDB_FRAMEWORKHASUPDATE_ERROR = 550008;
	//FrameworkDB.PluginInfoDBHelper.getFrameworkVersion
	public static final int EXCEPTION_SAF_FRAMEWORKDB_GETFRAMEWORKVERSIONV2_ERROR = 550009;
	//FrameworkDB.PluginInfoDBHelper.selectAllPluginsInfo
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTALL_ERROR = 550010;
	//FrameworkDB.PluginInfoDBHelper.selectAllPluginsInfo,withName
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTALL_WITHNAME_ERROR = 550011;
	//FrameworkDB.PluginInfoDBHelper.hasPluginInfo
	public static final int EXCEPTION_SAF_FRAMEWORKDB_HASPLUGININFO_ERROR = 550012;
	//FrameworkDB.PluginInfoDBHelper.isHasUpdate
	public static final int EXCEPTION_SAF_FRAMEWORKDB_ISHASUPDATE_ERROR = 550013;
	//FrameworkDB.PluginInfoDBHelper.pluginMandatoryUpdateCheck
	public static final int EXCEPTION_SAF_FRAMEWORKDB_PLUGINMANDATORYUPDATECHECK_ERROR = 550014;
	//FrameworkDB.PluginInfoDBHelper.selectUpdateUrlAndPath
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTUPDATEURL_ERROR = 550015;
	/**
	 * Follows 550015; the 550 group runs through 550017 with no gaps.
	 */
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTTOUPDATEPLUGINS_ERROR = 550016;
	//FrameworkDB.PluginInfoDBHelper.deletePluginsInfo
	public static final int EXCEPTION_SAF_FRAMEWORKDB_DELETEPLUGINSINFO_ERROR = 550017;
	/**
	 * 以数字5开头的常量是DownloadInfo相关常量
	 */
	//DownloadInfo.createFromJson
	public static final int EXCEPTION_SAF_DOWNLOADINFO_CREATEFROMJASON_ERROR = 590001;
	//DownloadInfo.createFromJsonString
	public static final int EXCEPTION_SAF_DOWNLOADINFO_CREATEFROMJASONSTRING_ERROR = 590002;

	// 插件升级需要的参数默认值
	public static boolean serverCheckEnabled = true;
	/**
	 * Starts false; because it is not final, a run-time assignment changes it for every reader of
	 * this class.
	 */
	public static boolean debugMode = false;

	// 框架的版本
	public static String frameworkVersion = "";

	// 插件的版本
	public static String pluginVersion = "";

	// server网址
	public static String serverBaseUrl = "http://203.0.113.10/";
	/**
	 * Appended to serverBaseUrl with no leading slash, because the base already ends with one.
	 */
	public static String checkUpdatePath = "SAFUpgradeServer/check";
	public static String authPath = "SAFUpgradeServer/auth";
	/**
	 * Built once during class initialization from the two fields above, which must stay declared
	 * before it; if the order were reversed, initialization would read null and the result would
	 * start with the text null. Reassigning serverBaseUrl or checkUpdatePath later leaves this
	 * value unchanged, so code that switches servers must reassign this field as well.
	 */
	public static String checkUpdateUrl = serverBaseUrl + checkUpdatePath;
	/**
	 * Same rule as checkUpdateUrl: fixed from serverBaseUrl and authPath when the class loads.
	 */
	public static String authUrl = serverBaseUrl + authPath;

	// 插件相关
	public static String securityAgentPackage = "saf.cmcc.security.agent";
	/**
	 * Holds the same text as defaultActionName, but the two are separate fields, so reassigning
	 * one leaves the other as it was.
	 */
	public static String iapServiceBindAction = "com.aspire.purchaseservice.BIND";
	public static String frameworkInterface = "valledor.framework.sdk.ISAFFramework";
	public static String frameworkManagerClass = "valledor.framework.SafFrameworkManager";
	public static String testEnvironment = "test";
	public static String releaseEnvironment = "release";
	/**
	 * A bare file name with no directory part.
	 */
	public static String iapServicesApkName = "IABServices.apk";
	public static String iapServicePackage = "mm.purchasesdk.iapservice";

	/**
	 * Unlike the mutable strings above it, this is final, so the compiler copies its value into
	 * every class that reads it.
	 */
	public static final String PLUGIN_SIGNATURE_MD5 = "8ddb342f2da5408402d7568af21e29f9";

	/**
	 * 以下是检测更新的版本类型
	 */
	// 框架版本检测
	public static final String UPDATE_TYPE_APK = "apk";

	// jar包版本检测
	public static final String UPDATE_TYPE_PATCH = "patch";

	/**
	 * A two-value mode in the 20000 range, apart from the 10000 frequencies and 30000 notification
	 * kinds, so an int meant for one group matches no value of another.
	 */
	public static final int DOWNLOAD_BACKGROUND = 20000;

	public static final int DOWNLOAD_FOREGROUND = 20001;

	// 默认的action name
	public static String SAF_COMPONENT_KEY = "android.intent.category.VALLEDOR.COMPONENT";

	public static String defaultActionName = "com.aspire.purchaseservice.BIND";

	public static String defaultCategory = "android.intent.category.DEFAULT";

	/**
	 * 文件服务器的参数
	 */
	public static String managerServerUrl = "http://manager.example/SAFManagerServer/";

	/**
	 * Starts with the same text as managerServerUrl but is a separate field; changing one does not
	 * change the other.
	 */
	public static String managerServerBaseUrl = "http://manager.example/SAFManagerServer/";
	/**
	 * 自动更新关键词
	 */
	public static final String PREFERENCE_SAF = "valledor.framework_preferences";

	/**
	 * Any setting saved under one of these key strings is found only while the string stays the
	 * same, so renaming a value strands data saved under the old one.
	 */
	public static final String PREFERENCE_KEY_AUTO_DOWNLOAD = "auto_download";

	public static final String PREFERENCE_KEY_AUTO_UPDATE_FREQUENCY = "auto_update_frequency";

	public static final String PREFERENCE_KEY_TIMER = "timer";

	/**
	 * The four frequencies run 10000 to 10003 with no gaps.
	 */
	public static final int UPDATE_FREQUENCY_NONE = 10000;

	public static final int UPDATE_FREQUENCY_DAILY = 10001;

	public static final int UPDATE_FREQUENCY_ONSTART = 10002;

	public static final int UPDATE_FREQUENCY_WEEKLY = 10003;

	public static final String NOTIFICATION_UPDATE_TYPE = "UpdateType";

	public static final String NOTIFICATION_UPDATE_FILE_NAME = "fileName";

	public static final String NOTIFICATION_UPDATE_PACKAGE_NAME = "packageName";
	
	public static final String NOTIFICATION_DOWNLOAD_ITEMS = "DownloadItems";

	/**
	 * Three distinct notification kinds, 30001 to 30003.
	 */
	public static final int NOTIFICATION_FRAMEWORK_UPDATE = 30001;

	public static final int NOTIFICATION_IAP_UPDATE = 30002;

  public static final int NOTIFICATION_BOTH_UPDATE = 30003;
  
  public static final String APP_UPDATE_TYPE = "appUpdateType";
	
	/**
	 * Each fact has a framework key and an IAP key: size, file name, version and downloading flag,
	 * plus the shared mandatory-update flag.
	 */
	public static final String INTENT_FRAMEWORK_APK_SIZE = "fwApkSize";
	
	public static final String INTENT_IAP_APK_SIZE = "iapApkSize";
	
	public static final String INTENT_FRAMEWORK_FILE_NAME = "fwFileName";
	
	public static final String INTENT_IAP_FILE_NAME = "iapFileName";
	
	public static final String INTENT_IAP_VERSION = "iapApkVersion";
	
	public static final String INTENT_FRAMEWORK_VERSION = "fwApkVersion";
	
	public static final String INTENT_IAP_IS_DOWNLOADING = "iapIsDownloading";
	
	public static final String INTENT_FRAMEWORK_IS_DOWNLOADING = "fwIsDownloading";
	
	public static final String INTENT_IS_MANDATORYUPDATE = "isMandatoryUpdate";
	
	/**
	 * These action names are mutable fields, unlike the final keys above, so they are not copied
	 * at compile time and a run-time change is seen by later readers.
	 */
	public static String installFrameworkAction = "valledor.framework.ACTION_TO_INSTALL";
	
	public static String installIapAction = "valledor.framework.ACTION_TO_INSTALL_IAP";
	
	public static String bothUpdateType = "both";

  /**
   * Network-error actions mirror the install actions: one for the framework and one for IAP.
   */
  public static String networkErrorIapAction = "valledor.framework.ACTION_NETWORK_ERROR_IAP";
  
  public static String networkErrorFrameworkAction = "valledor.framework.ACTION_NETWORK_ERROR_FRAMEWORK";
  
}
