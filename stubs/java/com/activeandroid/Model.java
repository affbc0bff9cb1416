/*
 * Stand-in for ActiveAndroid's Model (see com.activeandroid.ActiveAndroid): save() inserts the
 * object's @Column fields as a new row, the values bound as parameters.
 */
package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    Object value = field.get(this);
                    values.put(column.name(), value == null ? null : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ActiveAndroid.open(getClass()).insert(ActiveAndroid.tableName(getClass()), null, values);
    }
}
