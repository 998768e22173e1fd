/*
 * Wraps a sign log reply on top of CommonResult as one list of steps, each with a route flag, a
 * route name, an explanation and a time. It only stores and returns values, and the steps stay in
 * whatever order the list was filled.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GetSignLogBean extends CommonResult {
    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    public static class ListBean {

        private String RouteFlag;
        private String RouteName;
        private String OptExplain;
        /**
         * Held as text; nothing here parses it, so any format checks on the time happen in
         * callers.
         */
        private String OptTime;

        public String getRouteFlag() {
            return RouteFlag;
        }

        public void setRouteFlag(String RouteFlag) {
            this.RouteFlag = RouteFlag;
        }

        public String getRouteName() {
            return RouteName;
        }

        public void setRouteName(String RouteName) {
            this.RouteName = RouteName;
        }

        public String getOptExplain() {
            return OptExplain;
        }

        public void setOptExplain(String OptExplain) {
            this.OptExplain = OptExplain;
        }

        public String getOptTime() {
            return OptTime;
        }

        public void setOptTime(String OptTime) {
            this.OptTime = OptTime;
        }
    }
}
