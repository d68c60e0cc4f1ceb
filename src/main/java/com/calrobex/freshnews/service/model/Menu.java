package com.calrobex.freshnews.service.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lma.module.android.library.core.model.EntityA;

import java.util.Date;

/**
 * Row of the td_menu table, mapped by ORMLite: a slide menu from the menu server, keyed by the
 * server id. MenuService queries the columns order, updated_at and deleted_at by name.
 */
@DatabaseTable(tableName = "td_menu")
public class Menu extends EntityA {

    @DatabaseField(columnName = "title", canBeNull = true)
    private String title;

    @DatabaseField(columnName = "type", canBeNull = true)
    private String type;

    @DatabaseField(columnName = "url", canBeNull = true)
    private String url;

    @DatabaseField(columnName = "order", canBeNull = false)
    private int order;

    @DatabaseField(columnName = "updated_at", canBeNull = false)
    private Date updatedAt;

    /**
     * Null while the menu is not deleted.
     */
    @DatabaseField(columnName = "deleted_at", canBeNull = true)
    private Date deletedAt;

    public Menu() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }
}
