package com.zentaria.dallas_mo.translate;

import com.zentaria.dallas_mo.message.bean.TransApiItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * The translation service's reply (fastjson): source and target language and the translated
 * segments, one per line of the query.
 */
public class TransResult implements Serializable {
    private String from;
    private String to;
    private List<TransResultBean> trans_result;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public List<TransResultBean> getTrans_result() {
        return trans_result;
    }

    public void setTrans_result(List<TransResultBean> trans_result) {
        this.trans_result = trans_result;
    }

    /** One translated segment: source text and translated text (the bean {@link TransApiItemBean}). */
    public static class TransResultBean extends TransApiItemBean {
    }
}
