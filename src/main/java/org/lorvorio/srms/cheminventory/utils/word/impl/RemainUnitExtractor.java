package org.lorvorio.srms.cheminventory.utils.word.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.utils.word.IResultExtract;
import org.lorvorio.srms.cheminventory.utils.word.MM;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

public class RemainUnitExtractor implements IResultExtract {

    /**
     * Chinese names and symbols are listed side by side; the match length of 2 is enough for every
     * entry.
     */
    private final String[] DIC = { "毫升", "ml", "升", "L", "微升", "ul", "毫克", "mg", "克", "g", "千克", "kg", "微克", "ug", "吨", "T" };

    private Map<String,String> showMap = new HashMap<>();

    public RemainUnitExtractor(){
        showMap.put("毫升","ml");
        showMap.put("升","L");
        // Micro units are shown with the Greek mu, so "ul" and "微升" both come out as "μl".
        showMap.put("微升","\u03bcl");
        showMap.put("ul","\u03bcl");
        showMap.put("微克","\u03bcg");
        showMap.put("ug","\u03bcg");
        showMap.put("克","g");
        showMap.put("千克","kg");
        showMap.put("毫克","mg");
        showMap.put("吨","T");
    }

    @Override
    public Result extract(String words) {
        Result result = new Result(ResultType.REMAIN_UNIT);

        result.setWords(attempt(words));
        return result;
    }
    
    public List<Result.Word> attempt(String words) {
        List<Result.Word> wds = null;
        List<String> rds = new MM(DIC, 2).matcher(words);
        if (rds != null && !rds.isEmpty()) {
            wds = new ArrayList<Result.Word>(rds.size());
            int off = -1, end = 0;
            for (String s : rds) {
                // Each search starts at the end of the previous hit, so a unit that ends another
                // (升 in 毫升) is not found inside it; the length stored is that of the matched text,
                // not of the shown symbol.
                off = words.indexOf(s,end);
                end = off + s.length();
                String sn = showMap.get(s);
                sn = sn == null? s:sn;
                wds.add(new Result.Word(sn,off,s.length()));
            }
        }
        return wds;
    }
}
