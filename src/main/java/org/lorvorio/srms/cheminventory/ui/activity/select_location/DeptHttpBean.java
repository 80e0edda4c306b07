/*
 * Adds a nested children list to a department record, so one server reply can describe a whole
 * subtree.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import android.os.Parcel;

import java.util.List;

public class DeptHttpBean extends DeptBean {
    public List<DeptHttpBean> children;

    public DeptHttpBean() {
    }

    protected DeptHttpBean(Parcel in) {
        super(in);
    }
}
