/*
 * An ORMLite entity for the td_news table holding one article: title, description, image URL and
 * link, publish date, an optional image blob, a favourite flag, category, author, external and
 * short links, instant content with its revision, and a plus-only flag. compareTo orders articles
 * newest first by publish date.
 */
package com.calrobex.freshnews.model;

import com.calrobex.freshnews.service.model.Author;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lma.module.android.library.core.model.EntityA;

import java.util.Date;

@DatabaseTable(tableName = "td_news")
public class News extends EntityA implements Comparable<News> {

	@DatabaseField(columnName = "news_title", canBeNull = false)
	private String title;
	@DatabaseField(columnName = "news_desc", canBeNull = false)
	private String desc;
	@DatabaseField(columnName = "image_url", canBeNull = false)
	private String imageUrl;
	@DatabaseField(columnName = "link", canBeNull = false)
	private String link;
	/**
	 * Required, and compareTo reads it on both sides, so unsaved instances must have it set before
	 * sorting.
	 */
	@DatabaseField(columnName = "publish_date", canBeNull = false)
	private Date publishDate;
	@DatabaseField(columnName = "image", canBeNull = true, dataType = DataType.BYTE_ARRAY)
	private byte[] image;
	/**
	 * New instances start as not favourite; markFavorite changes it.
	 */
	@DatabaseField(columnName = "is_favorite", canBeNull = false)
	private boolean isFavorite = false;
	@DatabaseField(columnName = "cate_id", canBeNull = true, dataType = DataType.INTEGER_OBJ)
	private Integer categoryId;
	/**
	 * foreign = true stores only the author's id in this row. Without foreignAutoRefresh, a loaded
	 * News holds an Author with just its id set until refreshed through its DAO.
	 */
	@DatabaseField(columnName = "author_id", canBeNull = false, foreign = true)
	private Author author;
	@DatabaseField(columnName = "external_link", canBeNull = false)
	private String externalLink;
	@DatabaseField(columnName = "short_link", canBeNull = true)
	private String shortLink;
	/**
	 * Optional; paired with instantRevision, which is also nullable.
	 */
	@DatabaseField(columnName = "instant_content", canBeNull = true)
	private String instantContent;
	@DatabaseField(columnName = "instant_revision", canBeNull = true)
	private Integer instantRevision;
	/**
	 * New instances start as not plus-only.
	 */
	@DatabaseField(columnName = "is_plus_only", canBeNull = false)
	private boolean isPlusOnly = false;
	
	/**
	 * ORMLite creates instances through this no-argument constructor when reading rows.
	 */
	public News() {
		// do nothing...
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void markFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public String getExternalLink() {
		return externalLink;
	}

	public void setExternalLink(String externalLink) {
		this.externalLink = externalLink;
	}

	public String getShortLink() {
		return shortLink;
	}

	public void setShortLink(String shortLink) {
		this.shortLink = shortLink;
	}

	public String getInstantContent() {
		return instantContent;
	}

	public void setInstantContent(String instantContent) {
		this.instantContent = instantContent;
	}

	public Integer getInstantRevision() {
		return instantRevision;
	}

	public void setInstantRevision(Integer instantRevision) {
		this.instantRevision = instantRevision;
	}

	public boolean isPlusOnly() {
		return isPlusOnly;
	}

	public void setPlusOnly(boolean isPlusOnly) {
		this.isPlusOnly = isPlusOnly;
	}

	@Override
	public int compareTo(News o) {
		// The arguments are reversed so later dates sort first: with this at time t1 and o at a
		// later t2, the result is positive and this sorts after o.
		return o.getPublishDate().compareTo(getPublishDate());
	}

}
