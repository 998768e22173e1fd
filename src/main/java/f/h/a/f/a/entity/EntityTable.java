/*
 * Holds one table's name, its primary key column and the other columns keyed by name. Fields are
 * filled through setters or directly, and the constructor ignores its argument.
 */
package f.h.a.f.a.entity;

import java.util.LinkedHashMap;

/**
 * File Description : 解析获取注释的字段信息类
 */

public final class EntityTable {

    public String tableName;

    public AutoGenColumn primaryKey;

    /**
     * Insertion order is kept, and CursorUtils reads columns in this order.
     */
    public LinkedHashMap<String, EntityColumn> columns = new LinkedHashMap<>();

    public EntityTable(Class<?> entityClass) {


    }

    public LinkedHashMap<String, EntityColumn> getColumns() {
        return columns;
    }

    public AutoGenColumn getPrimaryKey() {
        return primaryKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setPrimaryKey(AutoGenColumn primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
