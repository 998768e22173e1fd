/*
 * Extends CommonResult with one list of ContactEntityAddress, stored and returned by reference, so
 * callers share the same list and it is null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.util.List;

public class VCardInfoBean extends CommonResult {
    private List<ContactEntityAddress> list;

    public List<ContactEntityAddress> getList() {
        return list;
    }

    public void setList(List<ContactEntityAddress> list) {
        this.list = list;
    }
}
