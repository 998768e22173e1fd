/*
 * Answers a file-send check on top of CommonResult with a validity flag and a list of people, each
 * given by number, name and permit type. The nested entries declare Serializable, while the outer
 * class declares none itself.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

public class GetSendFileBean extends CommonResult {
    /**
     * Kept as a String, so callers compare text rather than test a boolean.
     */
    private String isValid;
    private List<ListDTO> list;

    public String getIsValid() {
        return isValid;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    /**
     * permitType is also a String, and this class attaches no meaning to its values.
     */
    public static class ListDTO implements Serializable {
        private String empNo;
        private String empName;
        private String permitType;

        public String getEmpName() {
            return empName;
        }

        public String getEmpNo() {
            return empNo;
        }

        public String getPermitType() {
            return permitType;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public void setEmpNo(String empNo) {
            this.empNo = empNo;
        }

        public void setPermitType(String permitType) {
            this.permitType = permitType;
        }
    }
}
