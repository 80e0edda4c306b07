/*
 * Holds one person record from the user endpoints and lets it travel between screens as a
 * Parcelable; the picker screen returns it under the key "data". The nine server strings,
 * isActivate and the local useDelete flag are written and read in one fixed order, so the parcel
 * constructor and writeToParcel must always change together.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_user;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PersonBean implements Parcelable {
    protected final String TAG = getClass().getSimpleName();


    public String id;
    public String niceName;
    public String faceUrl;
    public String realName;
    public String mobile;
    public String code;
    public String email;
    /**
     * Boxed so a missing value stays null; the parcel keeps that third state.
     */
    public Boolean isActivate;
    public String officeTel;
    public String orgUserId;

    //////// 本地数据
    public boolean useDelete = false;


    public PersonBean() {
    }


    /**
     * Reads in exactly the order writeToParcel writes, nine strings then two bytes; one field out
     * of step shifts every later read.
     */
    protected PersonBean(Parcel in) {
        id = in.readString();
        Log.i(TAG, "PersonBean: " + id);
        niceName = in.readString();
        faceUrl = in.readString();
        realName = in.readString();
        mobile = in.readString();
        code = in.readString();
        email = in.readString();
        officeTel = in.readString();
        orgUserId = in.readString();
        // 0 = null, 1 = true, 2 = false
        byte tmpIsActivate = in.readByte();
        isActivate = tmpIsActivate == 0 ? null : tmpIsActivate == 1;
        // Any nonzero byte reads as true, matching the 1 written for true.
        useDelete = in.readByte() != 0;
    }

    public static final Creator<PersonBean> CREATOR = new Creator<PersonBean>() {
        @Override
        public PersonBean createFromParcel(Parcel in) {
            return new PersonBean(in);
        }

        @Override
        public PersonBean[] newArray(int size) {
            return new PersonBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(niceName);
        dest.writeString(faceUrl);
        dest.writeString(realName);
        dest.writeString(mobile);
        dest.writeString(code);
        dest.writeString(email);
        dest.writeString(officeTel);
        dest.writeString(orgUserId);
        // Example: null writes 0, true writes 1, false writes 2, which the tri-state check in the
        // constructor turns back into the same value.
        dest.writeByte((byte) (isActivate == null ? 0 : isActivate ? 1 : 2));
        // useDelete travels too, so a person picked from the saved list arrives with it still
        // true.
        dest.writeByte((byte) (useDelete ? 1 : 0));
    }
}
