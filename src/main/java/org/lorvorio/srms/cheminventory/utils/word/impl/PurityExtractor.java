/*
 * Recognizes a reagent purity grade given as a Chinese name, its pinyin initials or an English
 * code, and reports it under a display label such as 分析纯AR. The text is first searched as written.
 * Only when that yields nothing is it converted to pinyin initials and searched again, so other
 * characters sharing the initials of 分析纯 can still hit "fxc".
 */
package org.lorvorio.srms.cheminventory.utils.word.impl;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.utils.word.IResultExtract;
import org.lorvorio.srms.cheminventory.utils.word.MM;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

public class PurityExtractor implements IResultExtract{
    private static final String[] DIC = {"分析纯", "fxc", "AR", "化学纯", "hxc", "CP", "优级纯", "yjc", "GR", "光谱级", "gpj", "SP", "实验试剂", "sysj", "LR", "色谱级", "spj", "基准级", "jzj", "PT", "高聚","gj", "指示剂", "zsj", "ID", "环保级" ,"hbj","工艺超纯","gycc","其它"};

    /**
     * Maps each spelling of a grade to its display label; spellings without an entry, such as 色谱级
     * or 其它, are shown as matched.
     */
    private Map<String,String> showMap = new HashMap<>();

    public PurityExtractor(){
        showMap.put("分析纯", "分析纯AR");
        showMap.put("fxc", "分析纯AR");
        showMap.put("AR", "分析纯AR");
        showMap.put("优级纯", "优级纯GR");
        showMap.put("yjc", "优级纯GR");
        showMap.put("GR", "优级纯GR");
        showMap.put("化学纯", "化学纯CP");
        showMap.put("hxc", "化学纯CP");
        showMap.put("CP", "化学纯CP");
        showMap.put("光谱级", "光谱级SP");
        showMap.put("gpj", "光谱级SP");
        showMap.put("SP", "光谱级SP");
        showMap.put("实验试剂", "实验试剂LR");
        showMap.put("sysj", "实验试剂LR");
        showMap.put("LR", "实验试剂LR");
        // Pinyin initials show the same label as their Chinese name, e.g. "jzj" and "基准级" both
        // show "基准级PT".
        showMap.put("spj", "色谱级");
        showMap.put("jzj", "基准级PT");
        showMap.put("基准级", "基准级PT");
        showMap.put("PT", "基准级PT");
        showMap.put("gj", "高聚");
        showMap.put("指示剂", "指示剂ID");
        showMap.put("zsj", "指示剂ID");
        showMap.put("ID", "指示剂ID");
        showMap.put("hbj","环保级");
        showMap.put("gycc","工艺超纯");
    }

    @Override
    public Result extract(String words) {
        Result result = new Result(ResultType.PURITY);
        List<Result.Word> rds = attempt(words);
        if (rds == null || rds.isEmpty()){
            //直接查找未找到时 转成拼音首字母再查找一次
            try {
                // Positions found in this second attempt index the pinyin-initials string, not the
                // original text. A PinyinException leaves the first, null or empty, outcome in
                // place.
                rds = attempt(PinyinHelper.getShortPinyin(words));
            } catch (PinyinException e) {
                e.printStackTrace();
            }
        }
        result.setWords(rds);
        return result;
    }

    public List<Result.Word> attempt(String words){
        List<Result.Word> wds = null;
        List<String> rds = new MM(DIC, 4).matcher(words);
        if (rds != null && !rds.isEmpty()) {
            wds = new ArrayList<Result.Word>(rds.size());
            // off starts at -1 so the first search begins at 0, and each later search begins one
            // past the previous hit, so a repeated grade gets its next occurrence.
            int off = -1;
            for (String s : rds) {
                off = words.indexOf(s,off+1);
                String sn = showMap.get(s);
                sn = sn == null?s:sn;
                // The word carries the display label but the length of the matched text; for
                // example, "fxc" found at 5 gives ("分析纯AR", 5, 3).
                wds.add(new Result.Word(sn,off,s.length()));
            }
        }
        return wds;
    }
}
