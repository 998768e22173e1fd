/*
 * Extends CommonResult with a String id and two lists, one of WordChainItemInfoBean and one of
 * WordChainDetailBean, held by reference.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class WordChainInsResultBean extends CommonResult {
    private String ChainId;
    /**
     * A field named List coexists with the type List, as Java keeps variable and type names apart;
     * the java.util.List spelled out below is that same type.
     */
    private List<WordChainItemInfoBean> List;
    private java.util.List<WordChainDetailBean> List2;

    public String getChainId() {
        return ChainId;
    }

    public java.util.List<WordChainItemInfoBean> getList() {
        return List;
    }

    public java.util.List<WordChainDetailBean> getList2() {
        return List2;
    }

    public void setChainId(String chainId) {
        ChainId = chainId;
    }

    public void setList(java.util.List<WordChainItemInfoBean> list) {
        List = list;
    }

    public void setList2(java.util.List<WordChainDetailBean> list2) {
        List2 = list2;
    }
}
