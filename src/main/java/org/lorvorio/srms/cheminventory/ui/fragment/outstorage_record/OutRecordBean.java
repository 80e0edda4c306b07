/*
 * Holds one page of outbound stock records as returned by the server: a total count plus a list of
 * rows, each describing a chemical, its quantities and owner, and a local checked flag. The
 * adapter and fragment read these rows directly through their public fields.
 */
package org.lorvorio.srms.cheminventory.ui.fragment.outstorage_record;

import java.util.List;

import org.lorvorio.srms.cheminventory.http.bean.HttpBean;

public class OutRecordBean extends HttpBean {
    public  Integer total;

    public List<Rows> rows;

    public static class Rows{
        public String id;
        public String parentId;

        public String cas;

        public String codes;
        public String createUser;
        /**
         * Read as seconds since the epoch; the adapter and fragment multiply it by 1000 before
         * formatting it as a day.
         */
        public Long createTime;
        public String deptName;
        public Integer chemClassId;
        public String chemClassName;

        public String name;
        public String specUnit;
        public Float spec;
        public Float scaleRemain;
        public String scaleRemainUnit;
        public Integer quantity;
        public Integer validQuantity;
        /**
         * Subtracted from quantity to give the count shown on each row.
         */
        public Integer cancelQuantity;
        public String quantityUnit;

        public Float weight;
        public String weightUnit;

        public String purity;

        public Integer actionType;

        public String ownerUserId;

        public String ownerTeamId;
        public Integer status;

        public String traceId;

        public String ownerUser;

        public String receiveDeptName;

        /**
         * Local selection state only, toggled by the row checkbox and read when building the
         * cancel request.
         */
        public boolean checked;
    }
}
