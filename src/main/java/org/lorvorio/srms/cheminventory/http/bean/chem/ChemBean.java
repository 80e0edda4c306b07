/*
 * Represents one chemical search hit, with its names, CAS number, class and match details, and
 * lets it travel between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle fields in exactly the same sequence, and that sequence is not the
 * declaration order: status comes right after cas and before classId. Each nullable number is sent
 * as a presence byte, 0 for null or 1 for present, followed by the value only when it is present.
 */
package org.lorvorio.srms.cheminventory.http.bean.chem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 化学品
 */
public class ChemBean implements Parcelable {

    public String id;

    public List<ChemNameBean> names;

    /**
     * CAS
     */
    public String cas;

    /**
     * chem_class表id
     */
    public Long classId;

    public ChemClassBean chemClass;

    /**
     * 查询关键字命中的名称
     */
    public ChemNameBean hitName;

    /**
     * 查询关键字在哪个字段命中
     */
    public Integer hitType;

    /**
     * 化学品来源
     */
    public Integer origin;

    /**
     * 化学品状态
     */
    public Integer status;

    /**
     * 化学品查询匹配类型
     */
    public Integer queryType;

    /**
     * No other constructor is declared, and CREATOR calls this one to rebuild an instance.
     */
    protected ChemBean(Parcel in) {
        id = in.readString();
        // names and hitName depend on ChemNameBean.CREATOR and its own field order, and a null
        // list written by writeTypedList comes back as null here.
        names = in.createTypedArrayList(ChemNameBean.CREATOR);
        cas = in.readString();
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
        if (in.readByte() == 0) {
            classId = null;
        } else {
            classId = in.readLong();
        }
        // Nested parcelables are read with their own class loader, and a null chemClass or hitName
        // written on the other side is read back as null.
        chemClass = in.readParcelable(ChemClassBean.class.getClassLoader());
        if (in.readByte() == 0) {
            origin = null;
        } else {
            origin = in.readInt();
        }
        hitName = in.readParcelable(ChemNameBean.class.getClassLoader());
        if (in.readByte() == 0) {
            hitType = null;
        } else {
            hitType = in.readInt();
        }
        if (in.readByte() == 0) {
            queryType = null;
        } else {
            queryType = in.readInt();
        }
    }


    /**
     * Adding a field means inserting it at the same position here and in the Parcel constructor,
     * or every later value is read shifted onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeTypedList(names);
        dest.writeString(cas);
        if (status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status);
        }
        if (classId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(classId);
        }
        dest.writeParcelable(chemClass, flags);
        if (origin == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(origin);
        }
        dest.writeParcelable(hitName, flags);
        if (hitType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(hitType);
        }
        if (queryType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(queryType);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChemBean> CREATOR = new Creator<ChemBean>() {
        @Override
        public ChemBean createFromParcel(Parcel in) {
            return new ChemBean(in);
        }

        @Override
        public ChemBean[] newArray(int size) {
            return new ChemBean[size];
        }
    };
}
