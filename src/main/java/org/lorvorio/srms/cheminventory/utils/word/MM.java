/*
 * Greedy forward longest-match tokenizer that returns the dictionary words it finds in a string,
 * scanning from left to right.
 */
package org.lorvorio.srms.cheminventory.utils.word;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则：最大向前匹配。
 * 算法：对于待分割的字符串，从左向右扫描，每次从字符串中取出前maxlen个字符，将该
 * 部分与词典中的词进行匹配。
 * (1)若词典中有这个词，此部分作为匹配词从字符串中分出，然后再按上述规则对余下
 * 的字符串进行处理；
 * (2)若词典中没有这个词，则从该部分中去掉最后一个字符，剩下的字符串作为一个分
 * 词继续与词典中的词进行匹配；
 * (3)重复(1)和(2)步操作
 */
public class MM {
    private int maxLen;
    private String dict[];
    private int curIndex;

    private int len;

    public MM(String dict[], int maxLen) {
        this.curIndex = 0;
        this.dict = dict;
        this.maxLen = maxLen;
        this.len = maxLen;
    }

    public List<String> matcher(String str) {
        List<String> match = new ArrayList<>();

        // For each start index the window shrinks from maxLen toward one character. A hit jumps
        // past the word, and a miss at every length advances one character. With dict mg and g,
        // maxLen 2 and the string 5mg, it tries 5m and 5, then matches mg at index 1.
        while (this.curIndex < str.length()) {
            String w = null;
            if (this.curIndex + this.len > str.length()) {
                w = str.substring(this.curIndex, str.length());
            } else {
                w = str.substring(this.curIndex, this.curIndex + this.len);
            }
            for (int i = 0; i < this.dict.length; i++) {
                String dw = this.dict[i];
                // 如果相等
                if (dw.equals(w)) {
                    match.add(dw);
                    this.curIndex += this.len;
                    // Set to maxLen + 1 because the decrement below brings it back to maxLen.
                    this.len = this.maxLen + 1;
                }
            }
            this.len--;
            if (this.len == 0) {
                this.curIndex++;
                this.len = this.maxLen;
            }
        }
        return match;
    }
}
