/*
 * Holds the full record of one stocked reagent: its identity, class, purity, quantities with their
 * units, creator, owning department and owner. It implements Parcelable so a record can be passed
 * in an Intent, and the public no-argument constructor covers creating one without a Parcel.
 * Serialization is positional: writeToParcel emits fields in declaration order, and the Parcel
 * constructor must read them back in that same order. Nullable numbers use a presence byte before
 * the value, while the Boolean classIsControl uses a single three-state byte.
 */
package org.lorvorio.srms.cheminventory.http.bean.chem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 化学品详情
 */
public class ChemDetailsBean  implements Parcelable {

    public String id;
    /**
     * 防撞码
     */
    public String traceId;

    /**
     * 试剂名称
     */
    public String name;

    /**
     * CAS
     */
    public String cas;

    public String chemId;

    /**
     * 化学品分类id
     */
    public Integer chemClassId;

    /**
     * 是否监管
     */
    public Boolean classIsControl;

    /**
     * 化学品分类
     */
    public String chemClassName;

    /**
     * 纯度
     */
    public String purity;

    /**
     * 化学品库存编号
     */
    public String code;

    /**
     * 规格
     */
    public Float spec;

    public String specUnit;

    /**
     * 质量
     */
    public Float weight;

    public String weightUnit;

    /**
     *剩余量
     */
    public Float remain;

    /**
     * 称重剩余量
     */
    public Float scaleRemain;

    public String scaleRemainUnit;

    /**
     * 数量单位
     */
    public String quantityUnit;

    /**
     * 创建时间
     */
    public Long createTime;

    /**
     * 创建人
     */
    public String createUser;

    /**
     * 创建人id
     */
    public String createUserId;

    public String ownerTeamId;

    /**
     * 部门id
     */
    public Integer deptId;

    /**
     * 负责人部门路径，如 药物所/化合物发现中心
     */
    public String deptPath;

    /**
     * 负责人部门
     */
    public String deptName;

    /**
     * 部门PI
     */
    public String deptPi;

    /**
     * 负责人id
     */
    public String ownerUserId;

    /**
     * 负责人
     */
    public String ownerUser;


    /**
     * Mirrors writeToParcel step by step. For example, if chemClassId was null, only the byte 0
     * was written, so no int is read and the next byte belongs to classIsControl.
     */
    protected ChemDetailsBean(Parcel in) {
        id = in.readString();
        traceId = in.readString();
        name = in.readString();
        cas = in.readString();
        chemId = in.readString();
        if (in.readByte() == 0) {
            chemClassId = null;
        } else {
            chemClassId = in.readInt();
        }
        byte tmpClassIsControl = in.readByte();
        // Byte 0 gives null and 1 gives true; 2, which is what the writer uses for false, and any
        // other value both give false.
        classIsControl = tmpClassIsControl == 0 ? null : tmpClassIsControl == 1;
        chemClassName = in.readString();
        purity = in.readString();
        code = in.readString();
        if (in.readByte() == 0) {
            spec = null;
        } else {
            spec = in.readFloat();
        }
        specUnit = in.readString();
        if (in.readByte() == 0) {
            weight = null;
        } else {
            weight = in.readFloat();
        }
        weightUnit = in.readString();
        if (in.readByte() == 0) {
            remain = null;
        } else {
            remain = in.readFloat();
        }
        // remain and scaleRemain are read back to back, each after its own presence byte, because
        // remain has no unit string of its own between them.
        if (in.readByte() == 0) {
            scaleRemain = null;
        } else {
            scaleRemain = in.readFloat();
        }
        scaleRemainUnit = in.readString();
        quantityUnit = in.readString();
        // createTime is a Long, so after its presence byte it uses readLong to match the writer's
        // writeLong, not an int read.
        if (in.readByte() == 0) {
            createTime = null;
        } else {
            createTime = in.readLong();
        }
        createUser = in.readString();
        createUserId = in.readString();
        ownerTeamId = in.readString();
        if (in.readByte() == 0) {
            deptId = null;
        } else {
            deptId = in.readInt();
        }
        deptPath = in.readString();
        deptName = in.readString();
        deptPi = in.readString();
        ownerUserId = in.readString();
        ownerUser = in.readString();
    }


    public static final Creator<ChemDetailsBean> CREATOR = new Creator<ChemDetailsBean>() {
        @Override
        public ChemDetailsBean createFromParcel(Parcel in) {
            return new ChemDetailsBean(in);
        }

        @Override
        public ChemDetailsBean[] newArray(int size) {
            return new ChemDetailsBean[size];
        }
    };

    /**
     * Lets code build an empty record and fill its fields directly. Every field is an object type,
     * so each one starts as null.
     */
    public ChemDetailsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A record with every field null still writes every string slot and a 0 byte for each nullable
     * number, so the reader consumes the same number of items.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(traceId);
        dest.writeString(name);
        dest.writeString(cas);
        dest.writeString(chemId);
        if (chemClassId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(chemClassId);
        }
        // Writes a single byte with no value after it, so the reader must not expect a separate
        // presence byte for classIsControl.
        dest.writeByte((byte) (classIsControl == null ? 0 : classIsControl ? 1 : 2));
        dest.writeString(chemClassName);
        dest.writeString(purity);
        dest.writeString(code);
        if (spec == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(spec);
        }
        dest.writeString(specUnit);
        if (weight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(weight);
        }
        dest.writeString(weightUnit);
        if (remain == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(remain);
        }
        if (scaleRemain == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(scaleRemain);
        }
        dest.writeString(scaleRemainUnit);
        dest.writeString(quantityUnit);
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
        dest.writeString(createUser);
        dest.writeString(createUserId);
        dest.writeString(ownerTeamId);
        if (deptId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(deptId);
        }
        dest.writeString(deptPath);
        dest.writeString(deptName);
        dest.writeString(deptPi);
        dest.writeString(ownerUserId);
        dest.writeString(ownerUser);
    }

}
