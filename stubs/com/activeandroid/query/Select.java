/*
 * Stand-in for ActiveAndroid's Select (com.michaelpardo:activeandroid is not served by any registry):
 * new Select().from(Type.class).where("col = ?", value).orderBy("Id ASC").execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    /**
     * ActiveAndroid's Select also takes column lists and distinct(); here every query is SELECT *.
     */
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, false);
    }
}
