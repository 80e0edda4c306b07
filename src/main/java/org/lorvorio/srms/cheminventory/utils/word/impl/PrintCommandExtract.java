/*
 * Locates in the input each string that MM's matcher returns for the two print-command phrases. It
 * returns them as positioned words in a CHEM_NAME result.
 */
package org.lorvorio.srms.cheminventory.utils.word.impl;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.utils.word.CollectionUtils;
import org.lorvorio.srms.cheminventory.utils.word.IResultExtract;
import org.lorvorio.srms.cheminventory.utils.word.MM;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

public class PrintCommandExtract implements IResultExtract {

    private final String[] DIC = {"打印", "开始打印"};

    @Override
    public Result extract(String words) {
        Result result = new Result(ResultType.CHEM_NAME);
        List<String> rds = new MM(DIC, 4).matcher(words);
        // When nothing is returned, no words are set on the result.
        if (CollectionUtils.isNotEmpty(rds)) {
            List<Result.Word> wds = new ArrayList<>(rds.size());
            int end = 0;
            for (String s : rds) {
                // Each search starts at the end of the previous hit, so a repeated command gets its
                // own index.
                int idx = words.indexOf(s, end);
                end = idx + s.length();
                // The word keeps the matched text and its length; for example, 开始打印 at the start
                // gives index 0 and length 4.
                wds.add(new Result.Word(s, idx, s.length()));
            }
            result.setWords(wds);
        }
        return result;
    }
}
