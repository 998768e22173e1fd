/*
 * Runtime class annotation that carries a model type's table name, which is an empty string when
 * omitted.
 */
package com.zentaria.dallas_core.database.msgdatabase.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Model注解
 * 
 */
@Target(value = { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	public abstract String name() default "";
}
