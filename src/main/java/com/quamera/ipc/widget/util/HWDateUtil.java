/*
 * Date and time helpers built on Calendar, SimpleDateFormat and the default time zone. Several
 * formatters pass through getUtcTimeInMillis. It moves an instant back by the zone and DST offset,
 * so formatting it in the local zone prints UTC wall-clock time. String parsing goes through
 * getTimeMillis, which returns 0 for unparsable text, and its callers pass that 0 on.
 */
package com.quamera.ipc.widget.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HWDateUtil {
	public static final String FORMATER_HH_MM_SS = "HH:mm:ss";
	private static final String FORMATER_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMATER_YYYY_MM_DD_HH_MM_SS_UNDERSCORED = "yyyy_MM_dd_HH_mm_ss";
	private static final String FORMATER_YYYYMMDD = "yyyyMMdd";
	private static final String FORMATER_YYYY_MM_DD = "yyyy-MM-dd";

	public static int geIntTime() {
		try {
			// -1 selects the current time; any exception yields 0. Seconds, as milliseconds
			// overflow an int.
			long lt = getUtcTimeInMillis(-1).getTime() ;
			// The Date was shifted by the zone offset, so this is not the epoch second of now: at
			// UTC+8 it is 28,800 less.
			return (int)(lt / 1000);
		} catch (Exception e) {

		}
		return 0;
	}
	
	public static String getStandardFormatTime(long time) {
        // Takes seconds, not milliseconds, and prints local time.
        Date date = new Date(time * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
		return sdf.format(date);
	}

	public static String getCurrentTimeZone() {   
		TimeZone tz = TimeZone.getDefault();   
		// The raw offset leaves out daylight saving. Minutes are made positive with the sign kept
		// apart, then truncated to whole hours: +5:30 gives 330 minutes and "+5", -3:30 gives
		// "-3", UTC gives "+0".
		int minute =  tz.getRawOffset()/(60*1000);
		char sign = '+';
		if(minute<0)
		{    
			minute = 0 - minute;
			sign = '-';
		}
		return sign+Integer.toString(minute/60);
	}

	public static int getCurrentTimeZoneInt()
	{
		// getOffset includes any daylight saving in effect now. Integer division truncates toward
		// zero, so +5:30 gives 5, while the float version gives 5.5.
		return TimeZone.getDefault().getOffset(new Date().getTime())/(60*1000)/60;
	}

	public static float getCurrentTimeZoneFloat()
	{
		return TimeZone.getDefault().getOffset(new Date().getTime())/(60*1000.0f)/60.0f;
	}
	public static String getCurrentTimeZone2() {   
		TimeZone tz = TimeZone.getDefault();   
		return "TimeZone   "+tz.getDisplayName(false, TimeZone.SHORT)+" Timezon id :: "+tz.getID();
	}

	public static Date getUtcTimeInMillis(long milliseconds) {

		Calendar cal = Calendar.getInstance();
		// A negative argument keeps the Calendar at the current time. Zero and above are read as
		// epoch milliseconds.
		if (milliseconds >= 0)
		{
			cal.setTimeInMillis(milliseconds);
		}
		// At UTC+8 with no DST, the offsets sum to 28,800,000 ms and the instant moves back eight
		// hours. The returned Date is then a different moment, one that formats as UTC in the
		// default zone.
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));

		return new Date(cal.getTimeInMillis());

	}

	public static String getUtcTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
		return sdf.format(getUtcTimeInMillis(-1));
	}

	public static String getMessageStringDate(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(getUtcTimeInMillis(timeMillis));
	}

	public static String getStringDate(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		// Formats the raw value in the default zone with no UTC shift.
		return sdf.format(timeMillis);
	}
	/**
	 * 获得系统当前时间
	 * @return 当前时间
	 */
	public static String getCurrentDate(){
		long nowDate = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(nowDate));
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(c.getTime());
	}

	public static String getStandardDate(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(timeMillis);
	}

	/**
	 * 获得几天前的时间
	 */
	public static String beforNumDay(Date date, int num){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// num is added, so a negative value moves back that many days and a positive one moves
		// forward. Calendar carries over month and year ends.
		c.add(Calendar.DAY_OF_YEAR, num);
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(c.getTime()); 
	}

	/**
	 * 获得几天前的时间
	 */
	public static String beforNumberDay(Date date, int num){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, num);
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYYMMDD);
		return sdf.format(c.getTime()); 
	}

	public static String getFormatStringDateFromPath(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS_UNDERSCORED);
		return sdf.format(getUtcTimeInMillis(timeMillis));
	}

	public static String getFormatStringUTCDate(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
		return sdf.format(getUtcTimeInMillis(timeMillis));
	}

	public static long getUTCTimeMillis(String formatDateStr) {
		// Adds the zone's offset at that date, with DST only where it is in effect then. A parse
		// failure stays 0.
		return (getTimeMillis(formatDateStr) == 0) ? 0 : getTimeMillis(formatDateStr) + TimeZone.getDefault().getOffset(getTimeMillis(formatDateStr));
	}

	public static long getStandardTimeMillis(String formatDateStr) {
		return (getTimeMillis(formatDateStr) == 0) ? 0 : getTimeMillis(formatDateStr);
	}

	public static long getTimeMillis(String formatDateStr) {
		SimpleDateFormat format = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
		long l = 0;
		try {
			// Reads the text as local time in the default zone. parse starts at the beginning of
			// the text and may leave trailing text unread.
			l = format.parse(formatDateStr).getTime();
		} catch (ParseException e) {
			// unparsable input yields 0
		}
		return l;
	}

	/**
	 * 根据日期得到全年天数
	 * @param timeMillis
	 * @return 返回全年第几天
	 */
	public static int getDayFoYear(long timeMillis){
		Calendar ca = Calendar.getInstance(); 
		ca.setTime(new Date(timeMillis));
		// Counts from 1 in the default zone, so the first day of the second month gives 32.
		return ca.get(Calendar.DAY_OF_YEAR);
	}

	public static int getMinutesByStamp(long timeStamp) {
		Calendar cal = Calendar.getInstance();
		if (timeStamp >= 0)
		{
			cal.setTimeInMillis(timeStamp);
		}
		// Same shift as getUtcTimeInMillis, so the result counts minutes since UTC midnight: 14:30
		// UTC gives 870.
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}
    
    public static String getHourStringDate(long timestamp){
		// Uses plain arithmetic on the epoch value, so the result is the UTC time of day whatever
		// the zone: 3,723,000 ms gives "01:02:03".
		long l = timestamp / 1000;
		int h = (int) (((l / 60) / 60) % 24);
		int m = (int) ((l / 60) % 60);
		int s = (int) (l % 60);
		return (h < 10 ? "0" + h : h) + ":" + (m < 10 ? ("0" + m) : m) + ":" + (s < 10 ? ("0" + s) : s);
    }
    
	/**
	 * @param pattern 时间格式
	 * @return 返回格式正确的 时间字符串
	 */
	public static String getCurrentTime(String pattern){
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = new Date(time);
		return format.format(date);
	}
}
