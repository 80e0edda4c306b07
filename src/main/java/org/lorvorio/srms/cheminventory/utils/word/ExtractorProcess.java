/*
 * Runs each registered extractor on the text, lets AnalysisExtract pair numbers with units, then
 * adds a ChemExtract result built from the analysed list.
 */
package org.lorvorio.srms.cheminventory.utils.word;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.utils.word.impl.ChemExtract;

/**
 * 抽取器处理流程
 */
public class ExtractorProcess {
    private ExtractorRegistrar extractorRegistrar;

    public ExtractorProcess(ExtractorRegistrar registrar) {
        this.extractorRegistrar = registrar;
    }

    public List<Result> process(String text) {
        List<IResultExtract> extractList = extractorRegistrar.getResultExtracts();
        // Sized one above the extractor count to leave room for the ChemExtract result; the list
        // grows further when AnalysisExtract adds its two results.
        List<Result> results = new ArrayList<>(extractList.size() + 1);
        for (IResultExtract extract : extractList) {
            results.add(extract.extract(text));
        }

        AnalysisExtract analysisExtract = new AnalysisExtract(results);
        results = analysisExtract.process();

        ChemExtract chemExtract = new ChemExtract(results);
        Result result = chemExtract.extract(text);
        results.add(result);

        return results;
    }
}
