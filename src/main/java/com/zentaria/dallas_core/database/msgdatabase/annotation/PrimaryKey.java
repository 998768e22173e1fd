/*
 * Runtime field annotation marking the primary key field, with an optional column name (empty by
 * default) and an auto-generate flag (false by default).
 */
package com.zentaria.dallas_core.database.msgdatabase.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PrimaryKey注解
 * 
 */
@Target(value = { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
	public abstract String columnName() default "";
	
	public abstract boolean isAutoGenerate() default false;
}
