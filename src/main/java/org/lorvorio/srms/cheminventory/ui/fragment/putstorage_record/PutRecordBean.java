/*
 * Holds one page of stock-in records: total is the count given with the page, and rows holds the
 * records on this page. Rows is Parcelable, and its Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, with a presence byte before each nullable number.
 */
package org.lorvorio.srms.cheminventory.ui.fragment.putstorage_record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 入库记录分页：total 总数，rows 当前页
 */
public class PutRecordBean {
    public Integer total;

    public List<Rows> rows;

    /**
     * One record; its Integer, Long and Float fields may be null and are parcelled behind a flag
     * byte, while String fields go through Parcel.writeString, which carries null itself.
     */
    public static class Rows implements Parcelable {
        public String id;
        public String name;
        public String cas;
        public Integer chemClassId;
        public String chemClassName;
        public String purity;
        public Float spec;
        public String specUnit;
        public Integer quantity;
        public Integer cancelQuantity;
        public String deptName;
        /**
         * 秒
         */
        public Long createTime;
        /**
         * 当天入库条数，显示在日期头旁
         */
        public Integer total;
        /**
         * JSON 字符串 [{"f_key":..,"val":..}]
         */
        public String extInfo;
        public Float weight;
        public String weightUnit;
        public String createUser;
        /**
         * 逗号分隔的编号
         */
        public String codes;
        public String ownerUser;

        /**
         * 仅本地勾选状态
         */
        public boolean checked;

        public Rows() {
        }

        /**
         * Every read must mirror writeToParcel: there are 20 fields in a fixed sequence, and
         * swapping or inserting one shifts every later read.
         */
        protected Rows(Parcel in) {
            id = in.readString();
            name = in.readString();
            cas = in.readString();
            chemClassId = readInt(in);
            chemClassName = in.readString();
            purity = in.readString();
            // A flag of 0 means null with no float after it; 1 means a float follows.
            spec = in.readByte() == 0 ? null : in.readFloat();
            specUnit = in.readString();
            quantity = readInt(in);
            cancelQuantity = readInt(in);
            deptName = in.readString();
            createTime = in.readByte() == 0 ? null : in.readLong();
            total = readInt(in);
            extInfo = in.readString();
            weight = in.readByte() == 0 ? null : in.readFloat();
            weightUnit = in.readString();
            createUser = in.readString();
            codes = in.readString();
            ownerUser = in.readString();
            // checked is parcelled too, so a local selection survives parcelling; any non-zero
            // byte reads as true.
            checked = in.readByte() != 0;
        }

        /**
         * Reads the flag byte, then an int only when the flag is not 0; writeInt writes the
         * matching pair, e.g. 7 as byte 1 then int 7, and null as a single byte 0.
         */
        private static Integer readInt(Parcel in) {
            return in.readByte() == 0 ? null : in.readInt();
        }

        private static void writeInt(Parcel dest, Integer value) {
            if (value == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(value);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(cas);
            writeInt(dest, chemClassId);
            dest.writeString(chemClassName);
            dest.writeString(purity);
            if (spec == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeFloat(spec);
            }
            dest.writeString(specUnit);
            writeInt(dest, quantity);
            writeInt(dest, cancelQuantity);
            dest.writeString(deptName);
            if (createTime == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(createTime);
            }
            writeInt(dest, total);
            dest.writeString(extInfo);
            if (weight == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeFloat(weight);
            }
            dest.writeString(weightUnit);
            dest.writeString(createUser);
            dest.writeString(codes);
            dest.writeString(ownerUser);
            dest.writeByte((byte) (checked ? 1 : 0));
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a Rows through the Parcel constructor; newArray only allocates an empty array
         * of the requested size.
         */
        public static final Creator<Rows> CREATOR = new Creator<Rows>() {
            @Override
            public Rows createFromParcel(Parcel in) {
                return new Rows(in);
            }

            @Override
            public Rows[] newArray(int size) {
                return new Rows[size];
            }
        };
    }
}
