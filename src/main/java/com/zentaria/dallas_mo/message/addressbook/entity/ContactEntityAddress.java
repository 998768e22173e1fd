/*
 * Holds one contact's identity, names, photo bytes and presence flags, and moves it between
 * components in three ways: as an Android Parcelable, through Java serialization, and through
 * fastjson, where user and name use the JSON keys EmpId and FullName. The Parcel constructor and
 * writeToParcel cover all twenty-one fields of the class. Any field added, removed or moved in one
 * of them must be matched in the other, or every later read picks up the wrong value. Equality and
 * hashing use only user and name, while isAvailable() combines four separate presence flags into
 * one answer.
 */
package com.zentaria.dallas_mo.message.addressbook.entity;

import android.os.Parcel;
import android.os.Parcelable;

import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.IgnoreColumn;
import f.h.a.f.a.annotation.Table;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.BaseEntity;

import java.io.Serializable;

/**
 * 联系人实体
 * <p/>
 */
@Table(name = "ContactEntityAddress")
public class ContactEntityAddress implements BaseEntity, Parcelable,Serializable {

    /**
     * fastjson reads and writes this field under the key EmpId, and it is one half of the key used
     * by equals and hashCode.
     */
    @com.alibaba.fastjson.annotation.JSONField(name = "EmpId")
    @GeneratedColumn
    private String user;
    /**
     * fastjson reads and writes this field under the key FullName; getIndexField returns it, and
     * it is the other half of the equality key.
     */
    @com.alibaba.fastjson.annotation.JSONField(name = "FullName")
    private String name;
    private String sub;
    @IgnoreColumn
    private String avatar;
    @IgnoreColumn
    private byte[] headPortrait;
    @IgnoreColumn
    private boolean isPCAvailable;
    @IgnoreColumn
    private boolean isGlassesAvailable;
    @IgnoreColumn
    private boolean isAppAvailable;
    /**
     * This is the stored flag that the five-argument constructor and setAvailable set, but
     * isAvailable() ORs it with the three endpoint flags, so reading it back can differ from what
     * was set.
     */
    @IgnoreColumn
    private boolean isAvailable;
    @IgnoreColumn
    private String accountId;
    @IgnoreColumn
    private String empRole;
    @IgnoreColumn
    private String deptCode;
    private String empNo;
    private String CallId;
    private String chineseName;
    private String photoPath;
    private String empName;
    private String enName;
    /**
     * The default is the string "0" rather than null; a Parcel round trip keeps whatever value was
     * set, null included.
     */
    private String isMultiMuc="0";
    /**
     * Selection state starts false and groupName starts empty; both are written to the Parcel, so
     * they survive a round trip.
     */
    private boolean isSelected=false;
    private String groupName="";


    /**
     * Every field keeps its declared default: strings are null except isMultiMuc "0" and groupName
     * "", and booleans are false.
     */
    public ContactEntityAddress() {
    }

    /**
     * This constructor rebuilds every field that writeToParcel writes, in the same order.
     */
    public ContactEntityAddress(Parcel source) {
        // 读取顺序须与 writeToParcel 的写入顺序一致
        avatar = source.readString();
        headPortrait = source.createByteArray();
        sub = source.readString();
        user = source.readString();
        name = source.readString();
        // Each boolean travels as a single byte, and any nonzero byte reads back as true, which
        // matches the 1 or 0 written by writeToParcel.
        isPCAvailable = source.readByte() != 0;
        isGlassesAvailable = source.readByte() != 0;
        isAppAvailable = source.readByte() != 0;
        isAvailable = source.readByte() != 0;
        accountId = source.readString();
        empRole = source.readString();
        deptCode = source.readString();
        empNo = source.readString();
        CallId = source.readString();
        chineseName = source.readString();
        photoPath = source.readString();
        empName = source.readString();
        enName = source.readString();
        isMultiMuc = source.readString();
        isSelected = source.readByte() != 0;
        groupName = source.readString();
    }

    /**
     * isAvailable is the roster presence; the three endpoint flags start false.
     */
    public ContactEntityAddress(String user, String name, String sub, boolean isAvailable, byte[] headPortrait) {
        this.user = user;
        this.name = name;
        this.sub = sub;
        // The array is stored by reference, so later changes to the caller's array show through
        // getHeadPortrait.
        this.headPortrait = headPortrait;
        this.isAvailable = isAvailable;
        // avatar, accountId, empRole, deptCode and the other name fields stay null after this
        // constructor.
        this.isGlassesAvailable = false;
        this.isPCAvailable = false;
        this.isAppAvailable = false;
    }

    @Override
    public String getIndexField() {
        // The index key is name alone, so a contact whose name was never set gives a null index
        // field.
        return name;
    }

    /**
     * Android looks up this public static CREATOR by name when it rebuilds an instance from a
     * Parcel; createFromParcel hands the work to the Parcel constructor.
     */
    public static final Creator<ContactEntityAddress> CREATOR = new Creator<ContactEntityAddress>() {
        public ContactEntityAddress createFromParcel(Parcel source) {
            return new ContactEntityAddress(source);
        }

        // The new array holds nulls at the requested size, as the Parcelable contract expects.
        public ContactEntityAddress[] newArray(int size) {
            return new ContactEntityAddress[size];
        }

    };


    public String getIsMultiMuc() {
        return isMultiMuc;
    }

    public void setIsMultiMuc(String isMultiMuc) {
        this.isMultiMuc = isMultiMuc;
    }

    /**
     * The getter and setter carry the same EmpId name as the field, so the JSON key is the same
     * for reading and writing; FullName below follows the same pattern.
     */
    @com.alibaba.fastjson.annotation.JSONField(name = "EmpId")
    public String getUser() {
        return user;
    }
    @com.alibaba.fastjson.annotation.JSONField(name = "EmpId")
    public void setUser(String user) {
        this.user = user;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "FullName")
    public String getName() {
        return name;
    }
    @com.alibaba.fastjson.annotation.JSONField(name = "FullName")
    public void setName(String name) {
        this.name = name;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public byte[] getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(byte[] headPortrait) {
        this.headPortrait = headPortrait;
    }

    public boolean isPCAvailable() {
        return isPCAvailable;
    }

    public void setPCAvailable(boolean isPCAvailable) {
        this.isPCAvailable = isPCAvailable;
    }

    public boolean isGlassesAvailable() {
        return isGlassesAvailable;
    }

    public void setGlassesAvailable(boolean isGlassesAvailable) {
        this.isGlassesAvailable = isGlassesAvailable;
    }

    public boolean isAppAvailable() {
        return isAppAvailable;
    }

    public void setAppAvailable(boolean isAppAvailable) {
        this.isAppAvailable = isAppAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * 判断眼镜端、PC端或App端是否有任一端在线
     */
    public boolean isAvailable() {
        // Example: after setAvailable(false) and setPCAvailable(true) this still returns true; it
        // returns false only when all four flags are false.
        return isAvailable || isGlassesAvailable || isPCAvailable || isAppAvailable;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEmpRole() {
        return empRole;
    }

    public void setEmpRole(String empRole) {
        this.empRole = empRole;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened data contains no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads these values back in this exact order; the flags argument is not
        // used.
        dest.writeString(avatar);
        dest.writeByteArray(headPortrait);
        dest.writeString(sub);
        dest.writeString(user);
        dest.writeString(name);
        dest.writeByte((byte) (isPCAvailable ? 1 : 0));
        dest.writeByte((byte) (isGlassesAvailable ? 1 : 0));
        dest.writeByte((byte) (isAppAvailable ? 1 : 0));
        // The raw stored flag is written, not the ORed result of isAvailable(), so each of the
        // four flags comes back separately.
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeString(accountId);
        dest.writeString(empRole);
        dest.writeString(deptCode);
        dest.writeString(empNo);
        dest.writeString(CallId);
        dest.writeString(chineseName);
        dest.writeString(photoPath);
        dest.writeString(empName);
        dest.writeString(enName);
        dest.writeString(isMultiMuc);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(groupName);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof ContactEntityAddress) {
            // The local variable is named user, so this.user is this object's field and user.user
            // is the other object's field.
            ContactEntityAddress user = (ContactEntityAddress) o;
            // Both user and name must be non-null here and equal to the other object's values, so
            // an instance with a null user or name equals nothing; presence, selection and all
            // other fields are ignored.
            return this.user != null && this.user.equals(user.user)
                    && this.name != null && this.name.equals(user.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields that equals compares and counts null as 0, so equal
        // objects hash alike. Example: user "a" (hash 97) with a null name gives 17*31+97 = 624,
        // then 624*31+0 = 19344.
        int result = 17;
        result = 31 * result + ((this.user == null) ? 0 : this.user.hashCode());
        result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
        return result;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getCallId() {
        return CallId;
    }

    /**
     * The field is spelled CallId, so the lowercase parameter does not hide it and no this. prefix
     * is needed.
     */
    public void setCallId(String callId) {
        CallId = callId;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        // The parameter is named selected, so the bare isSelected refers to the field.
        isSelected = selected;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Passing null replaces the empty-string default, and the null is kept through a Parcel round
     * trip.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
