/*
 * Stand-in for ActiveAndroid's Delete (com.michaelpardo:activeandroid is not served by any registry):
 * new Delete().from(Type.class).where("col = ?", value).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, true);
    }
}
