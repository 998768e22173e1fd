/*
 * Models an update-check response: a message, an ok flag and an update flag as strings, plus a
 * list of VersionInfoItem entries. Both classes are Serializable, so the whole tree can be passed
 * or stored as one object. When fastjson fills the items, the JSONField alternateNames let one
 * item class accept either of two key spellings for version, url, code and description.
 */
package com.zentaria.dallas_mo.checkupdate;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class VersionInfo implements Serializable {

    private String msg;
    private String isOk;
    private String updateFlag;
    /**
     * Stays null until setList is called, so a null list and an empty list are distinct states
     * here.
     */
    private List<VersionInfoItem> list;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getIsOk() {
        return isOk;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public List<VersionInfoItem> getList() {
        return list;
    }

    public void setList(List<VersionInfoItem> list) {
        this.list = list;
    }

    public static class VersionInfoItem implements Serializable {

        /**
         * During fastjson parsing either key fills this field, so a payload with "Version": "2.1"
         * and one with "AndroidVer": "2.1" both give a version of 2.1.
         */
        @JSONField(alternateNames = {"Version", "AndroidVer"})
        private String version;
        @JSONField(alternateNames = {"UpdateUrl", "AndroidUpdateUrl"})
        private String updateUrl;
        /**
         * A primitive int, so a payload with neither key leaves versionCode at 0 rather than null,
         * while "AndroidVersionCode": 12 sets it to 12.
         */
        @JSONField(alternateNames = {"VersionCode", "AndroidVersionCode"})
        private int versionCode;
        @JSONField(alternateNames = {"VersionDesc", "AndroidVersionDesc"})
        private String versionDesc;
        /**
         * These description variants and packageSize carry no alternate names, and packageSize is
         * kept as text rather than as a number.
         */
        private String versionDescCn;
        private String versionDescBx;
        private String versionDescEn;
        private String versionDescId;
        private String packageSize;

        public String getPackageSize() {
            return packageSize;
        }

        public void setPackageSize(String packageSize) {
            this.packageSize = packageSize;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }

        public String getVersionDescCn() {
            return versionDescCn;
        }

        public void setVersionDescCn(String versionDescCn) {
            this.versionDescCn = versionDescCn;
        }

        public String getVersionDescBx() {
            return versionDescBx;
        }

        public void setVersionDescBx(String versionDescBx) {
            this.versionDescBx = versionDescBx;
        }

        public String getVersionDescEn() {
            return versionDescEn;
        }

        public void setVersionDescEn(String versionDescEn) {
            this.versionDescEn = versionDescEn;
        }

        public String getVersionDescId() {
            return versionDescId;
        }

        public void setVersionDescId(String versionDescId) {
            this.versionDescId = versionDescId;
        }
    }
}
