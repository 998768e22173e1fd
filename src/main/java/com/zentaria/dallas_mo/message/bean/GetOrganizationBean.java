/*
 * Describes an organization reply on top of CommonResult: a default department code, a dialog
 * type, a server address, a list of id/name pairs and a list of person records. The outer class
 * declares no Serializable of its own, while both nested types do. Getters return the stored lists
 * directly, so changes a caller makes to a returned list show up in this object.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

public class GetOrganizationBean extends CommonResult {

    private String DialogType;
    private String DefaultDeptCode;
    private String ServerIP;
    /**
     * The field is named List, like the imported java.util.List. In a type position the name still
     * means the interface, but inside this class a bare List in an expression means this field,
     * because a variable wins over a type there.
     */
    private List<ListBean> List;
    private List<List2Bean> List2;

    public String getDialogType() {
        return DialogType;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public String getDefaultDeptCode() {
        return DefaultDeptCode;
    }

    public void setDefaultDeptCode(String DefaultDeptCode) {
        this.DefaultDeptCode = DefaultDeptCode;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    public List<List2Bean> getList2() {
        return List2;
    }

    public void setList2(List<List2Bean> List2) {
        this.List2 = List2;
    }

    /**
     * Pairs an Id with a display Name, both kept as strings.
     */
    public static class ListBean implements Serializable{

        private String Id;
        private String Name;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }

    /**
     * One person entry; besides ids and codes it keeps several name forms (full, Chinese, English)
     * and a photo path.
     */
    public static class List2Bean implements Serializable{

        private String Sub;
        private String SubDept;
        private String EmpId;
        private String TitleCode;
        private String FullName;
        /**
         * Starts as an empty string rather than null, so getPhotoPath returns "" until a value is
         * set; passing null to the setter still stores null.
         */
        private String PhotoPath="";
        private String empRole;
        private String accountId;
        private String chineseName;
        private String enName;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getChineseName() {
            return chineseName;
        }

        public void setChineseName(String chineseName) {
            this.chineseName = chineseName;
        }

        public String getEnName() {
            return enName;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        public String getSub() {
            return Sub;
        }

        public void setSub(String Sub) {
            this.Sub = Sub;
        }

        public String getSubDept() {
            return SubDept;
        }

        public void setSubDept(String SubDept) {
            this.SubDept = SubDept;
        }

        public String getEmpId() {
            return EmpId;
        }

        public void setEmpId(String EmpId) {
            this.EmpId = EmpId;
        }

        public String getEmpRole() {
            return empRole;
        }

        public void setEmpRole(String empRole) {
            this.empRole = empRole;
        }

        public String getTitleCode() {
            return TitleCode;
        }

        public void setTitleCode(String TitleCode) {
            this.TitleCode = TitleCode;
        }

        public String getFullName() {
            return FullName;
        }

        public void setFullName(String FullName) {
            this.FullName = FullName;
        }

        public String getPhotoPath() {
            return PhotoPath;
        }

        public void setPhotoPath(String PhotoPath) {
            this.PhotoPath = PhotoPath;
        }
    }
}
