/*
 * Keeps extractors in the order they were added. The constructor is package-private, and
 * getResultExtracts returns the live list rather than a copy.
 */
package org.lorvorio.srms.cheminventory.utils.word;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册中心， 维护注册的抽取器
 */
public class ExtractorRegistrar {
    private List<IResultExtract> resultExtracts;

    ExtractorRegistrar() {
        this.resultExtracts = new ArrayList<>(3);
    }

    public void addExtractor(IResultExtract resultExtract) {
        this.resultExtracts.add(resultExtract);
    }

    public List<IResultExtract> getResultExtracts() {
        return resultExtracts;
    }
}
