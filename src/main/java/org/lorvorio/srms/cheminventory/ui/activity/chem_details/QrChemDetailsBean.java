/*
 * Adds a nullable status to ChemDetailsBean and parcels it after the parent's fields, as a
 * presence byte followed by the int when present.
 */
package org.lorvorio.srms.cheminventory.ui.activity.chem_details;

import android.os.Parcel;

import org.lorvorio.srms.cheminventory.http.bean.chem.ChemDetailsBean;

/**
 * 扫码撤销入库验证返回的化学品详情，多一个状态（2 = 已撤销）
 */
public class QrChemDetailsBean extends ChemDetailsBean {
    public Integer status;

    public QrChemDetailsBean() {
    }

    protected QrChemDetailsBean(Parcel in) {
        // The parent's fields come first because writeToParcel writes them first; reading status
        // earlier would take bytes that belong to the parent's data.
        super(in);
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status);
        }
    }

    /**
     * Having its own CREATOR lets the parcel be rebuilt as this type with status included.
     */
    public static final Creator<QrChemDetailsBean> CREATOR = new Creator<QrChemDetailsBean>() {
        @Override
        public QrChemDetailsBean createFromParcel(Parcel in) {
            return new QrChemDetailsBean(in);
        }

        @Override
        public QrChemDetailsBean[] newArray(int size) {
            return new QrChemDetailsBean[size];
        }
    };
}
