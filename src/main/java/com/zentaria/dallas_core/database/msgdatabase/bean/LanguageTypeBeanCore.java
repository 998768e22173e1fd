/*
 * Holds one language entry's three names as a Serializable bean, and fastjson reads and writes
 * each field under the key in its JSONField annotation rather than under a key taken from the
 * getter name.
 */
package com.zentaria.dallas_core.database.msgdatabase.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LanguageTypeBeanCore implements Serializable {
    @JSONField(name = "EmpName")
    private String EmpName;

    @JSONField(name = "EnName")
    private String EnName;

    @JSONField(name = "ChineseName")
    private String ChineseName;

    public String getChineseName() {
        return ChineseName;
    }

    public String getEmpName() {
        return EmpName;
    }

    public String getEnName() {
        return EnName;
    }


    public void setChineseName(String chineseName) {
        ChineseName = chineseName;
    }

    public void setEmpName(String empName) {
        EmpName = empName;
    }

    public void setEnName(String enName) {
        EnName = enName;
    }

    @Override
    public String toString() {
        // Builds JSON-shaped text by plain concatenation, so values go in unchanged and a null
        // name prints as "null" inside quotes.
        return "{" +
                "\"EmpName\":\"" + EmpName + '\"' +
                ",\"EnName\":\"" + EnName + '\"' +
                ",\"ChineseName\":\"" + ChineseName + '\"' +
                '}';
    }
}
