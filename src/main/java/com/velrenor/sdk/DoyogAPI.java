/*
 * Connects Java callers to the doyog_android native library. A static block loads the libraries
 * when the class is initialized, getInstance hands out one lazily created object, and the native
 * declarations are the calls into that library. Events come back through seven public forwarders:
 * RespDeviceItemCB, RespDeviceNetworkStatusCB, RespDeviceNotifyStatusCB, RespDevicePushNotifyCB,
 * AudioStreamData, VideoStreamData and CurrentDownloadFileBytes. Each one passes its arguments
 * unchanged to the single DoyogSDKCallBack held in the public field mSelf, which setSDKCallBak
 * assigns. The inner record classes and CurSettingValue are the types whose instances or arrays
 * the native methods take as parameters.
 */
package com.velrenor.sdk;

import android.util.Log;

/**
 * The class declares no constructor, so Java supplies a public no-argument one, and new DoyogAPI()
 * can build instances apart from the one getInstance keeps.
 */
public class DoyogAPI {

	/**
	 * These caps and the ones below have no access modifier, so only classes in com.velrenor.sdk
	 * can read them, and as static final primitives or strings they are inlined at compile time.
	 */
	final static int	MAX_FILE_ITEMS = 2000;
	final static int	MAX_DEVICE_ITEMS = 50;
    final static int MAX_DEVICE_CHARACTERS = 20;
	final static int MAX_ROUTER_LIST = 30;
	
	final static int MAX_STREAM_SEGMENT_COUNT = 700;
	final static int MAX_QR_STRING_LENGTH = 100;
	
	/**
	 * A limit of 32 matches the 802.11 maximum of 32 octets for an SSID.
	 */
	final static int WIFI_SSID_LEN = 32;
	final static int WIFI_PASSWORD_LEN = 32;

	final static String    AUTH_DEVICE_QR_CODE   = "AUTH";
	final static String    NEW_DEVICE_QR_CODE   = "NEW";
	
	final static String	   PLAY_LOCALFILE = "PLAY_LOCAL";
	final static String	   SMART_WAVE_STRING = "_Smart_Wave_String";
	
	
	static {
		  // Both loads share one try block, so if gnustl_shared fails, doyog_android is never
		  // attempted; on Android each name maps to a file named lib<name>.so.
		  try {
			  System.out.println("loadLibrary(doyog_android)");
			  Log.i("doyogApi", "加载loadLibrary(doyog_android)");
			  System.loadLibrary("gnustl_shared");
		      System.loadLibrary("doyog_android");
		   }
		  catch (java.lang.UnsatisfiedLinkError ule) {
		     // The error is only logged, so class initialization still completes; a later call to
		     // any native method whose implementation was never linked then throws
		     // UnsatisfiedLinkError at that call instead of here.
		     System.out.println("loadLibrary(doyog_android)," + ule.getMessage());
		     Log.i("doyogApi", "加载SO失败");
		  }
	}
	
    /**
     * Stays null until the first getInstance call creates the object and stores it here.
     */
    private static DoyogAPI doyogAPI = null;
    
    /**
     * The null check makes creation lazy, and later calls return the instance stored by the first
     * one.
     */
    public static DoyogAPI getInstance() {
    	if(doyogAPI == null)
    	{
    		doyogAPI = new DoyogAPI();
    	}
    	return doyogAPI;
    }

	public void DoyogLib_StartSmartLink(String appuid, String ssid, String authtoken)
	{
	}	
	
	public void DoyogLib_StopSmartLink()
	{
	}	
	
	/**
	 * As a non-static inner class it can only be created through a DoyogAPI instance, for example
	 * getInstance().new DevicePerItem(), and the caller supplies arrays of it to
	 * DoyogLibGetAllDeviceItem.
	 */
	public class DevicePerItem
	{
		public String  deviceId;
		public String  deviceAlias;
	}
	
	/**
	 * Arrays of this inner class are the parameter of DoyogLibGetRouterWIFIInfo, and like the
	 * other inner classes it needs an enclosing DoyogAPI instance to construct.
	 */
	public class DeviceWIFIInfo
	{
		public String  SSID;
		public int wifi_encrypt_enum; //wifi加密方式
	}
	
	/**
	 * Arrays of this type go to DoyogLibGetCloudStreamTime together with a date string, and each
	 * item holds one start and end pair as plain ints.
	 */
	public class CloudStreamTimeItem
	{
		public int  start_time;
		public int  end_time;
	}

	/**
	 * Holds at most one listener, which every forwarder below reads; because the field is public,
	 * code can also assign it directly without going through setSDKCallBak.
	 */
	public DoyogSDKCallBack mSelf = null; 
    /**
     * A nested interface is implicitly static, so a listener can be implemented and created
     * without any DoyogAPI instance.
     */
    public static interface DoyogSDKCallBack 
    {
        //--------------------------------------1----------------------------------------
        /*************推送消息通知*************
        @ strAppuid	：设备名称
        @ data_type：业务通知类型
        @ url：通知内容
        ********************************************/
        void RespDevicePushNotify(String strAppuid, int data_type, String url);

        //--------------------------------------2----------------------------------------
    	/*************获取设备列表**********************
         @@ devId		：   设备名称
         @@ devAlias	：设备别名  
    	*******************************************/
        void RespDeviceItem(String devId, String devAlias);
        
        //--------------------------------------3----------------------------------------
    	/*************获取设备列表, 返回状态*****************
         @@ devId : 设备名称
         @ devStatus : 设备状态
    	********************************************/
        void RespDeviceNetworkStatus(String devId, int devStatus);

        /*************设备通知状态*************/
        void RespDeviceNotifyStatus(String devId, int data_type, int send_type);
              
        //--------------------------------------4----------------------------------------
    	/*************语音实时流数据回调**************************************************************
               @ devId				  设备名称
       ********************************************************************************************/
        void GetAudioStreamData(String devId, byte[] audioStarBuff, int audioSize);

        //--------------------------------------5----------------------------------------
        /*************视频实时流数据回调******************************************************************
                @ devId			   设备名称
      ************************************************************************************************/
       void GetVideoStreamData(String devId, byte[] videoFrameTwoBuff, int videoSize, int resolution, int videoType, int frameType); 

	   //--------------------------------------6-----------------------------------------
	/****当前下载到的字节数*/
	   void RespCurrentDownloadFileBytes(String devId, String filename, 
	                                      int nTotalBytes, int nOffsetBytes);
     }

	/**
	 * Every forwarder drops the event when no listener is set. Events arriving before
	 * setSDKCallBak, or after it is given null, are lost, not queued. Each reads the listener
	 * once, so one cleared meanwhile on another thread is still called, not dereferenced as null.
	 */
	public void RespDeviceItemCB(String devId, String strAlias) 
	{
		DoyogSDKCallBack cb = mSelf;
		if(cb != null)
			cb.RespDeviceItem(devId, strAlias);
	}

	public void RespDeviceNetworkStatusCB(String devId, int devStatus) 
	{
		DoyogSDKCallBack cb = mSelf;
		if(cb != null)
			cb.RespDeviceNetworkStatus(devId, devStatus);
	}

	public void RespDeviceNotifyStatusCB(String devId, int data_type, int send_type) 
	{
		DoyogSDKCallBack cb = mSelf;
		if(cb != null)
			cb.RespDeviceNotifyStatus(devId, data_type, send_type);
	}

	public void RespDevicePushNotifyCB(String devId, int data_type, String url) 
	{
		DoyogSDKCallBack cb = mSelf;
		if(cb != null)
			cb.RespDevicePushNotify(devId, data_type, url);
	}
	
   /**
    * The buffer reference and its size go through as received; nothing here copies the array,
    * checks audioSize against its length or changes either value.
    */
   public void AudioStreamData(String devId, byte[] audioBuff, int audioSize)
   {
		DoyogSDKCallBack cb = mSelf;
		if(cb != null)
			cb.GetAudioStreamData(devId, audioBuff, audioSize);
   }

   /**
    * All six arguments go to GetVideoStreamData in the same order, so the listener gets the buffer
    * together with the resolution, video type and frame type codes exactly as they arrive.
    */
   public void VideoStreamData(String devId, byte[] videoBuff, int videoSize, int resolution, int videoType, int frameType)
   {         
		DoyogSDKCallBack cb = mSelf;
		if(cb != null)
			cb.GetVideoStreamData(devId, videoBuff, videoSize, resolution, videoType, frameType);
   }

   /**
    * The file name and both byte counts go to RespCurrentDownloadFileBytes unchanged; no progress
    * ratio is worked out here, so a listener that wants one divides nOffsetBytes by nTotalBytes
    * itself.
    */
   public void CurrentDownloadFileBytes(String devId, String filename, 
                                      int nTotalBytes, int nOffsetBytes)
   {
		DoyogSDKCallBack cb = mSelf;
		if(cb != null)
			cb.RespCurrentDownloadFileBytes(devId, filename, 
					                                  nTotalBytes, nOffsetBytes);
   }
 
   public void JNICallbackMsgResp(int msgId, int code)
   {
   }
   
   /**
    * Replaces any listener set before rather than adding a second one, so only the most recent one
    * receives events.
    */
   public void setSDKCallBak(DoyogSDKCallBack callBack)
   { 
        mSelf = callBack; 
   }

    /********************************************
    DoyogLIB 库初始化 , 必须放在第一步
    ********************************************/ 
	public native int DoyogLibInit(String strAppKey, String strAuthKey, 
						String localipaddr, int	progfilefolder, String strPhoneNumber);
	
	/*是否注册Native回调函数*/
	public native int DoyogLibEnableCallback(int iCallBack);

	/**
	 * Like every native declaration here, its int result comes straight from the loaded library,
	 * with no Java code checking or translating it before it reaches the caller.
	 */
	public native int DoyogLibCallbackAllDeviceOnStatus();
	
	/******************************************************
	APP 反馈SDK消息处理
	*********************************************************/
	public native int DoyogLibFeedbackMessage(String strTask);

    /*******************用户注册****************************************
     //strAppuid email or cellphone number
     ********************************************/
    public native int DoyogLibRegisterUser(String strAppuid, String strPassword,
    									   String secondMail, String securePhone);

    /************用户登录**************************
    	strAppuid email or cellphone number
     *********************************************/
    public native int DoyogLibUserLoginServer(String strAppuid, String strPassword);

    /**************用户登陆注销服务器****************/
    public native int DoyogLibUserLogoffServer();

    /**************获取摄像头中 SD卡 剩余空间***********************/
    public native String DoyogLibGetCardFreeSpaceS(String devId);
   
    /************ 刷新设备状态**************/
	public native int    DoyogLibRefreshDevice();

    /*******获取本地用户的ID************/
	public native String DoyogLibGetLocalUserID();

    /********************************************
    获取设备列表
    *********************************************/
    public native int DoyogLibGetAllDeviceItem(DevicePerItem deviceItems[]);

    /*****************************************************
     * 核查设备登陆并同步服务器是否成功
    ***************************************************/
    public native int DoyogLibCheckDeviceLinkSuccessed(String deviceid);

	/*变更当前账号密码*/
    public native int DoyogLibChangeUserPassword(String strOldPassword, String strNewPassword);

	/*设备在云中绑定*/
    public native int DoyogLibBindDevice(String devId, String strDstAppuid, String strAlias);

	/*设备在云中解绑定*/
    public native int DoyogLibUnBindDevice(String strDstAppuid);
	
	/****获取设备当前配置*/
    public native int DoyogLibQueryCurrentSetting(CurSettingValue curValue, String devId);
	
	/****设置当前设备配置*/
    public native int DoyogLibSetupCurrentSetting(CurSettingValue curValue, String devId);
	
    /**
     * Unlike the per-device calls around it, this one takes no device id, only an int switch and a
     * video size string.
     */
    public native int DoyogLibStartLiveViewOnOff(int start_conn, String strCurrentVideoSize);
    
    /**
     * Takes an int switch first and the device id second, which is the reverse of the argument
     * order used by DoyogLibGetDeviceVersion and its neighbours.
     */
    public native int DoyogLibStartLiveVoiceOnOff(int bAudio, String devId);
	
	/******************************获取设备版本************************/
    public native String DoyogLibGetDeviceVersion(String devId);

    /**
     * This method and the three after it each take only a device id and return an int decided
     * entirely in native code.
     */
    public native int DoyogLibGetDeviceNewVersion(String devId);

    public native int DoyogLibGetDeviceBattery(String devId);

    public native int DoyogLibGetDeviceDiskStatus(String devId);

    public native int DoyogLibGetDeviceExpredStatus(String devId);
	
	//---------------------------删除录像---------------------------------------
	/**********sd卡中删除文件**************/
    public native int DoyogLibDeleteOneFile(String devId, String filename);

    /**
     * Takes only the device id, while DoyogLibDeleteOneFile also needs the file name.
     */
    public native int DoyogLibDeleteAllFiles(String devId);

    /******************************************************************************
      从sd卡中取得文件列表，支持翻页功能
    *******************************************************************************/
    public native int DoyogLibGetAllFiles(String devId, String strFolder, int nPageSize, 
    						   FileItem fileItems[], String fMonthPageFlag);
    
    /********************结束下载摄像头sd卡中的文件***********************
     *  filename:指定文件
     **********************************************************************/
    public native int DoyogLibStopDownload(String devId, String filename);
	
	/********************停止播放***********************/
    public native int DoyogLibStopDecVideo();

	/************从SD卡中下载文件*******************************************************************/
    public native int DoyogLibDownloadFile(String devId, String strRemoteLocalPathAndFileName);

	/********************从SD卡中播放文件*********************************/
    public native int  DoyogLibPlaybackMovieFile(int type, String devId, String file_name);
    
	/**
	 * Takes only a type code and no device id, unlike DoyogLibPlaybackMovieFile just above, which
	 * takes a type, a device id and a file name.
	 */
	public native int  DoyogLibStartDecVideo(int type);

    /************开始/停止录像*******************************************/
	public native int DoyogLibStartRecord(int type/*0 start, 1 stop*/, String devId, String localPath);
	
	/*手动拍照*/
    public native int  DoyogLibCaptureOnePicture(String devId);
    
    /*视频播放跳转*/
    public native int DoyogLibSetMoviePosition(String devId, int type, String strFileTime);
    
	/****************恢复出厂设置************/
    public native int DoyogLibRestoreDevice(String devId);
	
	/******************开启低功耗模式*****************/
	public native int DoyogLibSetEnergySaving(int laststatus, String devId);
	
	/******************设置工作灯*******************/
	public native int DoyogLibSetWorkLight(int laststatus, String devId);
	
	/******************设置红外灯*******************/
    public native int DoyogLibSetIRLight(int laststatus, String devId);
	
	/******************设置拍照模式*******************/
    public native int DoyogLibSetRecordMode(int laststatus, String devId);
	
	/******************设置播放方向*******************/
    public native int DoyogLibSetDeviceRotate(int laststatus, String devId);
	
	/******************设置OSD开关*******************/
    public native int DoyogLibSetDisplayOSDOnOff(int laststatus, String devId);
	
	/******************设置移动侦测*******************/
	public native int DoyogLibSetMotionDetectionOnOff(int laststatus, String devId);
	
	/******************设置云值*******************/
    public native int DoyogLibSetCloudStatus(int laststatus, String devId);

    /************设置设备上时间*************
    @ time_zone : 时区 -12 到 11
    @ ntpOnOff 是否开始NTP同步 0同步 1不同
	*******************************/
    public native int DoyogLibSetDeviceDateTime(String devId, float time_zone, int ntpOnOff);

    /************修改设备名称*************/
    public native int DoyogLibSetDeviceAlias(String devId, String devAlias);
    
    /*************************设备重新启动****************************************
    @whatYouNeed：需要处理的事件 0 都不做 1 重启 
    ***********************************************************************************/
    public native int DoyogLibRebootDevice(String devId, int whatYouNeed/*0 nothing, 1 reboot*/);
    
    /*************设置实时预览分辨率*****************/
    public native int DoyogLibSetLiveViewSize(int newconfig, String devId);

	/******************固件更新******************/
    public native int DoyogLibUpdateDeviceFireware(String deviceId);

	/******************用户修改设备密码******************/
    public native int DoyogLibChangeDevicePassword(String devId, String strOldpwd, String strNewpwd);
    /**
     * The only input is strShortDevID, so this call takes no old password, unlike
     * DoyogLibChangeDevicePassword.
     */
    public native int DoyogLibResetDevicePassword(String strShortDevID);

    /**
     * This method and the next each take one String and return one String, and all of the
     * conversion happens in native code.
     */
    public native String DoyogLibGetAsciiStringOfQRCode(String strQRValue);

    public native String DoyogLibGetQRCodeOfAsciiString(String strAsciiValue);

	/*************获取录像文件信息************/
	public native String DoyogLibGetRecordFileInfoS(String devId, String filename);
	/***************获取一日云视频时间段**************/
    public native int  DoyogLibGetCloudStreamTime(String devId, CloudStreamTimeItem desTime[], String dateString);
   /***************获取AP附近的网络列表**************/
	public native int  DoyogLibGetRouterWIFIInfo(String devId, DeviceWIFIInfo routerList[]);
   /***************获取当前AP的ssid 和 password**************/
	public native int  DoyogLibGetDeviceAPInfo(String devId, String SSID, String wifi_password);
   /***************设置当前AP的ssid 和 password**************/
	public native int  DoyogLibSetDeviceAPInfo(String devId, String SSID, String wifi_password);
	
    /*************************获取当前网络的mode******************************************/
    public native int DoyogLibGetSystemNetworkMode();

	/*****格式化SD卡*****/
	public native int DoyogLibFormatCard(String devId);

    /************* 获取SDK推送消息开关, 返回JSON字符串*****/
    public native String DoyogLibGetPushNotifySetting();

	/********************************************
	打开或者关闭前端推送消息
	********************************************/
	public native int DoyogLibPushNotifySetting(String strToken, String new_comment, int cellphone_type, int pack_name);

	/**
	 * All three inputs are Strings and the result is an int from native code, and nothing on the
	 * Java side interprets it.
	 */
	public native int DoyogLibGetAPPNewVersion(String strAppname, String strVersion, String strSource);

	/******设置路由器WIFI信息*************/
	public native int DoyogLibSetRouterWIFIInfo(String devId, String SSID, String wifi_password);
	
    /**
     * Takes an SSID, an auth token and a server node string, with no device id, just like
     * DoyogLibStartSmartLink.
     */
    public native int DoyogLibStartToneLink(String SSID, String authtoken, String servernode);

	/**
	 * Nothing caches the returned path on the Java side, so each call goes back into native code
	 * for it.
	 */
	public native String DoyogLibGetDownloadPath();

}
