/*
 * Validates phone numbers and numeric strings, formats floats to fixed decimals, and builds random
 * strings from a character pool; the random-letter overloads delegate to the three-argument form,
 * defaulting the pool to LETTER (both cases plus digits).
 */
package com.gardevex.baselibrary.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * description 数学工具类
 */

public class MathUtil {
    /**
     * 数字
     */
    public static final String NUMERIC = "1234567890";
    /**
     * 字母
     */
    public static final String LETTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + NUMERIC;

    /**
     * 是否是正确的手机号格式
     * @param mobiles
     * @return
     */
    public static boolean isPhonetrue(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }else{
            // Eleven digits: a 1, then one of 3,4,5,7,8,9, then nine more; e.g. "13800000000"
            // matches, "12800000000" does not.
            return mobiles.matches("[1][345789]\\d{9}");
        }
    }

    /**
     * 浮点数转为字符串
     * @return
     */
    public static String fromDecima(Float value,int decimaCount){
        if(value == null){
            return "0";
        }
        // A decimal count below one is raised to one, so 0 still yields "#0.0".
        if(decimaCount < 1){
            decimaCount = 1;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("#0.");
        for (int i = 0; i < decimaCount ; i++) {
            builder.append("0");
        }
        // E.g. 3.14159f with 2 decimals uses "#0.00" and gives "3.14"; DecimalFormat rounds
        // half-even and uses the default locale's separator.
        DecimalFormat format = new DecimalFormat(builder.toString());
        return  format.format(value);
    }


    /**
     * 获取自定义长度的字母
     * @return
     */
    public static String getRandLetter(String randString, String fixStr, int len){
        if(fixStr == null){
            fixStr = "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(fixStr);
        for (int i = 0; i < len; i++) {
            // 产生  0 ~ (size-1 )的随机数
            int rand = (int)(Math.random() * randString.length());
            builder.append(randString.substring(rand, rand + 1));
        }
        return builder.toString();
    }

    /**
     * 获取数字组合
     * @param fixStr
     * @param len 长度
     * @return
     */
    public static String getRandNumber(String fixStr, int len ) {
        String data = "";
        for (int i=0; i< len ; i++){
            int d = (int) (Math.random() * 10);//0-9
            data += d;
        }
        // The prefix comes first, e.g. "A" with len 3 can give "A507"; len 0 or less returns just
        // the prefix.
        return (fixStr==null?"":fixStr) + data;
    }

    /**
     * 获取自定义长度的字母
     * @return
     */
    public static String getRandLetter(String fixStr, int len){
        return getRandLetter(LETTER,fixStr,len);
    }

    /**
     * 获取自定义长度的字母
     * @return
     */
    public static String getRandLetter(int len){
        return getRandLetter(LETTER,"",len);
    }

    /**
     * 字符串是否时数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if(TextUtils.isEmpty(str))
            return false;
        // Digits with an optional dot followed by at least one digit, e.g. "12.5" passes while
        // "12.", ".5" and "-3" fail.
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
        return pattern.matcher(str).matches() && !str.trim().equals("");
    }

    /**
     * 所有字符串是否都是数字
     * @param strs
     * @return
     */
    public static boolean isNumerics(String... strs) {
        // An empty argument list returns true; a null or non-numeric element returns false.
        for (int i = 0;i < strs.length;i++){
            if(!isNumeric(strs[i]))
                return false;
        }
        return true;
    }
}
