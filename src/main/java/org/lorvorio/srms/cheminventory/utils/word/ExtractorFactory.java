/*
 * Holds one eagerly built ExtractorProcess whose registrar runs the digital, purity, remain-unit
 * and quantity-unit extractors in that order.
 */
package org.lorvorio.srms.cheminventory.utils.word;

import org.lorvorio.srms.cheminventory.utils.word.impl.DigitalExtract;
import org.lorvorio.srms.cheminventory.utils.word.impl.PurityExtractor;
import org.lorvorio.srms.cheminventory.utils.word.impl.QuantityUnitExtract;
import org.lorvorio.srms.cheminventory.utils.word.impl.RemainUnitExtractor;

public class ExtractorFactory {
    /**
     * Created at class load, so every getInstance caller shares the same process and extractor
     * instances.
     */
    private static ExtractorFactory ourInstance = new ExtractorFactory();
    private ExtractorProcess extractorProcess;

    public static ExtractorFactory getInstance() {
        return ourInstance;
    }

    private ExtractorFactory() {
        ExtractorRegistrar extractorRegistrar = new ExtractorRegistrar();
        // Registration order sets the order of the results passed to AnalysisExtract.
        extractorRegistrar.addExtractor(new DigitalExtract());
        extractorRegistrar.addExtractor(new PurityExtractor());
        extractorRegistrar.addExtractor(new RemainUnitExtractor());
        extractorRegistrar.addExtractor(new QuantityUnitExtract());

        extractorProcess = new ExtractorProcess(extractorRegistrar);
    }

    public ExtractorProcess getExtractorProcess() {
        return extractorProcess;
    }
}
