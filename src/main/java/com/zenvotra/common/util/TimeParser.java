/*
 * Formats the current time or a millisecond timestamp as text with SimpleDateFormat patterns,
 * parses text back to epoch milliseconds, and chains the two to move a date from one pattern to
 * another. parse and parseDateOnly first call convertDate(String, String) and then
 * convertDate(long, String). getTimeStep and isCorrectTime read both arguments with "yyyy-MM-dd
 * HH:mm" and work on the difference. Each call builds its own formatter, so calls share no state.
 */
package com.zenvotra.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeParser {
	
	/**
	 * 24*3600*1000 is 86,400,000, which fits in an int. The hour and minute constants below are
	 * smaller still.
	 */
	private static final int ONE_DAY = 24*3600*1000;
	private static final int ONE_HOUR = 3600*1000;
	private static final int ONE_MINUTE = 60*1000;
	private static final int ONE_SECOND = 1000;
    /**
     * "yyyy-MM-dd HH:mm"
     * "yyyy-MM-dd"
     * "yyyy-MM-dd-HH:mm:ss"
     *"yyyy年MM月dd日 HH时mm分ss秒"
     * @param format
     * @return
     */
	public static String getDate(String format) {
        SimpleDateFormat formatBuilder = new SimpleDateFormat(format);
        return formatBuilder.format(new Date());
    }
	
	public static String getDateOnly(){
		return getDate("yyyy-MM-dd");
	}
	
	public static String getDate() {
		return getDate("yyyy-MM-dd HH:mm:ss");
	}
	
	public static String getSignDate() {
		return getDate("yyyy-MM-dd-HH:mm:ss");
	}
	
	public static String convertDate(long time, String parten){
		SimpleDateFormat sfd = new SimpleDateFormat(parten,Locale.getDefault());
		Date date = new Date(time);
		return sfd.format(date);
	}
	
	public static long convertDate(String date){
		return convertDate(date,"yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 
	 * @param date
	 * @param currParten "yyyy-MM-dd HH:mm"  "yyyy-MM-dd"
	 * @return
	 */
	public static long convertDate(String date, String currParten){
		// If the text does not match the pattern, the ParseException is only printed and 0 is
		// returned. Callers that format the result then get the epoch instant in the default time
		// zone.
		long time = 0 ;
		try {
			SimpleDateFormat format = new SimpleDateFormat(currParten,Locale.getDefault());
			Date d = format.parse(date);
			time = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * "yyyy-MM-dd HH:mm"
	 * @param date
	 * @return
	 */
	public static String parse(String date){
		return parse(date,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 2047-03-05 00:00:00 ==> 2047-03-05
	 * @param date
	 * @return
	 */
	public static String parseDateOnly(String date){
		// DateFormat.parse(String) reads from the start of the text and does not need to use all
		// of it. Parsing with "yyyy-MM-dd" therefore ignores any time part that follows.
		return convertDate(convertDate(date,"yyyy-MM-dd"), "yyyy-MM-dd");
	}
	
	/**
	 * 
	 * @param date
	 * @param currParten "yyyy-MM-dd HH:mm"  "yyyy-MM-dd"
	 * @param toParten "yyyy年MM月dd日 HH时mm分ss秒"
	 * @return
	 */
	public static String parse(String date, String currParten,String toParten){
		return convertDate(convertDate(date, currParten), toParten);
	}
	
	public static String getTimeStep(String startDate, String endDate){
		long startTime = convertDate(startDate, "yyyy-MM-dd HH:mm");
		long endTime = convertDate(endDate,"yyyy-MM-dd HH:mm");
		long step = endTime - startTime ;
		// Each unit uses the remainder left by the larger one. For example, a step of 90,060,000
		// ms gives 1 day, then 3,660,000 ms gives 1 hour, then 60,000 ms gives 1 minute, so the
		// result is "1天1小时1分钟". Seconds are dropped.
		long day = step / ONE_DAY;
		long hour = (step - day*ONE_DAY) / ONE_HOUR;
		long minute = (step - day*ONE_DAY - hour*ONE_HOUR ) / ONE_MINUTE;
		StringBuilder sb = new StringBuilder();
		// Zero parts are left out, so a step under one minute yields an empty string.
		sb.append(0 == day ? "" : String.format("%d天", day))
		.append(0 == hour ? "" : String.format("%d小时", hour))
		.append(0 == minute ? "" :String.format("%d分钟", minute));
		return sb.toString();
	}
	/**
	 * 判断结束时间是否大于开始时间，是返回true 否则false
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static boolean isCorrectTime(String startDate, String endDate){
		long startTime = convertDate(startDate, "yyyy-MM-dd HH:mm");
		long endTime = convertDate(endDate,"yyyy-MM-dd HH:mm");
		long step = endTime - startTime ;
		// Equal times give a step of 0 and return false.
		if(step > 0){
			return true;
		}else{
			return false;
		}
	}

}
