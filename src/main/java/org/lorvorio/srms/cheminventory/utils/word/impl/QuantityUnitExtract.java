/*
 * Finds the quantity unit 张 or 瓶 in text. A direct attempt against the two characters runs first.
 * If it finds nothing, each character's first toneless pinyin reading is compared with the unit
 * readings, so homophones are accepted too.
 */
package org.lorvorio.srms.cheminventory.utils.word.impl;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lorvorio.srms.cheminventory.utils.word.CollectionUtils;
import org.lorvorio.srms.cheminventory.utils.word.IResultExtract;
import org.lorvorio.srms.cheminventory.utils.word.MM;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

public class QuantityUnitExtract implements IResultExtract {

    private final String[] DIC = {"张","瓶"};

    /**
     * These are the readings accepted in the fallback; the shortened forms "pin" and "zhan" also
     * let characters such as 品 or 站 count.
     */
    private Set<String> pyDic;

    public QuantityUnitExtract(){
        pyDic = new HashSet<>(4);
        pyDic.add("ping");
        pyDic.add("pin");
        pyDic.add("zhang");
        pyDic.add("zhan");
    }

    private static final int MAX_LEN = 1;

    @Override
    public Result extract(String words) {
        Result result = new Result(ResultType.QUANTITY_UNIT);

        List<Result.Word> rds = attempt(words);
        if (CollectionUtils.isEmpty(rds)){
            int len = words.length();
            for (int i=0;i<len;i++){
                char c = words.charAt(i);
                String[] pys = PinyinHelper.convertToPinyinArray(c,PinyinFormat.WITHOUT_TONE);
                if (pys != null && pys.length>0){
                    // For a character with several readings, only the first is compared. The word
                    // keeps the character as written, with its index and length 1; for example, 平
                    // at 2 gives ("平", 2, 1).
                    String py = pys[0];
                    if (pyDic.contains(py)){
                        if (rds == null){
                            rds = new ArrayList<>(1);
                        }
                        rds.add(new Result.Word(String.valueOf(c),i,1));
                    }
                }
            }
        }
        // When neither pass matches, words is set to null, because attempt returns null on no
        // match and the fallback creates its list only on a hit.
        result.setWords(rds);

        return result;
    }

    public List<Result.Word> attempt(String words) {
        List<Result.Word> wds = null;
        List<String> rds = new MM(DIC,MAX_LEN).matcher(words);

        if (rds != null && !rds.isEmpty()){
            wds = new ArrayList<Result.Word>(rds.size());
            int off = -1;
            for (String s: rds){
                off = words.indexOf(s,off+1);
                wds.add(new Result.Word(s,off,s.length()));
            }
        }
        return wds;
    }
}
