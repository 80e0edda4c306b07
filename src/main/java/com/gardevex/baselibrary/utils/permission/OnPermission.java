/*
 * Callback pair receiving the granted or denied permission strings, each with a flag.
 */
package com.gardevex.baselibrary.utils.permission;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean never);
}
