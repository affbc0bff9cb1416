/*
 * Stand-in for the ActiveAndroid ORM, which no package registry serves: a small working replacement
 * on Android's SQLiteDatabase with only the members this app calls. Each @Table class gets its table
 * (an "Id" key plus one column per @Column field) the first time it is saved or queried.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    /** The database, with the table of the given model class created if it is missing. */
    public static SQLiteDatabase open(Class<?> type) {
        if (!created.add(type)) {
            return database;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : type.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                sql.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " NUMERIC");
            }
        }
        database.execSQL(sql.append(")").toString());
        return database;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }
}
