/*
 * Builds a chemical-name result from text that other extractors have already parsed. The spans
 * claimed by their words are blanked out and whatever is left is taken as the formula. When no
 * earlier results are given, the whole text is the formula.
 */
package org.lorvorio.srms.cheminventory.utils.word.impl;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.utils.word.IResultExtract;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

/**
 * 化学物质名称（中文+英文+分子式）
 */
public class ChemExtract implements IResultExtract {

    private List<Result> results;

    public ChemExtract(List<Result> results) {
        this.results = results;
    }

    @Override
    public Result extract(String text) {
        Result result = new Result(ResultType.CHEM_NAME);

        List<Result.Word> wl = new ArrayList<>();
        if (results != null && !results.isEmpty()) {

            for (Result vr : results) {
                List<Result.Word> words = vr.getWords();
                if (words != null && !words.isEmpty()) {
                    int len = words.size();
                    for (int i = 0; i < len; i++) {
                        Result.Word word = words.get(i);
                        // Only a result with two or more words contributes its first word to the
                        // name, yet every word of every result, that first one included, is still
                        // blanked from text.
                        if (i == 0 && len > 1) {
                           wl.add(word);
                        }
                        int cidx = word.getIndex();
                        int clen = word.getLen();
                        // Masking with a one-character '?' keeps the text length unchanged, so
                        // indexes taken from the original text still point to the right characters
                        // on later calls.
                        text = fillChar(text, "?", cidx, clen);
                    }
                }
            }

            /*没法确定是什么公式 直接剩下的当成是公式*/
            text = text.replace("?", "");
            // Searching a string for itself from 0 gives 0, so the leftover word starts at index 0
            // of the stripped text.
            int idx = text.indexOf(text, 0);
            wl.add(new Result.Word(text, idx, text.length()));
        }else{
            //没有词 全部是分子式
            wl.add(new Result.Word(text,text.indexOf(text),text.length()));
        }

        result.setWords(wl);
        return result;
    }

    private static String fillChar(String text, String fill, int idx, int len) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < len; i++) {
            int realIdx = idx + i;
            sb.replace(realIdx, realIdx + 1, fill);
        }
        return sb.toString();
    }
}
