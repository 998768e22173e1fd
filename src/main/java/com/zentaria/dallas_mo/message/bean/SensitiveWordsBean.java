package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;
import java.util.List;

/**
 * Reply listing the sensitive words that chat input is checked against.
 */
public class SensitiveWordsBean extends CommonResult {
    private List<SensitiveWordItemBean> list;

    public List<SensitiveWordItemBean> getList() {
        return list;
    }

    public void setList(List<SensitiveWordItemBean> list) {
        this.list = list;
    }
}
