/*
 * Holds a version name, a version number and an app url as plain strings in a Serializable bean,
 * with no logic beyond getters and setters.
 */
package com.zentaria.dallas_mo.checkupdate;

import java.io.Serializable;

public class ZZJDCVersionDataBean implements Serializable {

    private String versionName;
    /**
     * Kept as text, so comparing two values needs parsing first; as strings, "10" sorts before
     * "9".
     */
    private String versionNum;

    private String appUrl;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }



    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

}
