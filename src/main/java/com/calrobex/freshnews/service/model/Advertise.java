/*
 * Maps one row of the ORMLite table "td_ads". A row holds an ad image, given as a required URL
 * plus optional cached bytes, and an optional action URL. It also holds three required boxed
 * integers (block, point, remain point), a required active flag stored as an integer, and an
 * optional category id.
 */
package com.calrobex.freshnews.service.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lma.module.android.library.core.model.EntityA;

@DatabaseTable(tableName = "td_ads")
public class Advertise extends EntityA {
    @DatabaseField(columnName = "img_url", canBeNull = false)
    private String imageUrl;

    /**
     * Nullable BYTE_ARRAY column; getImageData returns this same array, not a copy, so changing
     * its contents changes the entity.
     */
    @DatabaseField(columnName = "img_data", canBeNull = true, dataType = DataType.BYTE_ARRAY)
    private byte[] imageData;

    @DatabaseField(columnName = "action_url", canBeNull = true)
    private String actionUrl;

    /**
     * INTEGER_OBJ keeps these boxed, so an unset field reads as null in memory, while
     * canBeNull=false makes the column NOT NULL on write.
     */
    @DatabaseField(columnName = "block", canBeNull = false, dataType = DataType.INTEGER_OBJ)
    private Integer adBlock;

    @DatabaseField(columnName = "point", canBeNull = false, dataType = DataType.INTEGER_OBJ)
    private Integer point;

    @DatabaseField(columnName = "remain_point", canBeNull = false, dataType = DataType.INTEGER_OBJ)
    private Integer remainPoint;

    /**
     * The flag is stored as an integer rather than a boolean, and is read back through isActive()
     * as an int.
     */
    @DatabaseField(columnName = "is_active", canBeNull = false, dataType = DataType.INTEGER_OBJ)
    private Integer isActive;

    @DatabaseField(columnName = "cate_id", canBeNull = true, dataType = DataType.INTEGER_OBJ)
    private Integer categoryId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Integer getAdBlock() {
        return adBlock;
    }

    public void setAdBlock(Integer adBlock) {
        this.adBlock = adBlock;
    }

    public Integer getRemainPoint() {
        return remainPoint;
    }

    public void setRemainPoint(Integer remainPoint) {
        this.remainPoint = remainPoint;
    }

    /**
     * Maps a null field, as on a fresh object before setActive, to 0, so callers get a plain int
     * without an unboxing NullPointerException.
     */
    public int isActive() {
        return isActive != null ? isActive : 0;
    }

    public void setActive(int active) {
        isActive = active;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }
}
