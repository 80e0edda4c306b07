/*
 * Maps chemical class ids to flag background drawables using two fixed id lists, with a default
 * for ids in neither list.
 */
package org.lorvorio.srms.cheminventory.constant;

import org.lorvorio.srms.cheminventory.R;

public class CategoryConstant {
    public static final int[] warnIds = new int[]
            {2, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14};
    public static final int[] dangerIds = new int[]
            {1, 3};

    public static boolean arrayInclude(int[] arr, int id) {
        for (int a : arr) {
            if (a == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把分类数据的化学品类别id转成图标类别
     */
    public static int getCategoryClassBack(int chemClassId) {
        // Warn ids are checked first. For example, id 4 gives class 02, id 3 gives class 03, and
        // an id in neither list, such as 7, gives class 01.
        if (arrayInclude(warnIds, chemClassId)) {
            return R.drawable.bg_flag_class_02;
        } else if (arrayInclude(dangerIds, chemClassId)) {
            return R.drawable.bg_flag_class_03;
        } else {
            return R.drawable.bg_flag_class_01;
        }
    }
}
