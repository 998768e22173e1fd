/*
 * Holds a where string with its argument array; the one-argument constructor leaves args null.
 */
package f.h.a.f.a.entity;

/**
 * File Description : 查询条件
 */

public class QueryClause {

    public String where;

    public Object args[];

    public QueryClause(String where) {
        this.setWhere(where);
    }

    public Object[] getArgs() {
        return args;
    }

    public String getWhere() {
        return where;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public QueryClause(String where, Object[] args) {
        this.setWhere(where);
        this.setArgs(args);
    }
}
