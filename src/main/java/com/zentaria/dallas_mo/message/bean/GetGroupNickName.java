/*
 * A CommonResult subtype pairing a list of GetGroupNickNameItem rows with one noticeInfo string;
 * getList returns the stored list itself, which is null until set.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GetGroupNickName extends CommonResult{

    private List<GetGroupNickNameItem> list;
    private String noticeInfo;

    public List<GetGroupNickNameItem> getList() {
        return list;
    }

    public String getNoticeInfo() {
        return noticeInfo;
    }

    public void setList(List<GetGroupNickNameItem> list) {
        this.list = list;
    }

    public void setNoticeInfo(String noticeInfo) {
        this.noticeInfo = noticeInfo;
    }
}
