/*
 * Carries one department record from the location tree and can be written into an Android Parcel
 * and read back, so it can travel in a Bundle, as the picked result does. The constructor that
 * reads a Parcel must take the fields in exactly the order writeToParcel writes them.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import android.os.Parcel;
import android.os.Parcelable;

public class DeptBean implements Parcelable {
    public Integer parentId;
    public Boolean isLeaf;
    public Boolean checked;
    public String type;
    public String path;
    public Integer key;
    public String title;
    public String shortName;
    public String pi;

    public DeptBean() {
    }

    /**
     * Each nullable Integer comes after a flag byte: 0 means null, and any other value means an
     * int follows. Each nullable Boolean is one byte: 0 is null, 1 is true and 2 is false, so a
     * written false reads back as false because 2 is not 1.
     */
    protected DeptBean(Parcel in) {
        if (in.readByte() == 0) {
            parentId = null;
        } else {
            parentId = in.readInt();
        }
        byte tmpIsLeaf = in.readByte();
        isLeaf = tmpIsLeaf == 0 ? null : tmpIsLeaf == 1;
        byte tmpChecked = in.readByte();
        checked = tmpChecked == 0 ? null : tmpChecked == 1;
        type = in.readString();
        path = in.readString();
        if (in.readByte() == 0) {
            key = null;
        } else {
            key = in.readInt();
        }
        title = in.readString();
        shortName = in.readString();
        pi = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (parentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(parentId);
        }
        dest.writeByte((byte) (isLeaf == null ? 0 : isLeaf ? 1 : 2));
        dest.writeByte((byte) (checked == null ? 0 : checked ? 1 : 2));
        dest.writeString(type);
        dest.writeString(path);
        if (key == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(key);
        }
        dest.writeString(title);
        dest.writeString(shortName);
        dest.writeString(pi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Bundle lookups use this to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<DeptBean> CREATOR = new Creator<DeptBean>() {
        @Override
        public DeptBean createFromParcel(Parcel in) {
            return new DeptBean(in);
        }

        @Override
        public DeptBean[] newArray(int size) {
            return new DeptBean[size];
        }
    };
}
