/*
 * Serializable holder for two strings and a list of TransApiItemBean, set and read through plain
 * accessors with no checks or defaults.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

public class TransApiBean implements Serializable {
    private String from_lang;
    private String to_lang;
    private List<TransApiItemBean> trans_result;

    /**
     * Accessor names keep the underscores, so the bean properties are from_lang, to_lang and
     * trans_result.
     */
    public String getFrom_lang() {
        return from_lang;
    }

    public String getTo_lang() {
        return to_lang;
    }

    public List<TransApiItemBean> getTrans_result() {
        return trans_result;
    }

    public void setFrom_lang(String fromLang) {
        this.from_lang = fromLang;
    }

    public void setTo_lang(String toLang) {
        this.to_lang = toLang;
    }

    public void setTrans_result(List<TransApiItemBean> transResult) {
        this.trans_result = transResult;
    }
}
