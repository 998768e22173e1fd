/*
 * Response wrapper that adds a list of entries to CommonResult's fields, each entry an integer Id
 * with a Name and a Url.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 * 接口Bean
 * （APP协议接口模板）
 */
public class GetAgreement extends CommonResult {
    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    public static class ListBean {
        /**
         * The fields are public and also have getters and setters, and both routes reach the same
         * value.
         */
        public int Id;
        public String Name;
        public String Url;


        public int getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public String getUrl() {
            return Url;
        }

        public void setId(int id) {
            Id = id;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
