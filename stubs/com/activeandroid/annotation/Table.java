/*
 * Stand-in for ActiveAndroid's @Table (com.michaelpardo:activeandroid is not served by any registry).
 * Names the SQLite table of a Model subclass; its rows have the primary key column "Id".
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * ActiveAndroid's Table also has id(), which names the key column; here that column is always
     * Id.
     */
    String name();
}
