package org.lorvorio.srms.audioview.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for the offline command-word engine.
 */
public class OfflineRecogParams {

    /**
     * The app sets no offline grammar or resources, so the map is empty; callers may add to it.
     */
    public static Map<String, Object> fetchOfflineParams() {
        // A new map on every call, so one caller's additions never reach another.
        return new HashMap<>();
    }
}
