/*
 * Contract for an extractor that turns input text into one Result.
 */
package org.lorvorio.srms.cheminventory.utils.word;

public interface IResultExtract {
    Result extract(String text);
}
