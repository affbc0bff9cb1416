/*
 * Maps rows of the "favorite" table, each holding a skin id, and answers whether a given id has a
 * stored row.
 */
package com.norlavik.mapsforminecraft.ormmodels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "favorite")
public class SqlSkinFavorite extends Model {
    @Column(name = "skinid")
    public int skin;

    /**
     * True when one or more rows have that skinid.
     */
    public boolean ifFavorite(String id) {
        return new Select()
                .from(SqlSkinFavorite.class)
                .where("skinid = ?", id)
                .execute().size() > 0;
    }
}
