/*
 * Computes MD5 digests of a string or of a file's contents as lowercase hex, two digits per byte,
 * and returns an empty string on empty input or failure.
 */
package com.gardevex.baselibrary.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述：md5加密的工具类
 */
public class MD5Utils {

    /**
     * md5加密
     * @param psd
     * @return
     */
    public static String md5(String psd) {
        if (TextUtils.isEmpty(psd))
            return "";
        try {
            // 1、指定加密算法类型
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 2、将需要加密的字符串转换为byte数组，并且进行加密
            byte[] bs = digest.digest(psd.getBytes());

            String psdMD5 = "";
            // Each byte is masked with 0xff to get 0–255, e.g. byte -1 becomes 255 and hex "ff".
            for (byte b : bs) {
                // 3、取低八位字节数据
                int temp = b & 0xff;
                String tempStr = Integer.toHexString(temp);
                // Single-digit hex is left-padded, e.g. 10 gives "a" then "0a", so the result is
                // always 32 characters.
                if (tempStr.length() == 1)
                    tempStr = "0" + tempStr;
                psdMD5 += tempStr;
            }
            return psdMD5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * md5加密 文件
     * @param readFile 文件
     * @return
     */
    public static String md5(File readFile) {
        String psdMD5 = "";
        // Null, missing or non-regular paths such as directories return "" without opening
        // anything.
        if (readFile == null || !readFile.isFile() || !readFile.exists()) {
            return psdMD5;
        }
        int len = 0;
        FileInputStream in = null;
        byte[] buffer = new byte[8192];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(readFile);
            // Only the len bytes actually read are fed to the digest, and the file is read in
            // 8192-byte chunks rather than all at once.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[]temps = digest.digest();
            for (byte temp : temps) {
                int tempInt = temp & 0xff;
                String tempStr = Integer.toHexString(tempInt);
                if (tempStr.length() == 1)
                    tempStr = "0" + tempStr;
                psdMD5 += tempStr;
            }
        } catch (Exception e) {
            // Any failure happens before the hex loop, so the result stays "".
            e.printStackTrace();
        }finally{
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return psdMD5;
    }
}
