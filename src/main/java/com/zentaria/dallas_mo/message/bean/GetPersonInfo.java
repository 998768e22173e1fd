/*
 * Carries a person-information reply on top of CommonResult: a dialog type, a server address, and
 * a list of entries, each holding a department abbreviation and three name forms (employee,
 * English and passport). Every value is a plain string with no checks, and the getter hands back
 * the stored list itself.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GetPersonInfo extends CommonResult{

    private String DialogType;
    private String ServerIP;
    /**
     * Named List like the imported interface; in expressions inside this class the bare name means
     * this field, not the type.
     */
    private List<ListBean> List;

    public String getDialogType() {
        return DialogType;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * Not Serializable, unlike the entry types in several sibling beans.
     */
    public static class ListBean {

        private String DeptAbbr;
        private String EmpName;
        private String EnglishName;
        private String PassportName;

        public String getDeptAbbr() {
            return DeptAbbr;
        }

        public void setDeptAbbr(String DeptAbbr) {
            this.DeptAbbr = DeptAbbr;
        }

        public String getEmpName() {
            return EmpName;
        }

        public void setEmpName(String EmpName) {
            this.EmpName = EmpName;
        }

        public String getEnglishName() {
            return EnglishName;
        }

        public void setEnglishName(String EnglishName) {
            this.EnglishName = EnglishName;
        }

        public String getPassportName() {
            return PassportName;
        }

        public void setPassportName(String PassportName) {
            this.PassportName = PassportName;
        }
    }
}
