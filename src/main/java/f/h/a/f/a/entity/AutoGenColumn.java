/*
 * Adds one boolean flag, autoGenerate, to a column mapping; EntityTable stores its primary key as
 * this type.
 */
package f.h.a.f.a.entity;

/**
 * File Description : 创建主键列的实体类
 */

public class AutoGenColumn extends EntityColumn {

    public boolean autoGenerate;

    public boolean isAutoGenerate() {
        return autoGenerate;
    }

    public void setAutoGenerate(boolean autoGenerate) {
        this.autoGenerate = autoGenerate;
    }
}
