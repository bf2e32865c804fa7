package com.velrenor.sdk;

//获取，设置当前设备的信息
public class CurSettingValue
{
	//CMD_GET_UPNP_VALUES
	public int  IRLight_OnOff;  //红外灯是否打开, 0代表关闭, 1代表打开
	public int  WorkLight_OnOff; //工作灯是否打开, 0代表关闭, 1代表打开,表征白光开启状态
	public int  liveview_size;  //实时预览分辨率, 0为超高清360P,  1为4:3高清360P,2为16:9标清720P
	/**
	 * Inverted against the light switches above: here 0 enables and 1 disables, the same as
	 * record_audio and HDR.
	 */
	public int  voicedetect;  //声音检测是否开启, 0代表开启,1代表关闭(默认)
	public int  recording_status;  //是否正在录像, 0代表未录像,1代表正在录像
	public int  energy_OnOff;       //设备低能耗状态:0(默认)为正常状态,1达到低能耗状态,需要关闭部分功能
	public int  rec_mode;  //当前工作模式, 0为录像模式, 1为拍照模式, 2为录音模式
	//CMD_GET_SETTING_VALUES
	public int  poweroff_setting;  //关闭屏幕时间
	public int  motiondetect;    //移动侦测灵敏度  0为关闭, 1为灵敏度高,  2为灵敏度中,  3为灵敏度低
	public int  capture_size;   //照片尺寸 :分别是 300W,500W,50W
	public int  exposure_value;       //EV, 0 ~ 4
	public int  record_audio; //音频录制设置: 0为开启,1为关闭(默认),
	public int  rec_cyclic;    //循环录制时间设置(单位:分钟), 1,3,5(默认)
	public int  HDR; //高动态范围设置: 0 开启,1为关闭,
	public int  rec_max_times;  //限制录制时间设置(单位:秒), 0为不限制, 30, 600
	public int  auto_recording;    //静默录制
	public int  gSensor;  //G-Sensor 震动敏感度:0为关闭,1为高,2为中(默认),3为低
	public int  record_size;  //录制分辨率  分别为：1080p 720p(默认)
	public int  display_datetime;  //是否显示时间
	public int  language; //显示语言: 0英文，1简体中文
	public int  rotate_OnOff;  //播放方向设置, 0(默认),1反转
	public int  TVformat;   //视频输出制式: 0 NTSC, 1 PAL
	public int  cloud_OnOff; //云推送开关
	public int  snaprec_setting;  //摄像头状态指示灯闪烁模式,0不闪烁，1闪烁


    @Override
    public String toString() {
        // Only five of the fields are printed, so log output never shows the rest of a queried or
        // pending configuration.
        return "capture_size:" + capture_size + 
        				",WorkLight_OnOff:"+ WorkLight_OnOff +
        				",motiondetect:" + motiondetect + 
        				",rec_mode:" + rec_mode +
        				",energy_OnOff:" + energy_OnOff;
    }
}
