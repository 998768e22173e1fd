/*
 * Menu entry that extends MenuBean with the id of its parent entry and an optional Bundle of
 * extras, both set and read through plain accessors with no checks.
 */
package com.zentaria.dallas_mo.main.workstation;

import android.os.Bundle;

import com.zentaria.dallas_core.bean.MenuBean;

public class WSThirdItemBean extends MenuBean{

    private String parentId;
    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    public String getParentId() {
        return parentId;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
