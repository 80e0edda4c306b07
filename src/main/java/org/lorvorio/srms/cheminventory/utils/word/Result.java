/*
 * Pairs a ResultType with the words an extractor found; words stays null until setWords is called,
 * so readers must handle null as well as an empty list.
 */
package org.lorvorio.srms.cheminventory.utils.word;

import java.util.List;

/**
 * 抽取结果：一种类型及其找到的词（未设置时为 null）
 */
public class Result {
    private ResultType type;
    private List<Word> words;

    public Result(ResultType type) {
        this.type = type;
    }

    public ResultType getType() {
        return type;
    }

    public List<Word> getWords() {
        return words;
    }

    /**
     * Keeps the list as given (no copy): AnalysisExtract removes items through it.
     */
    public void setWords(List<Word> words) {
        this.words = words;
    }

    /**
     * 一个词：显示文字，以及它在原句中的位置和长度
     */
    public static class Word {
        private String text;
        private int index;
        private int len;

        /**
         * index is the start offset in the analysed text and len the length, so index + len is the
         * exclusive end; "7.5" at offset 3 ends at 6.
         */
        public Word(String text, int index, int len) {
            this.text = text;
            this.index = index;
            this.len = len;
        }

        public String getText() {
            return text;
        }

        public int getIndex() {
            return index;
        }

        public int getLen() {
            return len;
        }
    }
}
