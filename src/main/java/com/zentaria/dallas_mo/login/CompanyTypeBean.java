/*
 * Models a server reply that carries a list of company types on top of the shared CommonResult
 * fields. Each entry holds an id, a description and a flag string.
 */
package com.zentaria.dallas_mo.login;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

public class CompanyTypeBean extends CommonResult{

    private List<CompanyType> list;

    public List<CompanyType> getList() {
        return list;
    }

    public void setList(List<CompanyType> list) {
        this.list = list;
    }

    /**
     * One list entry. The capitalised field names match the keys of the parsed reply, and the
     * getters and setters expose them in bean form.
     */
    public static class CompanyType implements Serializable{
        private String Id;
        private String CodeDesc1;
        private String EeidFlag;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getCodeDesc1() {
            return CodeDesc1;
        }

        public void setCodeDesc1(String codeDesc1) {
            CodeDesc1 = codeDesc1;
        }

        public String getEeidFlag() {
            return EeidFlag;
        }

        public void setEeidFlag(String eeidFlag) {
            EeidFlag = eeidFlag;
        }
    }
}
