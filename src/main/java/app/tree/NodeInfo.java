/*
 * Holds one person's contact details as public strings, set once through the constructor and read
 * back through getters, with no checks and no derived values.
 */
package app.tree;

public class NodeInfo {

    public String displayName;
    public String deptNo;
    public String email;
    public String empNo;
    public String name;
    public String phone;
    public String photo;
    public String title;

    /**
     * The parameter order differs from the field order, so passing values in field order would put
     * them into the wrong fields.
     */
    public NodeInfo(String email, String deptNo, String empNo, String title, String displayName, String phone, String photo, String name) {
        this.email = email;
        this.deptNo = deptNo;
        this.empNo = empNo;
        this.title = title;
        this.displayName = displayName;
        this.phone = phone;
        this.photo = photo;
        this.name = name;
    }

    public String getEmailAlias() {
        return email;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getName() {
        return displayName;
    }

    public String getEmail() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDeptNo() {
        return deptNo;
    }

    public String getPhone() {
        return phone;
    }
}
