package org.lorvorio.srms.cheminventory.utils.word;

import org.junit.Test;
import org.lorvorio.srms.cheminventory.utils.word.impl.RemainUnitExtractor;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules that split a recognized sentence into the form's values (plain JUnit: no Android here). */
public class ExtractorProcessTest {

    /**
     * Plain JVM test, so the extractor rules run without Robolectric.
     */
    private final ExtractorProcess process = ExtractorFactory.getInstance().getExtractorProcess();

    /** First word of each result type, "" when none; CHEM_NAME gives the leftover name. */
    private String first(List<Result> results, ResultType type) {
        // Results with null or empty word lists are skipped. A missing type therefore compares
        // equal to "".
        for (Result r : results) {
            if (r.getType() == type && r.getWords() != null && !r.getWords().isEmpty()) {
                return r.getWords().get(0).getText();
            }
        }
        return "";
    }

    private String first(String sentence, ResultType type) {
        return first(process.process(sentence), type);
    }

    @Test
    public void purityByNameCodeAndPinyinInitials() {
        assertEquals("分析纯AR", first("乙醇分析纯500毫升3瓶", ResultType.PURITY));
        assertEquals("化学纯CP", first("氢氧化钠CP500克", ResultType.PURITY));
        // misheard homophones still give the initials fxc, yjc
        assertEquals("分析纯AR", first("甲醇分析春500毫升2平", ResultType.PURITY));
        assertEquals("优级纯GR", first("硫酸有机纯2.5升", ResultType.PURITY));
        // With no purity word or code, no purity is produced.
        assertEquals("", first("乙醇500毫升", ResultType.PURITY));
    }

    @Test
    public void unitsAreShownAsTheirSymbols() {
        assertEquals("ml", first("乙醇500毫升", ResultType.REMAIN_UNIT));
        assertEquals("kg", first("氯化钠1千克", ResultType.REMAIN_UNIT));
        assertEquals("g", first("氯化钠500克", ResultType.REMAIN_UNIT));
        assertEquals("L", first("硫酸2.5升", ResultType.REMAIN_UNIT));
        // both spoken forms of a micro unit match the server's "μl" / "μg"
        assertEquals("\u03bcl", first("乙醇1000微升", ResultType.REMAIN_UNIT));
        assertEquals("\u03bcl", first("乙醇100ul", ResultType.REMAIN_UNIT));
        assertEquals("\u03bcg", first("蔗糖5ug", ResultType.REMAIN_UNIT));
    }

    @Test
    public void quantityIsTheNumberBeforeItsMeasureWord() {
        List<Result> r = process.process("氢氧化钠化学纯500克3瓶");
        // 500克 is the remaining amount and 3瓶 the quantity. The name is what is left after purity
        // and amounts are taken out.
        assertEquals("3", first(r, ResultType.QUANTITY));
        assertEquals("500", first(r, ResultType.REMAIN));
        assertEquals("氢氧化钠", first(r, ResultType.CHEM_NAME));
        // a homophone of 瓶 counts when no 瓶 or 张 was heard
        assertEquals("2", first("甲醇分析春500毫升2平", ResultType.QUANTITY));
        // a measure word with no number before it gives no quantity
        assertEquals("", first("丙酮瓶", ResultType.QUANTITY));
    }

    @Test
    public void numbersCountOnlyRightBeforeAUnit() {
        // The leading 2 in 2-丙醇 has no unit after it, so it stays part of the name.
        List<Result> r = process.process("2-丙醇分析纯500毫升3瓶");
        assertEquals("500", first(r, ResultType.REMAIN));
        assertEquals("3", first(r, ResultType.QUANTITY));
        assertEquals("2-丙醇", first(r, ResultType.CHEM_NAME));
        // decimals are one number
        assertEquals("2.5", first("硫酸优级纯2.5升", ResultType.REMAIN));
        assertEquals("硫酸", first("硫酸优级纯2.5升", ResultType.CHEM_NAME));
        // a gap between number and unit breaks the link; the unit is then dropped too
        r = process.process("乙醇500 毫升");
        assertEquals("", first(r, ResultType.REMAIN));
        assertEquals("", first(r, ResultType.REMAIN_UNIT));
    }

    @Test
    public void aUnitEndingThePreviousOneIsFoundAtItsOwnPlace() {
        // 升 after 毫升, 克 after 千克: each search starts after the previous hit
        List<Result.Word> w = new RemainUnitExtractor().extract("500毫升乙醇1升").getWords();
        // In "500毫升乙醇1升", 毫升 starts at index 3 and the later 升 at 8. Searching from the start
        // again would hit the 升 inside 毫升 at 4.
        assertEquals(3, w.get(0).getIndex());
        assertEquals(8, w.get(1).getIndex());
        w = new RemainUnitExtractor().extract("1千克5克").getWords();
        // In "1千克5克" the second 克 is at 4, not the 克 of 千克 at 2.
        assertEquals(4, w.get(1).getIndex());
        assertEquals("1", first("500毫升乙醇1升", ResultType.REMAIN));
    }
}
