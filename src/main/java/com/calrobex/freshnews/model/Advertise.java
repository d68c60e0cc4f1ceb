/*
 * An ORMLite entity for the td_ads table. Each row holds an ad's image URL, optional cached image
 * bytes, an action URL, a block value, point counters, an active flag and an optional category.
 */
package com.calrobex.freshnews.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lma.module.android.library.core.model.EntityA;

@DatabaseTable(tableName = "td_ads")
public class Advertise extends EntityA {

	/**
	 * canBeNull = false makes this a NOT NULL column, so saving an instance with it unset fails at
	 * the database.
	 */
	@DatabaseField(columnName = "img_url", canBeNull = false)
	private String imageUrl;
	/**
	 * Kept as a raw blob; it may be null when the image has not been cached.
	 */
	@DatabaseField(columnName = "img_data", dataType = DataType.BYTE_ARRAY)
	private byte[] imageData;
	@DatabaseField(columnName = "action_url")
	private String actionUrl;
	/**
	 * INTEGER_OBJ maps the boxed Integer, so the Java field can be null even though the column
	 * rejects null on save.
	 */
	@DatabaseField(columnName = "block", canBeNull = false, dataType = DataType.INTEGER_OBJ)
	private Integer adBlock;
	@DatabaseField(columnName = "point", canBeNull = false, dataType = DataType.INTEGER_OBJ)
	private Integer point;
	@DatabaseField(columnName = "remain_point", canBeNull = false, dataType = DataType.INTEGER_OBJ)
	private Integer remainPoint;
	/**
	 * Stored as an integer and exposed as int through isActive().
	 */
	@DatabaseField(columnName = "is_active", canBeNull = false, dataType = DataType.INTEGER_OBJ)
	private Integer isActive;
	/**
	 * The only nullable Integer column here; ads without a category keep it null.
	 */
	@DatabaseField(columnName = "cate_id", canBeNull = true, dataType = DataType.INTEGER_OBJ)
	private Integer categoryId;

	/**
	 * ORMLite creates instances through this no-argument constructor when reading rows.
	 */
	public Advertise() {
		// do nothing...
	}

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
	 * A new instance that was never given setActive reads as 0.
	 */
	public int isActive() {
		// Returns the stored value unchanged, so a row holding 2 reads as 2, not 1.
		return this.isActive != null ? this.isActive : 0;
	}

	/**
	 * Always boxes a value, so the field can't be reset to null through this setter.
	 */
	public void setActive(int isActive) {
		this.isActive = isActive;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	
}
