/*
 * Runtime field annotation giving the column a field maps to and its default value; each is an
 * empty string when omitted.
 */
package com.zentaria.dallas_core.database.msgdatabase.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column注解
 * 
 */
@Target(value = { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	public abstract String columnName() default "";

	public abstract String defaultValue() default "";
}
