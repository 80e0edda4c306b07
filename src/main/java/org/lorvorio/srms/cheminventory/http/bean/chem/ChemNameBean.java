/*
 * Stores a chemical's Chinese and English names plus an alias flag, and moves them to and from a
 * Parcel in the order cn, en, flag.
 */
package org.lorvorio.srms.cheminventory.http.bean.chem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 化学品名称
 */
public class ChemNameBean implements Parcelable {

    /**
     * 中文名称
     */
    public String cn;

    /**
     * 英文名称
     */
    public String en;

    /**
     * p表示是化学品的别名（若为空表示正常名称）
     */
    public Boolean p;


    protected ChemNameBean(Parcel in) {
        cn = in.readString();
        en = in.readString();
        // The flag travels as one byte: 0 is null, 1 is true and 2 is false. On read, any nonzero
        // byte other than 1 also yields false.
        byte tmpP = in.readByte();
        p = tmpP == 0 ? null : tmpP == 1;
    }


    public static final Creator<ChemNameBean> CREATOR = new Creator<ChemNameBean>() {
        @Override
        public ChemNameBean createFromParcel(Parcel in) {
            return new ChemNameBean(in);
        }

        @Override
        public ChemNameBean[] newArray(int size) {
            return new ChemNameBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ChemNameBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cn);
        dest.writeString(en);
        dest.writeByte((byte) (p == null ? 0 : p ? 1 : 2));
    }
}
