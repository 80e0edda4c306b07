/*
 * Registers the online recognition keys, two strings, one int and one boolean, in the name lists
 * inherited from CommonRecogParams.
 */
package org.lorvorio.srms.audioview.params;

import java.util.Arrays;

public class OnlineRecogParams extends CommonRecogParams {
    private static final String TAG = "OnlineRecogParams";

    public OnlineRecogParams() {
        super();
        stringParams.addAll(Arrays.asList(
                "_language",
                "_model"));

        intParams.addAll(Arrays.asList(
                "prop"));

        boolParams.addAll(Arrays.asList(
                "disable-punctuation"));

    }
}
