/*
 * Maps one row of the ORMLite table "td_news". A row holds an article's title, description, image
 * URL with optional image bytes, link and publish date, plus favorite and plus-only flags and an
 * optional category id. It also holds a foreign Author, external and short links, and optional
 * instant content with a revision number. compareTo orders articles newest first by publish date,
 * so sorting a list puts the latest article at index 0.
 */
package com.calrobex.freshnews.service.model;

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

    @DatabaseField(columnName = "link",      canBeNull = false)
    private String link;

    /**
     * Nullable raw image bytes; getImage returns this same array, not a copy.
     */
    @DatabaseField(columnName = "image",     canBeNull = true, dataType = DataType.BYTE_ARRAY)
    private byte[] image;

    /**
     * compareTo reads this on both objects, so every News in a sorted collection must have a
     * non-null date, or the sort throws NullPointerException.
     */
    @DatabaseField(columnName = "publish_date", canBeNull = false)
    private Date publishDate;

    @DatabaseField(columnName = "is_favorite",  canBeNull = false)
    private boolean isFavorite;

    @DatabaseField(columnName = "is_plus_only", canBeNull = false)
    private boolean isPlusOnly;

    @DatabaseField(columnName = "cate_id", canBeNull = true,
            dataType = DataType.INTEGER_OBJ)
    private Integer categoryId;

    /**
     * foreign=true stores only the Author's id in author_id. Without foreignAutoRefresh, ORMLite
     * loads the Author with just its id filled in.
     */
    @DatabaseField(columnName = "author_id", canBeNull = false, foreign = true)
    private Author author;

    @DatabaseField(columnName = "external_link", canBeNull = false)
    private String externalLink;

    @DatabaseField(columnName = "short_link", canBeNull = true)
    private String shortLink;

    @DatabaseField(columnName = "instant_content", canBeNull = true)
    private String instantContent;

    @DatabaseField(columnName = "instant_revision", canBeNull = true)
    private Integer instantRevision;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads from the table.
     */
    public News() {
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

    /**
     * This setter is not named setFavorite. ORMLite reads and writes fields directly by default,
     * so the name does not affect persistence.
     */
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

    public void setPlusOnly(boolean plusOnly) {
        isPlusOnly = plusOnly;
    }

    /**
     * Compares the argument's date against this one's, which reverses natural order. Example: this
     * is day 2 and the other is day 1, so day1.compareTo(day2) is negative and this newer item
     * sorts first.
     */
    @Override
    public int compareTo(News news) {
        return news.getPublishDate().compareTo(getPublishDate());
    }
}
