/*
 * Holds a count, a content string and a list of MsgSendsItemBean entries as plain Serializable
 * data.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

public class MsgSendsBean implements Serializable {

    private String num;
    private String content;
    private List<MsgSendsItemBean> list;

    public String getContent() {
        return content;
    }

    public List<MsgSendsItemBean> getList() {
        return list;
    }

    public String getNum() {
        return num;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setList(List<MsgSendsItemBean> list) {
        this.list = list;
    }

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public String toString() {
        // Writes only num and content as JSON text, without escaping, and leaves list out; a null
        // field prints as null inside quotes.
        return "{\"num\":\""+num+"\",\"content\":\""+content+"\"}";
    }
}
