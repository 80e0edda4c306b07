/*
 * Holds the Android resource ids for one HomeAdapter row: a title string, plus a string and a
 * drawable for each of the row's two halves.
 */
package org.lorvorio.srms.cheminventory.ui.activity.home;

public class HomeItemData {

    public int titleId;
    public int leftTitleId;
    public int leftImageId;
    public int rightTitleId;
    public int rightImageId;


    public HomeItemData(int titleId, int leftTitleId, int leftImageId, int rightTitleId, int rightImageId) {
        this.titleId = titleId;
        this.leftTitleId = leftTitleId;
        this.leftImageId = leftImageId;
        this.rightTitleId = rightTitleId;
        this.rightImageId = rightImageId;
    }
}
