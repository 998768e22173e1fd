package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * One common question of the team (helpdesk) chat: its name and the web page that answers it.
 */
public class QuestionItemBean implements Serializable {
    private String questionName;
    private String webUrls;
    private String feedBackUrl;

    public String getFeedBackUrl() {
        return feedBackUrl;
    }

    public String getQuestionName() {
        return questionName;
    }

    public String getWebUrls() {
        return webUrls;
    }

    public void setFeedBackUrl(String feedBackUrl) {
        this.feedBackUrl = feedBackUrl;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public void setWebUrls(String webUrls) {
        this.webUrls = webUrls;
    }
}
