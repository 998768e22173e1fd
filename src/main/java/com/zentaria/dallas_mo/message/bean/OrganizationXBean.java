/*
 * Groups people in two levels: an OrganizationXBean keyed by SubDept holds ListBean groups keyed
 * by TitleCode, and each group holds ListBeanX person entries with the same ten string fields as
 * the flat organization entry. A caller creates the outer bean, adds title groups through
 * getListBeans, then adds people to each group through getListBeanXES. Both lists start empty and
 * both getters return the live instances, so these additions land in the bean. The code does not
 * check that a person's SubDept or TitleCode matches the group holding it, nor does it stop two
 * groups sharing one TitleCode.
 */
package com.zentaria.dallas_mo.message.bean;

import java.util.ArrayList;
import java.util.List;

public class OrganizationXBean {

    private String SubDept;
    /**
     * Empty at construction, so getListBeans is non-null until setListBeans replaces it; the
     * setter keeps the given list by reference.
     */
    private List<ListBean> listBeans = new ArrayList<>();

    public OrganizationXBean(String subDept) {
        SubDept = subDept;
    }

    public String getSubDept() {
        return SubDept;
    }

    public void setSubDept(String SubDept) {
        this.SubDept = SubDept;
    }

    /**
     * Returns the stored list itself, so adding a title group to the result changes this bean.
     */
    public List<ListBean> getListBeans() {
        return listBeans;
    }

    public void setListBeans(List<ListBean> listBeans) {
        this.listBeans = listBeans;
    }

    @Override
    public String toString() {
        return "OrganizationXBean{" +
                "SubDept='" + SubDept + '\'' +
                ", listBeans=" + listBeans +
                '}';
    }

    /**
     * Middle level: one title group, keyed by TitleCode, whose people are kept in listBeanXES.
     */
    public static class ListBean {

        private String TitleCode;
        /**
         * Starts empty and getListBeanXES hands back this same list, so callers fill the group by
         * adding to it; adding two people gives this group a list of size 2 with no copy made.
         */
        private List<ListBeanX> listBeanXES = new ArrayList<>();

        public ListBean(String titleCode) {
            TitleCode = titleCode;
        }

        public String getTitleCode() {
            return TitleCode;
        }

        public void setTitleCode(String TitleCode) {
            this.TitleCode = TitleCode;
        }

        public List<ListBeanX> getListBeanXES() {
            return listBeanXES;
        }

        public void setListBeanXES(List<ListBeanX> listBeanXES) {
            this.listBeanXES = listBeanXES;
        }

        @Override
        public String toString() {
            // Prints the nested entries through each ListBeanX's own toString, so the output
            // carries only the fields that method includes.
            return "ListBean{" +
                    "TitleCode='" + TitleCode + '\'' +
                    ", listBeanXES=" + listBeanXES +
                    '}';
        }

        /**
         * Person entry, field for field the same as the flat organization bean's entry, so a value
         * can be moved between the two by passing the same ten getters in the same order.
         */
        public static class ListBeanX {

            private String SubDept;
            private String TitleCode;
            private String EmpId;
            private String FullName;
            /**
             * The constructor overwrites this empty default with its argument, so passing null
             * stores null.
             */
            private String PhotoPath = "";
            private String Sub;
            private String accountId;
            private String empRole;
            private String chineseName;
            private String enName;

            /**
             * Ten String parameters: swapping two of them compiles without error, so the order
             * must follow the field list.
             */
            public ListBeanX(String subDept, String titleCode, String empId, String fullName, String photoPath, String sub, String accountId, String empRole, String chineseName, String enName) {
                SubDept = subDept;
                TitleCode = titleCode;
                EmpId = empId;
                FullName = fullName;
                PhotoPath = photoPath;
                Sub = sub;
                this.accountId = accountId;
                this.empRole = empRole;
                this.chineseName = chineseName;
                this.enName = enName;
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

            public String getAccountId() {
                return accountId;
            }

            public void setAccountId(String accountId) {
                this.accountId = accountId;
            }

            public String getEmpRole() {
                return empRole;
            }

            public void setEmpRole(String empRole) {
                this.empRole = empRole;
            }

            public String getSubDept() {
                return SubDept;
            }

            public void setSubDept(String SubDept) {
                this.SubDept = SubDept;
            }

            public String getTitleCode() {
                return TitleCode;
            }

            public void setTitleCode(String TitleCode) {
                this.TitleCode = TitleCode;
            }

            public String getEmpId() {
                return EmpId;
            }

            public void setEmpId(String EmpId) {
                this.EmpId = EmpId;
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

            public String getSub() {
                return Sub;
            }

            public void setSub(String Sub) {
                this.Sub = Sub;
            }

            /**
             * Omits accountId, empRole, chineseName and enName from the text.
             */
            @Override
            public String toString() {
                return "ListBeanX{" +
                        "SubDept='" + SubDept + '\'' +
                        ", TitleCode='" + TitleCode + '\'' +
                        ", EmpId='" + EmpId + '\'' +
                        ", FullName='" + FullName + '\'' +
                        ", PhotoPath='" + PhotoPath + '\'' +
                        ", Sub='" + Sub + '\'' +
                        '}';
            }
        }
    }
}
