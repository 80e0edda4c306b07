/*
 * Parcelable chemistry class record with nullable Long ids; the copy constructor and the Parcel
 * constructor each rebuild the same three fields.
 */
package org.lorvorio.srms.cheminventory.http.bean.chem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 化学品分类，parentId 为 0 表示根分类
 */
public class ChemClassBean implements Parcelable {
    public Long id;
    public Long parentId;
    public String name;

    public ChemClassBean() {
    }

    /**
     * 复制一份，修改 name 不影响原对象
     */
    public ChemClassBean(ChemClassBean other) {
        this.id = other.id;
        this.parentId = other.parentId;
        this.name = other.name;
    }

    /**
     * Reads in the order writeToParcel writes: a presence byte, then the long only if that byte is
     * 1, for id and then parentId, then name.
     */
    protected ChemClassBean(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            parentId = null;
        } else {
            parentId = in.readLong();
        }
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id 5, parentId null and name "A" are written as byte 1, long 5, byte 0, string "A"; a
        // null Long writes no long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (parentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(parentId);
        }
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChemClassBean> CREATOR = new Creator<ChemClassBean>() {
        @Override
        public ChemClassBean createFromParcel(Parcel in) {
            return new ChemClassBean(in);
        }

        @Override
        public ChemClassBean[] newArray(int size) {
            return new ChemClassBean[size];
        }
    };
}
