/*
 * Reads the current year, month and day from a fresh default Calendar instance on every call, and
 * gives month and day as two-digit zero-padded strings.
 */
package com.dorbeza.srmApp.utility;

import java.util.Calendar;

/**
 * 日期時間工具
 * 專門用來處理日期時間
 */
public class DateTimeTools {
    /**
     * 回傳"今年"
     */
    public static int getTodayYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }
    /**
     * 回傳"今月"
     * @return 數字
     */
    public static int getTodayMonth(){
        // Calendar.MONTH counts from 0, so adding 1 turns January into 1 and December into 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
    /**
     * 回傳"今日期"
     * @return 數字
     */
    public static int getTodayDate(){
        return Calendar.getInstance().get(Calendar.DATE);
    }
    /**
     * 回傳字串---小於10就補零
     * @return 字串
     */
    public static String getTodayMonthWith0(){
        // Pads single digits only, e.g. month 3 gives "03" while 11 stays "11".
        if(getTodayMonth()<10) {
            return "0" + getTodayMonth();
        }else{
            return getTodayMonth() + "";
        }
    }
    /**
     * 回傳字串---小於10就補零
     * @return 字串
     */
    public static String getTodayDateWith0(){
        if(getTodayDate()<10) {
            return "0" + getTodayDate();
        }else{
            return getTodayDate() + "";
        }
    }

}
