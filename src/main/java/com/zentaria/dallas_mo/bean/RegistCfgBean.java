/*
 * Models a registration configuration response: besides the CommonResult fields it holds a dialog
 * type, a server IP and a list of ListBean entries. Each entry bundles the strings for one API
 * endpoint: account type, API id, function and url, company id and show fields, domain, key
 * parameter and result, and user keys for app and PC. It also carries an in-memory selection flag.
 * Values are kept exactly as set; no method parses or validates them.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class RegistCfgBean extends CommonResult {

    private String DialogType;
    private String ServerIP;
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

    /**
     * The parameter has the same name as the field, so the this qualifier is what makes the
     * assignment reach the field; without it the parameter would be assigned to itself and the
     * list would stay null.
     */
    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * Static nested, so instances exist without an enclosing bean; all its string fields start
     * null.
     */
    public static class ListBean {

        private String AccountType;
        private String ApiFunc;
        private String ApiId;
        private String ApiUrl;
        private String CompanyId;
        private String CompanyShowe;
        private String CompanyShowf;
        private String CompanyShowj;
        private String Domain;
        private String FunctionType;
        private String KeyParameter;
        private String KeyResult;
        private String UserKeyApp;
        private String UserKeyPc;
        /**
         * The only field in ListBean with an explicit initial value, so a new entry always starts
         * unselected; as a primitive it can never be null.
         */
        private boolean isChick=false;//代表是否点选

        /**
         * Boolean accessors use the is/set prefix pair, so JavaBeans introspection sees this as a
         * property named chick rather than isChick.
         */
        public boolean isChick() {
            return isChick;
        }

        public void setChick(boolean chick) {
            isChick = chick;
        }

        public String getAccountType() {
            return AccountType;
        }

        public void setAccountType(String AccountType) {
            this.AccountType = AccountType;
        }

        public String getApiFunc() {
            return ApiFunc;
        }

        public void setApiFunc(String ApiFunc) {
            this.ApiFunc = ApiFunc;
        }

        public String getApiId() {
            return ApiId;
        }

        public void setApiId(String ApiId) {
            this.ApiId = ApiId;
        }

        public String getApiUrl() {
            return ApiUrl;
        }

        public void setApiUrl(String ApiUrl) {
            this.ApiUrl = ApiUrl;
        }

        public String getCompanyId() {
            return CompanyId;
        }

        public void setCompanyId(String CompanyId) {
            this.CompanyId = CompanyId;
        }

        public String getCompanyShowe() {
            return CompanyShowe;
        }

        public void setCompanyShowe(String CompanyShowe) {
            this.CompanyShowe = CompanyShowe;
        }

        public String getCompanyShowf() {
            return CompanyShowf;
        }

        public void setCompanyShowf(String CompanyShowf) {
            this.CompanyShowf = CompanyShowf;
        }

        public String getCompanyShowj() {
            return CompanyShowj;
        }

        public void setCompanyShowj(String CompanyShowj) {
            this.CompanyShowj = CompanyShowj;
        }

        public String getDomain() {
            return Domain;
        }

        public void setDomain(String Domain) {
            this.Domain = Domain;
        }

        public String getFunctionType() {
            return FunctionType;
        }

        public void setFunctionType(String FunctionType) {
            this.FunctionType = FunctionType;
        }

        public String getKeyParameter() {
            return KeyParameter;
        }

        public void setKeyParameter(String KeyParameter) {
            this.KeyParameter = KeyParameter;
        }

        public String getKeyResult() {
            return KeyResult;
        }

        public void setKeyResult(String KeyResult) {
            this.KeyResult = KeyResult;
        }

        public String getUserKeyApp() {
            return UserKeyApp;
        }

        public void setUserKeyApp(String UserKeyApp) {
            this.UserKeyApp = UserKeyApp;
        }

        public String getUserKeyPc() {
            return UserKeyPc;
        }

        public void setUserKeyPc(String UserKeyPc) {
            this.UserKeyPc = UserKeyPc;
        }
    }
}
