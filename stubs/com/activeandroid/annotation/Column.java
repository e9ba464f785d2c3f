/*
 * Stand-in for ActiveAndroid's @Column (com.michaelpardo:activeandroid is not served by any registry).
 * Marks a field of a Model subclass as a table column; an empty name means the field's name.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * ActiveAndroid's Column also declares notNull, unique and other constraints, which are absent
     * here.
     */
    String name() default "";
}
