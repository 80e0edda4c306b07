/*
 * Post-processes extractor results by pairing numbers with the unit words that follow them.
 * process appends new REMAIN and QUANTITY results to the shared list. It moves each DIGITAL word
 * into one of them when a unit word starts right where the number ends, and afterwards empties any
 * unit result left without a number.
 */
package org.lorvorio.srms.cheminventory.utils.word;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 对抽取的结果进行分析以及优化处理
 */
public class AnalysisExtract {
    private List<Result> results;
    private Map<ResultType, Result> resultMap;

    public AnalysisExtract(List<Result> results) {
        this.results = results;

        if (results != null) {
            // Keyed by type; if two results share a type, the later one wins.
            resultMap = new HashMap<>(results.size());
            for (Result result : results) {
                resultMap.put(result.getType(), result);
            }
        }
    }

    /**
     * 处理流程
     * 1.剩余量单位的index上有数字，此数字为剩余量
     * 2.规格单位的index上有数字，此数字为物品的数量
     */
    public List<Result> process() {
        Result remain = new Result(ResultType.REMAIN);
        Result quantity = new Result(ResultType.QUANTITY);

        // Appended after the existing results, so the loop below reaches them only after every
        // DIGITAL result has been handled. The list passed in must be non-null and must allow
        // adds.
        results.add(remain);
        results.add(quantity);

        Result remainUnit = resultMap.get(ResultType.REMAIN_UNIT);
        Result quantityUnit = resultMap.get(ResultType.QUANTITY_UNIT);

        for (Result item : results) {
            if (item.getType() == ResultType.DIGITAL) {
                if (CollectionUtils.isEmpty(item.getWords())) {
                    continue;
                }
                Iterator<Result.Word> wordIterator = item.getWords().iterator();
                while (wordIterator.hasNext()) {
                    Result.Word word = wordIterator.next();
                    boolean isRemove = false;

                    if (remainUnit != null && CollectionUtils.isNotEmpty(remainUnit.getWords())) {
                        for (Result.Word r : remainUnit.getWords()) {
                            // Adjacency means the unit starts at the number's end: a number at
                            // index 3 with length 3 pairs with a unit at index 6. A later match
                            // replaces the earlier one.
                            if (r.getIndex() == (word.getIndex() + word.getLen())) {
                                remain.setWords(Collections.singletonList(word));
                                wordIterator.remove();
                                isRemove = true;
                                break;
                            }
                        }
                    }

                    if (isRemove) {
                        continue;
                    }

                    if (quantityUnit != null && CollectionUtils.isNotEmpty(quantityUnit.getWords())) {
                        for (Result.Word r : quantityUnit.getWords()) {
                            if (r.getIndex() == (word.getIndex() + word.getLen())) {
                                quantity.setWords(Collections.singletonList(word));
                            }
                        }
                    }

                    // Every DIGITAL word is removed, whether or not it was paired.
                    wordIterator.remove();
                }

            } else if (item.getType() == ResultType.QUANTITY) {
                if (CollectionUtils.isEmpty(item.getWords())) {
                    // A quantity unit with no adjacent number is cleared so it is not reported on
                    // its own.
                    if (quantityUnit != null) {
                        quantityUnit.setWords(Collections.<Result.Word>emptyList());
                    }
                }

            } else if (item.getType() == ResultType.REMAIN) {
                if (CollectionUtils.isEmpty(item.getWords())) {
                    if (remainUnit != null) {
                        remainUnit.setWords(Collections.<Result.Word>emptyList());
                    }
                }
            }
        }

        return results;
    }
}
