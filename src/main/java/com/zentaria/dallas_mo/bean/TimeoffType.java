/*
 * Holds a list of time-off types together with a remark, on top of CommonResult. Each Type pairs a
 * parent code and text with a child code and text plus a Seq value, and the sample comment shows
 * parent and child text that can be identical. Codes such as "02" and "012" are strings, so their
 * leading zeros are kept.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

public class TimeoffType extends CommonResult {
    private List<Type> list;
    /**
     * Free text carried alongside the list; nothing here reads it.
     */
    private String remark;


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<Type> getList() {
        return list;
    }

    public void setList(List<Type> list) {
        this.list = list;
    }

    /**
     * Implements Serializable, so single Type instances can be written with Java serialization
     * apart from the enclosing result.
     */
    public static class Type implements Serializable {

        /**
         * ParentCode : 02
         * ParentText : Annual leave
         * ChildCode : 012
         * ChildText : Annual leave
         * Seq : 1
         */

        private String ParentCode;
        private String ParentText;
        private String ChildCode;
        private String ChildText;
        /**
         * Seq is stored as text, so comparing two values as strings orders "10" before "2".
         */
        private String Seq;


        public String getParentCode() {
            return ParentCode;
        }

        public void setParentCode(String parentCode) {
            ParentCode = parentCode;
        }

        public String getParentText() {
            return ParentText;
        }

        public void setParentText(String parentText) {
            ParentText = parentText;
        }

        public String getChildCode() {
            return ChildCode;
        }

        public void setChildCode(String childCode) {
            ChildCode = childCode;
        }

        public String getChildText() {
            return ChildText;
        }

        public void setChildText(String childText) {
            ChildText = childText;
        }

        public String getSeq() {
            return Seq;
        }

        public void setSeq(String seq) {
            Seq = seq;
        }


    }
}
