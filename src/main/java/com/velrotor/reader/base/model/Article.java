/*
 * Holds one article and its nested images, bylines and subarticles as plain fields, filled from
 * JSON and read back through getters. The nested classes only hold values and start their text
 * fields as empty strings. The article's catalog is never read from JSON, so it stays null until
 * setCatalog is called. That call also copies the issue's customer, number, folder and date into
 * the article's own fields. Of the list fields, only narratedArticles starts non-null.
 */
package com.velrotor.reader.base.model;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

/**
 * An article of an issue as the download stores it, with its images, bylines, fact boxes and
 * narrations; catalog is the issue it was read from.
 */
public class Article implements Serializable {
    public static class Image implements Serializable {
        String caption = "";
        String medium;
        String large;
        int width;
        int height;

        public String getCaption() { return caption; }
        public String getMedium() { return medium; }
        public String getLarge() { return large; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    public static class Byline implements Serializable {
        String author = "";
        String email = "";

        public String getAuthor() { return author; }
        public String getEmail() { return email; }
    }

    public static class Subarticle implements Serializable {
        String content = "";

        public String getContent() { return content; }
    }

    String refID;
    String customer;
    int catalogId;
    String folder;
    int page;
    String published;
    String categoryName;
    int categoryNumber;
    String externalId;
    String title = "";
    String supertitle = "";
    String subtitle = "";
    String blurb = "";
    String content = "";
    List<Image> images;
    List<Byline> bylines;
    List<Subarticle> subarticles;
    /**
     * Starts as an empty list, unlike images, bylines and subarticles, which start null.
     */
    List<NarratedArticle> narratedArticles = new java.util.ArrayList<>();
    /**
     * Skipped when reading and writing JSON, so setCatalog is the only way this field gets a
     * value.
     */
    @Json(ignore = true)
    Catalog catalog;

    public String getRefID() { return refID; }
    public String getCustomer() { return customer; }
    public int getCatalogId() { return catalogId; }
    public String getFolder() { return folder; }
    public int getPage() { return page; }
    public String getPublished() { return published; }
    public String getCategoryName() { return categoryName; }
    public int getCategoryNumber() { return categoryNumber; }
    public String getExternalId() { return externalId; }
    public String getTitle() { return title; }
    public String getSupertitle() { return supertitle; }
    public String getSubtitle() { return subtitle; }
    public String getBlurb() { return blurb; }
    public String getContent() { return content; }
    public List<Image> getImages() { return images; }
    public List<Byline> getBylines() { return bylines; }
    public List<Subarticle> getSubarticles() { return subarticles; }
    public List<NarratedArticle> getNarratedArticles() { return narratedArticles; }
    public Catalog getCatalog() { return catalog; }

    /**
     * Needs a non-null catalog because it reads from it. It replaces any customer, catalogId,
     * folder and published the article had before, so these match the issue from then on. page,
     * the texts and the lists stay as they were.
     */
    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
        customer = catalog.getCustomer();
        catalogId = catalog.getCatalogId();
        folder = catalog.getFolderId();
        published = catalog.getPublicationDate();
    }
}
