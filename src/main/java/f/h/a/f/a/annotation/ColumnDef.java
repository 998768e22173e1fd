/*
 * Field annotation giving the column name and default value as text; both default to the empty
 * string.
 */
package f.h.a.f.a.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * File Description : 对应数据库列的注释说明
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnDef {

    String columnName() default "";

    String defaultValue() default "";
}
