package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/**
 * Stand-in for lib_zxing's ZXingLibrary (the QR scanner library is not available from any registry).
 * The real library reads the screen size here for its camera preview; the stand-in scanner has no
 * camera, so there is nothing to set up.
 */
public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
