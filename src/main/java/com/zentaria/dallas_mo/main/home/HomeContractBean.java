/*
 * Holds the home-page layout reply as a plain serializable bean: the status text, a message and a
 * list of card entries. Each entry names its card type and the Func that loads it, and carries a
 * success flag.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AppFrame-GetPhoneHomepageSpv2: the home-page cards, each with its type ("3" work, "4" attendance) and the Func that loads it.
 */
public class HomeContractBean implements Serializable {

    private String isOK;
    private String msg;
    /**
     * Card list in reply order; it is null until setList is called.
     */
    private List<HomeContractItemBean> list;

    public String getIsOK() {
        return isOK;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<HomeContractItemBean> getList() {
        return list;
    }

    public void setList(List<HomeContractItemBean> list) {
        this.list = list;
    }

    /**
     * One card entry; func is the name a caller uses to request that card's own data.
     */
    public static class HomeContractItemBean implements Serializable {

        private String type;
        private String func;
        /**
         * A real boolean, unlike the text isOK of the reply; it is false unless set.
         */
        private boolean success;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFunc() {
            return func;
        }

        public void setFunc(String func) {
            this.func = func;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

    }

}
