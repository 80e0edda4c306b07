/*
 * generateShortUuid draws codes from shortUuid and keeps only distinct ones until it has n, so a
 * zero or negative n returns an empty array. Codes are distinct only within one call.
 */
package org.lorvorio.srms.cheminventory.extapi.utils;

import com.alibaba.fastjson.JSONArray;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 短编码：由随机UUID压缩成8位字母数字（不含逗号），一批内互不相同
 */
public class RCTUUIDService {
    private static final char[] CHARS = ("abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

    /**
     * 生成n个短编码
     */
    public static JSONArray generateShortUuid(int n) {
        JSONArray codes = new JSONArray();
        Set<String> used = new HashSet<>();
        while (codes.size() < n) {
            String code = shortUuid();
            // Set.add returns false for a repeat, so that code is dropped and another is drawn.
            if (used.add(code)) {
                codes.add(code);
            }
        }
        return codes;
    }

    private static String shortUuid() {
        // 32位十六进制分8组，每组4位取模62
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int value = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            // Each 4-digit group is 0 to 65535; "ffff" gives 65535 % 62 = 1, the character 'b'.
            builder.append(CHARS[value % CHARS.length]);
        }
        return builder.toString();
    }
}
