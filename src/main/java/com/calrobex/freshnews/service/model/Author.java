package com.calrobex.freshnews.service.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lma.module.android.library.core.model.EntityA;

/**
 * Row of the td_author table, mapped by ORMLite. The id is the server's author_id.
 */
@DatabaseTable(tableName = "td_author")
public class Author extends EntityA {

    @DatabaseField(columnName = "name", canBeNull = true)
    private String name;

    public Author() {
    }

    public void setName(String name) {
        this.name = name;
    }
}
