/*
 * Response type that extends CommonResult with two independent lists: list holds
 * ChatSettingItemBean entries and list2 holds QuestionItemBean entries, and each is null until
 * set.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class ChatSettingBean  extends CommonResult {

    private List<ChatSettingItemBean> list;

    private List<QuestionItemBean> list2;

    public List<ChatSettingItemBean> getList() {
        return list;
    }

    public List<QuestionItemBean> getList2() {
        return list2;
    }

    public void setList(List<ChatSettingItemBean> list) {
        this.list = list;
    }

    public void setList2(List<QuestionItemBean> list2) {
        this.list2 = list2;
    }
}
