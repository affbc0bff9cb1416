/*
 * Stand-in for ActiveAndroid's From (see com.activeandroid.ActiveAndroid): runs a select or a
 * delete on one table, with an optional where clause whose values are bound as parameters. A
 * select returns the rows in table order as model objects; a delete returns null.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private Object[] args = new Object[0];

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String sql = (delete ? "DELETE" : "SELECT *") + " FROM " + ActiveAndroid.tableName(table)
                + (where == null ? "" : " WHERE " + where);
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        if (delete) {
            ActiveAndroid.open(table).execSQL(sql, values);
            return null;
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.open(table).rawQuery(sql, values);
        try {
            while (cursor.moveToNext()) {
                T row = (T) table.newInstance();
                for (Field field : table.getFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        int index = cursor.getColumnIndexOrThrow(column.name());
                        // Only int fields are read as numbers, and every other @Column field is
                        // set from getString, so a long, double or boolean field fails here;
                        // ActiveAndroid itself converts those types when it loads a row.
                        if (field.getType() == int.class) {
                            field.setInt(row, cursor.getInt(index));
                        } else {
                            field.set(row, cursor.getString(index));
                        }
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
