/*
 * Holds the visiting-card reply as a plain serializable bean: status text, message and a list of
 * employee entries. Each entry keeps both employee ids, department, position and mail as text,
 * exactly as received, with no parsing or validation.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AppFulltimeHomepage-GetEmpVistingCard: the employee visiting card.
 */
public class HomeDeptBean implements Serializable {

    private String isOK;
    private String msg;
    /**
     * Entry list; it is null until setList is called, so callers must check it before reading an
     * entry.
     */
    private List<HomeDeptItemBean> list;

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

    public List<HomeDeptItemBean> getList() {
        return list;
    }

    public void setList(List<HomeDeptItemBean> list) {
        this.list = list;
    }

    /**
     * One employee entry; all five fields are plain strings.
     */
    public static class HomeDeptItemBean implements Serializable {

        private String empId;
        /**
         * Kept separately from empId; the two are never compared or derived from each other here.
         */
        private String eeid;
        private String dept;
        private String position;
        private String mail;

        public String getEmpId() {
            return empId;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public String getEeid() {
            return eeid;
        }

        public void setEeid(String eeid) {
            this.eeid = eeid;
        }

        public String getDept() {
            return dept;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getMail() {
            return mail;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }

    }

}
