/*
 * Holds one contact for a checkable, indexed contact list. fastjson maps the JSON keys EmpId and
 * FullName onto user and name, and the name doubles as the index value. A checked flag tracks
 * selection separately from the contact data.
 */
package com.zentaria.dallas_mo.message.addressbook.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.BaseEntity;

public class CheckableContactEntity implements BaseEntity {
    /**
     * Selection state; it starts unchecked and plays no part in equality.
     */
    private boolean mChecked = false;
    @JSONField(name = "EmpId")
    private String user;
    @JSONField(name = "FullName")
    private String name;
    private String avatar;
    private String deptCode;
    private String photoPath;
    private String sub;
    private byte[] headPortrait;
    private boolean isAvailable;

    /**
     * Leaves avatar, deptCode and photoPath null until their setters run, and the checked flag
     * stays false.
     */
    public CheckableContactEntity(String user, String name, String sub, boolean isAvailable, byte[] headPortrait) {
        this.user = user;
        this.name = name;
        this.sub = sub;
        this.headPortrait = headPortrait;
        this.isAvailable = isAvailable;
    }

    public byte[] getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(byte[] headPortrait) {
        this.headPortrait = headPortrait;
    }

    @Override
    public String getIndexField() {
        // The name is the value handed to the index view through BaseEntity, so contacts are
        // indexed by display name, not by id.
        return name;
    }

    /**
     * The key is annotated on the accessors as well as the field, so fastjson uses EmpId whichever
     * of them it binds through.
     */
    @JSONField(name = "EmpId")
    public String getUser() {
        return user;
    }

    @JSONField(name = "EmpId")
    public void setUser(String user) {
        this.user = user;
    }

    @JSONField(name = "FullName")
    public String getName() {
        return name;
    }

    @JSONField(name = "FullName")
    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public boolean equals(Object obj) {
        // Two contacts are equal when both user and name match, so availability, subtitle,
        // portrait and the checked flag are ignored; for example, the same EmpId with a different
        // FullName is unequal.
        return obj != null && obj instanceof CheckableContactEntity ? user.equals(((CheckableContactEntity) obj).user) && name.equals(((CheckableContactEntity) obj).name) : false;
    }
}
