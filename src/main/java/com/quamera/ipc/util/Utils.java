/*
 * Static helpers for the app's files, settings, sounds and notifications. The path constants all
 * sit under a Goov folder at the external storage root. getPhotoName and getVideoName build file
 * names from a timestamp plus a random suffix. setValueToPrefrence and getValueFromPrefrence share
 * one private preferences file, and chooseLanguage reads that file to choose Chinese or English.
 * MessageNotify is the only method that changes a field here: it takes a new id from the shared
 * notifyId counter.
 */
package com.quamera.ipc.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.quamera.ipc.activity.TempActivity;
import com.quamera.tgoov.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {
	
	
	/**
	 * Incremented before each post, so the first notification uses id 2 and each later call in the
	 * process gets a new id instead of replacing an earlier notification.
	 */
	public static int notifyId = 1;
	public static int CUR_MODE = 1;
	public static boolean isBackRunning = false;
	
	/**SD卡上各目录的定义**/
	public static String WORK_PATH = Environment.getExternalStorageDirectory()+"/Goov/";
	/**
	 * Like the work path above, each directory sits under Goov at the external storage root and
	 * ends with a slash, so a file name can be appended directly.
	 */
	public static String DEVICE_QRCODE_PATH =  Environment.getExternalStorageDirectory()+"/Goov/qrcode/";
	public static String DEVICE_Thumbnail_PATH = Environment.getExternalStorageDirectory()+"/Goov/thumbnail/";
	public static String LOCAL_DATA_PATH = Environment.getExternalStorageDirectory()+"/Goov/ttcam/download/";
	public static String DEVICE_RINGING_PATH =  Environment.getExternalStorageDirectory()+"/Goov/ringing/";
	public static String APP_LOG_PATH =  Environment.getExternalStorageDirectory()+"/Goov/logs/";
	
	public static SimpleDateFormat mdSdf = new SimpleDateFormat("MM月dd日 HH:mm");
	
	public static int PRODUCT_TYPE = 0xf000f002;
	/**
	 * Default portrait screen size in pixels. The field is public and not final, so other code may
	 * overwrite it.
	 */
	public static int SCREEN_WIDTH = 1080;
	public static int SCREEN_HEIGHT = 1920;
	
	public static void main(String agrs[]){
		System.out.println(mdSdf.format(new Date()));
	}
	
	/**
	 * Formats the current moment in the device's default locale. An invalid pattern makes the
	 * SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String getCurrentTime(String format){
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(date);
	}
	
	public static String getCurrentTime(){
		return getCurrentTime("yyyyMMddHHmmss");
	}
	
	public static String getPhotoName(){
		String data = getCurrentTime("yyyyMMddHHmmss");
		Random rand = new Random();
		// nextInt(8999) yields 0 to 8998, so the suffix always has four digits, from 1000 to 9998.
		// This makes clashes less likely for names built in the same second, but does not rule
		// them out.
		int d = rand.nextInt(8999)+1000;
		// Splits yyyyMMddHHmmss into yyyy_MM_dd, then HHmmss with no separator, then the suffix,
		// giving a name shaped like yyyy_MM_ddHHmmss_NNNN.jpg.
		return data.substring(0,4)+"_"+data.substring(4, 6)+"_"+data.substring(6,8)+data.substring(8)+"_"+String.valueOf(d)+".jpg";
	}
	
	public static String getVideoName(){ 
		String data = getCurrentTime("yyyyMMddHHmmss");
		Random rand = new Random();
		int d = rand.nextInt(8999)+1000;
		// Same layout as getPhotoName, with an .avi extension.
		return data.substring(0,4)+"_"+data.substring(4, 6)+"_"+data.substring(6,8)+data.substring(8)+"_"+String.valueOf(d)+".avi";
	}
	
	
	public static void setValueToPrefrence(Context context,String key,String data){
		SharedPreferences  sp = context.getSharedPreferences("ipc", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, data);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}
	public static String getValueFromPrefrence(Context context ,String key){
		SharedPreferences sp = context.getSharedPreferences("ipc", Context.MODE_PRIVATE);
		// A missing key comes back as an empty string, not null.
		return sp.getString(key, "");
	}
	

	
	public static void chooseLanguage(Context baseContext,Context context){
		// The preference is read through context, while resources are updated through baseContext.
		String currlan=Utils.getValueFromPrefrence(context, "currLan");
		// An unset preference selects Chinese. Any value other than empty or "0" selects English.
		if("".equals(currlan) || "0".equals(currlan)){
			// Also changes the JVM default locale, which later locale-based formatting such as
			// getCurrentTime picks up.
			Locale.setDefault(Locale.CHINESE);
            Configuration config = baseContext.getResources().getConfiguration();
            config.locale = Locale.CHINESE;
            baseContext.getResources().updateConfiguration(config, baseContext.getResources().getDisplayMetrics());
		}else{
			Locale.setDefault(Locale.ENGLISH);
            Configuration config = baseContext.getResources().getConfiguration();
            config.locale = Locale.ENGLISH;
            baseContext.getResources().updateConfiguration(config, baseContext.getResources().getDisplayMetrics());
		}
	}
	
	public static void shootSound(Context context)
	{
		 AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		 
		 // Plays only when the notification stream volume is above zero, so a silenced device
		 // makes no click.
		 if (volume != 0)
		 {
			 MediaPlayer shootMP = null;					
			 if (shootMP == null){
				 shootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			 }
				
			  // MediaPlayer.create returns null when the file cannot be opened or prepared. The
			  // player is released once the click has played.
			  if (shootMP != null) {
				  shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					  @Override
					  public void onCompletion(MediaPlayer mp) {
						  mp.release();
					  }
				  });
				  shootMP.start();    
			  }
		 }
	}
		
	
public static Bitmap getLoacalBitmap(String url) { 
    Bitmap bitmap = null;
     // try-with-resources closes the stream whether or not decoding succeeds. decodeStream itself
     // returns null for data it cannot decode, so callers get null both on that and on an
     // IOException.
     try (FileInputStream fis = new FileInputStream(url)) {
          bitmap = BitmapFactory.decodeStream(fis);
      } catch (IOException e) { 
           e.printStackTrace();
           bitmap = null;
       } 
     return bitmap;
 }      

@SuppressLint("NewApi")
public static void MessageNotify(Context context,  String devId, String text){
	
	notifyId ++;
	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	Intent intent = new Intent(context, TempActivity.class);
	// Tapping a notification launches TempActivity, and auto-cancel removes the notification after
	// the tap.
	PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
	// 创建通知
	Notification n = new Notification.Builder(context)  
	        .setContentTitle("TT Cam消息")  
	        .setContentText("设备:"+devId+","+text)  
	        .setSmallIcon(R.drawable.icon)  
	        .setContentIntent(pi)  
	        .setAutoCancel(true)  
	        .setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE)  
	        .build();  
	nm.notify(notifyId, n);
}

	/** * 判断程序是否在前台运行 *  * @param context * @return */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context   .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  .getRunningAppProcesses();      
		// getRunningAppProcesses can return null, which counts as not in the foreground.
		if (appProcesses == null)  return false;    
		// Only the process named exactly after the package counts, and only when its importance is
		// IMPORTANCE_FOREGROUND.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)  {          
			// The name of the process that this object is associated   
			if (appProcess.processName.equals(packageName)   	&& appProcess.importance   ==   ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{           
				return true;         
			}   }   
		return false; 
		}
	
	 /**
	  * Splits seconds into minutes and seconds, each padded to two digits: 125 gives "02:05".
	  * Minutes are not carried into hours, so 3700 gives "61:40".
	  */
	 public static String formatTimes(int second) {
		  int min = second / 60;
		  int sec = second % 60;
		  return (((min > 9) ? (min + "") : ("0" + min))
		    + ":" + ((sec > 9) ? (sec + "") : ("0" + sec)));
		 }

}
