/*
 * Holds the project rows of a gateway reply, on top of CommonResult's status fields.
 */
package com.zentaria.dallas_core.bean;

import java.util.List;

/**
 * Reply of the TAT project list: one row per project and zone.
 */
public class TATProjectBeanX extends CommonResult {

    /**
     * Named List after the reply's key; in type positions such as List<Project>, the name still
     * means java.util.List.
     */
    private List<Project> List;

    public List<Project> getList() {
        return List;
    }

    public void setList(List<Project> list) {
        List = list;
    }

    public static class Project {
        private String ProjectCode;
        private String ZoneCode;

        public String getProjectCode() {
            return ProjectCode;
        }

        public void setProjectCode(String projectCode) {
            ProjectCode = projectCode;
        }

        public String getZoneCode() {
            return ZoneCode;
        }

        public void setZoneCode(String zoneCode) {
            ZoneCode = zoneCode;
        }
    }
}
