/*
 * Finds each run of ASCII digits, with an optional dot and more digits, and records each match's
 * text, start and length in the order found.
 */
package org.lorvorio.srms.cheminventory.utils.word.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorvorio.srms.cheminventory.utils.word.IResultExtract;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

/**
 * 数字（整数、小数），按在句中的顺序
 */
public class DigitalExtract implements IResultExtract {

    /**
     * In "pH 7.5, 12." the matches are "7.5" at 3 with length 3 and "12" at 8 with length 2; a
     * trailing dot or a minus sign is never part of a match.
     */
    private static final Pattern NUMBER = Pattern.compile("[0-9]+(\\.[0-9]+)?");

    @Override
    public Result extract(String words) {
        Result result = new Result(ResultType.DIGITAL);
        // Mutable: AnalysisExtract removes the words through the list's iterator.
        List<Result.Word> wds = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(words);
        while (matcher.find()) {
            wds.add(new Result.Word(matcher.group(), matcher.start(), matcher.end() - matcher.start()));
        }
        result.setWords(wds);
        return result;
    }
}
