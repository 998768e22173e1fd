/*
 * Adds a feedback URL and a list of question items to the fields inherited from CommonResult.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class QuestionBean extends CommonResult {

    private String feedBackUrl;
    /**
     * Left null until setList is called, unlike the organization beans' lists, so readers must
     * check it.
     */
    private List<QuestionItemBean> list;

    public String getFeedBackUrl() {
        return feedBackUrl;
    }

    public void setFeedBackUrl(String feedBackUrl) {
        this.feedBackUrl = feedBackUrl;
    }

    public List<QuestionItemBean> getList() {
        return list;
    }

    public void setList(List<QuestionItemBean> list) {
        this.list = list;
    }
}
