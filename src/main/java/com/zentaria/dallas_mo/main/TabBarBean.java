/*
 * Extends CommonResult with a list of BottomTabBean entries, held by reference through a plain
 * getter and setter.
 */
package com.zentaria.dallas_mo.main;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.fragments.bottom.BottomTabBean;

import java.util.List;

public class TabBarBean extends CommonResult {
    List<BottomTabBean> list;

    public List<BottomTabBean> getList() {
        return list;
    }

    public void setList(List<BottomTabBean> list) {
        this.list = list;
    }
}
