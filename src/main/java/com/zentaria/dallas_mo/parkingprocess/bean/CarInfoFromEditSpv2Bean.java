package com.zentaria.dallas_mo.parkingprocess.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 * Reply of AppParkingManage-GetCarInfoFromEditSpv2: one record per car, each a list of name/value
 * rows (licence, make, model, year, state, photo URLs separated by ';').
 */
public class CarInfoFromEditSpv2Bean extends CommonResult {
    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    public static class ListBean {
        private List<ItemBean> List;

        public List<ItemBean> getList() {
            return List;
        }

        public void setList(List<ItemBean> list) {
            List = list;
        }
    }

    public static class ItemBean {
        private String Name;
        private String Value;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }
    }
}
