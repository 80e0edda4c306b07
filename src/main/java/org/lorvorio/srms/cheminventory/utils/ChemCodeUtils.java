/*
 * Extracts a scanned code as the last segment of a URL's path, returning an empty string for null,
 * blank or malformed input.
 */
package org.lorvorio.srms.cheminventory.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class ChemCodeUtils {
    private static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String codeFromUrl(String url) {
        if (url == null || isEmpty(url.trim())) {
            return "";
        }

        // 扫描二维码作为编号使用(扫描code由最后一个/分割，取最后一个字符串做code)
        try {
            URL scanUrl = new URL(url);

            String[] splits = scanUrl.getPath().split("/");
            // Java's split drops trailing empty strings, so a path of /a/b/XYZ gives XYZ, /a/b/
            // gives b, and / gives an empty array.
            if (splits.length == 0) {
                return "";
            }
            return splits[splits.length - 1];
        } catch (MalformedURLException ignored) {
        }

        return "";
    }
}
