/*
 * Response wrapper with a two-level list. Each ListBean is a company, with a name and an id,
 * holding its own list of ListBean1 entries. Each entry describes one API function through the
 * ApiId, FunctionName, Key, ApiFunc and ApiUrl strings. The isChick flag on a company is local
 * state kept beside the received data and starts false.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 * 接口Bean
 * （检查当前APP组件是否需要展示）
 */
public class GetRegistCfg extends CommonResult {
    /**
     * Null until set.
     */
    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    public static class ListBean {

        private String CompanyName;
        private String CompanyId;
        /**
         * ListBean.ListBean1 here and the plain ListBean1 in the accessors name the same nested
         * class.
         */
        private List<ListBean.ListBean1> List;
        /**
         * Starts false, and only setChick changes it here.
         */
        private boolean isChick = false;

        public String getCompanyName() {
            return CompanyName;
        }

        public String getCompanyId() {
            return CompanyId;
        }

        public List<ListBean1> getList() {
            return List;
        }

        public void setCompanyName(String CompanyName) {
            this.CompanyName = CompanyName;
        }

        public void setCompanyId(String CompanyId) {
            this.CompanyId = CompanyId;
        }

        public void setList(List<ListBean1> List) {
            this.List = List;
        }

        public boolean isChick() {
            return isChick;
        }

        public void setChick(boolean chick) {
            isChick = chick;
        }

        /**
         * One API entry; all five fields are plain strings, stored without checks.
         */
        public static class ListBean1 {

            private String ApiId;
            private String FunctionName;
            private String Key;
            private String ApiFunc;
            private String ApiUrl;

            public String getApiId() {
                return ApiId;
            }

            public String getFunctionName() {
                return FunctionName;
            }

            public String getKey() {
                return Key;
            }

            public String getApiFunc() {
                return ApiFunc;
            }

            public String getApiUrl() {
                return ApiUrl;
            }

            public void setApiId(String ApiId) {
                this.ApiId = ApiId;
            }

            public void setFunctionName(String FunctionName) {
                this.FunctionName = FunctionName;
            }

            public void setKey(String Key) {
                this.Key = Key;
            }

            public void setApiFunc(String ApiFunc) {
                this.ApiFunc = ApiFunc;
            }

            public void setApiUrl(String ApiUrl) {
                this.ApiUrl = ApiUrl;
            }

        }

    }
}
