/*
 * Field annotation giving a column name plus a flag for automatic generation, which defaults to
 * false.
 */
package f.h.a.f.a.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * File Description : 主键列注释说明
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GeneratedColumn {

    String columnName() default "";

    boolean isAutoGenerate() default false;

}
