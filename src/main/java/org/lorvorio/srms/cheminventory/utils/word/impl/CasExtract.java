/*
 * Converts spoken or typed text of a CAS number into digits and hyphens and returns it as the
 * single word of a CAS result. Each character maps to a digit directly or by the sound of its
 * toneless pinyin. Anything else becomes '-', after which runs of hyphens collapse and a trailing
 * hyphen is dropped. For example, 七七三二点一八杠五 becomes 7732-18-5.
 */
package org.lorvorio.srms.cheminventory.utils.word.impl;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.lorvorio.srms.cheminventory.utils.word.IResultExtract;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

public class CasExtract implements IResultExtract {

    //中文小写、大写数字
    private final String CN_NUMERIC[] = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖", "零"};

    private Map<String, Integer> cnNumeric;

    public CasExtract() {
        cnNumeric = new HashMap<>(40,0.85F);
        for (int i=0;i<10;i++){
            cnNumeric.put(i+"",i);
        }
        for (int i=0;i<9;i++){
            cnNumeric.put(CN_NUMERIC[i],i+1);
        }
        // Formal numerals sit at indexes 9 to 17, so i-8 gives 1 to 9; 零 is not put here and
        // reaches 0 through the pinyin prefix "lin" instead.
        for (int i=9;i<18;i++){
            cnNumeric.put(CN_NUMERIC[i],i-8);
        }
        // Pinyin keys are matched as prefixes of at most three letters, so "san" hits "sa" and
        // "shi" hits "sh", both giving 3.
        cnNumeric.put("yi",1);
        cnNumeric.put("er",2);
        cnNumeric.put("sa",3);
        cnNumeric.put("sh",3);
        cnNumeric.put("si",4);
        cnNumeric.put("wu",5);
        cnNumeric.put("liu",6);
        cnNumeric.put("lin",0);
        cnNumeric.put("qi",7);
        cnNumeric.put("ba",8);
        cnNumeric.put("jiu",9);
    }

    /**
     * 获取字符对应的数字
     *
     * @param c 字符
     * @return 对应的数字，不是数字字符时返回-1
     */
    public int getCNNumeric(char c) {
        Integer r = cnNumeric.get(String.valueOf(c));
        return r == null?-1:r;
    }

    @Override
    public Result extract(String content) {
        System.out.println(content);
        Result result = new Result(ResultType.CAS);
        StringBuilder rm = new StringBuilder();
        //1.替换掉符号
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            Integer digit = getCNNumeric(c);
            if (digit != -1) {
                rm.append(digit);
            } else if (c == '-' || c=='.') {
                rm.append('-');
            } else {
                try {
                    // Prefixes are tried shortest first and the first key found wins. If none
                    // matches or a PinyinException occurs, digit stays -1 and the character
                    // becomes '-'.
                    String pyStr = PinyinHelper.convertToPinyinString(String.valueOf(c), "", PinyinFormat.WITHOUT_TONE);
                    StringBuilder word = new StringBuilder();
                    for (int j=0,len=Math.min(pyStr.length(),3);j<len;j++){
                        Integer v = null;
                        word.append(pyStr.charAt(j));
                        String pyWord = word.toString();
                        //以g开头的拼音不当作数字
                        if ("g".equals(pyWord)){
                            break;
                        }
                        v = cnNumeric.get(pyWord);
                        if (v != null){
                            digit = v;
                            break;
                        }
                    }
                } catch (PinyinException e) {
                    e.printStackTrace();
                }
                if (digit == null || digit < 0)
                    rm.append('-');
                else
                    rm.append(digit);
            }
        }
        System.out.println(content);
        //2.去重
        char lc = '-';
        // lc starts as '-', so a leading hyphen is marked too, and every later hyphen in a run is
        // marked. rm holds only digits and '-', so '?' cannot clash with real text. For example,
        // -7732--18-5- becomes 7732-18-5-.
        for (int i = 0; i < rm.length(); i++) {
            char c = rm.charAt(i);
            if (lc == '-' && c=='-'){
                rm.replace(i,i+1,"?");
            }
            lc = c;
        }
        String rmQ = rm.toString();
        rm.setLength(0);
        rm.append(rmQ.replace("?",""));
        //3.去头去尾
        if (rm.length() > 0) {
            // Step 2 leaves at most one trailing '-', and it is removed here when the last hyphen
            // is the final character.
            int idx = rm.lastIndexOf("-");
            if (idx == 0) {
                rm.deleteCharAt(idx);
            } else if (idx > 0) {
                int lastIdx = idx + 1;
                if (lastIdx >= rm.length()) {
                    rm.deleteCharAt(idx);
                }
            }
        }

        // The index and length refer to the cleaned string, not to content.
        result.setWords(Collections.singletonList(new Result.Word(rm.toString(), 0, rm.length())));
        return result;
    }
}
