/*
 * Extends CommonResult with one list of EmotionGifItemBean entries, which stays null until setList
 * is called.
 */
package com.zentaria.dallas_core.bean;

import java.util.List;

public class EmotionGifBean extends CommonResult {
    private List<EmotionGifItemBean> list;

    public List<EmotionGifItemBean> getList() {
        return list;
    }

    public void setList(List<EmotionGifItemBean> list) {
        this.list = list;
    }
}
