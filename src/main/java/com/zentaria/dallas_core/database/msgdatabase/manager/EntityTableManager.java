package com.zentaria.dallas_core.database.msgdatabase.manager;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import f.h.a.f.a.annotation.ColumnDef;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.IgnoreColumn;
import f.h.a.f.a.annotation.Table;
import f.h.a.f.a.entity.AutoGenColumn;
import f.h.a.f.a.entity.EntityColumn;
import f.h.a.f.a.entity.EntityTable;
import f.h.a.f.a.log.Logger;
import f.h.a.f.a.type.SqlTypes;

/**
 * Reads an entity class's table mapping from its annotations (cached per class) and makes sure its
 * table exists in a database. Both annotation sets are read: f.h.a.f.a.annotation (Table, ColumnDef,
 * GeneratedColumn, IgnoreColumn) and msgdatabase.annotation (Table, Column, PrimaryKey, NotDBColumn).
 */
public class EntityTableManager {

    /**
     * This cache is keyed by class and filled only after a primary key is found, so a class
     * without one is rebuilt and throws again on every call.
     */
    private static final Map<Class<?>, EntityTable> TABLES = new ConcurrentHashMap<>();
    /** Tables already checked, per open database. */
    private static final Map<Object, Set<String>> CHECKED = new ConcurrentHashMap<>();

    /**
     * Table name from @Table (else the simple class name). Every non-static, non-transient field
     * of the class and its superclasses that is not @IgnoreColumn and has a storable type is a
     * column; the column name is taken from @ColumnDef/@GeneratedColumn, else the field name. The
     * first @GeneratedColumn found, starting at the class itself, is the primary key.
     */
    public static EntityTable getEntityTable(Class<?> clazz) {
        EntityTable table = TABLES.get(clazz);
        if (table != null) {
            return table;
        }
        table = new EntityTable(clazz);
        // the f.h.a.f.a annotations and their msgdatabase.annotation twins mean the same
        Table t = clazz.getAnnotation(Table.class);
        com.zentaria.dallas_core.database.msgdatabase.annotation.Table t2 =
                clazz.getAnnotation(com.zentaria.dallas_core.database.msgdatabase.annotation.Table.class);
        // The f.h.a.f.a @Table wins over the msgdatabase one, and an empty name from either falls
        // back to the simple class name.
        String tableName = t != null ? t.name() : (t2 != null ? t2.name() : null);
        table.setTableName(!TextUtils.isEmpty(tableName) ? tableName : clazz.getSimpleName());
        // The walk runs from the class up through its superclasses, so a subclass field is seen
        // before an inherited field with the same column name.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // A field whose type SqlTypes reports as TYPECODE_NA is never mapped, even without
                // an ignore annotation.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.isAnnotationPresent(IgnoreColumn.class)
                        || field.isAnnotationPresent(com.zentaria.dallas_core.database.msgdatabase.annotation.NotDBColumn.class)
                        || SqlTypes.getTypeCode(field) == SqlTypes.TYPECODE_NA) {
                    continue;
                }
                field.setAccessible(true);
                GeneratedColumn key = field.getAnnotation(GeneratedColumn.class);
                com.zentaria.dallas_core.database.msgdatabase.annotation.PrimaryKey key2 =
                        field.getAnnotation(com.zentaria.dallas_core.database.msgdatabase.annotation.PrimaryKey.class);
                ColumnDef def = field.getAnnotation(ColumnDef.class);
                com.zentaria.dallas_core.database.msgdatabase.annotation.Column def2 =
                        field.getAnnotation(com.zentaria.dallas_core.database.msgdatabase.annotation.Column.class);
                boolean isKey = key != null || key2 != null;
                // The column name is a non-empty key column name first, then a non-empty
                // @ColumnDef/@Column name, else the field name. For example, a field mText with
                // columnName "text" maps to text, and without it to mText.
                String keyName = key != null ? key.columnName() : (key2 != null ? key2.columnName() : null);
                String defName = def != null ? def.columnName() : (def2 != null ? def2.columnName() : null);
                String defValue = def != null ? def.defaultValue() : (def2 != null ? def2.defaultValue() : null);
                String name = field.getName();
                if (!TextUtils.isEmpty(keyName)) {
                    name = keyName;
                } else if (!TextUtils.isEmpty(defName)) {
                    name = defName;
                }
                // Only the first key field becomes the primary key; a later key-annotated field
                // falls through and is stored as an ordinary column.
                if (isKey && table.getPrimaryKey() == null) {
                    AutoGenColumn pk = new AutoGenColumn();
                    pk.setColumnName(name);
                    pk.setField(field);
                    pk.setAutoGenerate(key != null ? key.isAutoGenerate() : key2.isAutoGenerate());
                    table.setPrimaryKey(pk);
                    // This drops a same-named column that a subclass field added earlier, so the
                    // key field from the superclass owns that name.
                    table.getColumns().remove(name);
                    continue;
                }
                // The first field to claim a name keeps it: an inherited field reusing a subclass
                // column name, or any field named like the key, is skipped.
                if (table.getColumns().containsKey(name)
                        || (table.getPrimaryKey() != null && name.equals(table.getPrimaryKey().getColumnName()))) {
                    continue;
                }
                EntityColumn column = new EntityColumn();
                column.setColumnName(name);
                column.setField(field);
                column.setDefaultValue(!TextUtils.isEmpty(defValue) ? defValue : null);
                table.getColumns().put(name, column);
            }
        }
        // An entity with no key field anywhere in its hierarchy is rejected, because
        // checkOrCreateTable reads the key without a null check.
        if (table.getPrimaryKey() == null) {
            throw new IllegalArgumentException("实体类 " + clazz.getName() + " 没有主键（@GeneratedColumn）");
        }
        TABLES.put(clazz, table);
        return table;
    }

    public static void checkOrCreateTable(SQLExecuteManager executor, Object entity) {
        if (entity == null) {
            return;
        }
        checkOrCreateTable(executor, entity.getClass());
    }

    /**
     * CREATE TABLE IF NOT EXISTS; an existing table gets the columns it lacks added.
     */
    public static void checkOrCreateTable(SQLExecuteManager executor, Class<?> clazz) {
        EntityTable table = getEntityTable(clazz);
        // The set is keyed by the SQLiteDatabase object, so a newly opened database object is
        // checked again from scratch.
        Set<String> done = CHECKED.get(executor.getDatabase());
        if (done == null) {
            done = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            CHECKED.put(executor.getDatabase(), done);
        }
        if (done.contains(table.getTableName())) {
            return;
        }
        // Threads that both passed the contains check take turns here; the second re-reads
        // table_info, finds the table and every column, and issues no SQL.
        synchronized (EntityTableManager.class) {
            Set<String> existing = new HashSet<>();
            // table_info returns one row per column and no rows for a missing table, so an empty
            // set means the table must be created.
            Cursor cursor = executor.query("PRAGMA table_info([" + table.getTableName() + "])", null);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            if (existing.isEmpty()) {
                AutoGenColumn pk = table.getPrimaryKey();
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS [").append(table.getTableName()).append("] (");
                sql.append('[').append(pk.getColumnName()).append("] ");
                if (pk.isAutoGenerate()) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(SqlTypes.getSqlType(pk.getField())).append(" PRIMARY KEY");
                }
                for (EntityColumn column : table.getColumns().values()) {
                    sql.append(", ").append(columnDef(column));
                }
                sql.append(')');
                executor.execSQL(sql.toString());
            } else {
                // Only additions are made here: columns of removed fields stay, and changed types
                // are left as they are. The key column is never added because it is not in the
                // column map.
                for (EntityColumn column : table.getColumns().values()) {
                    if (!existing.contains(column.getColumnName())) {
                        executor.execSQL("ALTER TABLE [" + table.getTableName() + "] ADD COLUMN " + columnDef(column));
                    }
                }
            }
            Logger.logInfo("checked table " + table.getTableName());
            // The table is marked done only after its SQL succeeded; if execSQL throws, the next
            // call checks the table again.
            done.add(table.getTableName());
        }
    }

    private static String columnDef(EntityColumn column) {
        String def = "[" + column.getColumnName() + "] " + SqlTypes.getSqlType(column.getField());
        if (column.getDefaultValue() != null) {
            // sqlEscapeString quotes the default, so a default of 0 becomes DEFAULT '0', and any
            // inner single quotes are doubled.
            def += " DEFAULT " + android.database.DatabaseUtils.sqlEscapeString(column.getDefaultValue());
        }
        return def;
    }

    /**
     * Indexes for the message table lookups (me/friend user name, time).
     */
    public static void checkOrCreateTableIndex(SQLExecuteManager executor) {
        List<String> sqls = new ArrayList<>();
        sqls.add("CREATE INDEX IF NOT EXISTS idx_chatmessage_user ON [ChatMessage] ([meUserName], [friendUserName])");
        sqls.add("CREATE INDEX IF NOT EXISTS idx_chatmessage_time ON [ChatMessage] ([mDatetime])");
        // The table must exist before its indexes. IF NOT EXISTS makes the two index statements
        // harmless on every repeated call, since they are not tracked in CHECKED.
        checkOrCreateTable(executor, com.zentaria.dallas_core.bean.msgbean.ChatMessage.class);
        for (String sql : sqls) {
            executor.execSQL(sql);
        }
    }
}
