/*
 * Stand-in for ActiveAndroid's Update (com.michaelpardo:activeandroid is not served by any registry):
 * new Update(Type.class).set("col = ?", value).where("col = ?", value).execute().
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Update {
    private final Class<? extends Model> type;
    private String set;
    private String where;
    private final List<Object> setArgs = new ArrayList<>();
    private final List<Object> whereArgs = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    /**
     * Returns this same Update, so a second call replaces the clause and its arguments;
     * ActiveAndroid's set returns a separate Set object, which carries where and execute.
     */
    public Update set(String clause, Object... args) {
        set = clause;
        setArgs.clear();
        Collections.addAll(setArgs, args);
        return this;
    }

    public Update where(String clause, Object... args) {
        where = clause;
        whereArgs.clear();
        Collections.addAll(whereArgs, args);
        return this;
    }

    public void execute() {
        if (set == null) {
            throw new IllegalStateException("Update without set()");
        }
        List<Object> args = new ArrayList<>(setArgs);
        args.addAll(whereArgs);
        ActiveAndroid.getDatabase().execSQL("UPDATE " + TableInfo.get(type).getTableName() + " SET " + set
                + (where != null ? " WHERE " + where : ""), From.bindArgs(args));
    }
}
