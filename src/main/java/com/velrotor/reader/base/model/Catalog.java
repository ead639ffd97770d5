package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * An issue stored on the device: who publishes it, its number and date, its download state and
 * where its files are in the storage.
 */
public class Catalog extends AbstractCatalogData implements Serializable {
    private final int catalogId;
    private final String customer;
    private final String folderId;
    private final int pageCount;
    private final int spreadVersion;
    private final int status;
    private final int pagesDownloaded;
    private final int articleCount;
    private final int sectionCount;
    private final String title;
    private final String publicationDate;
    private final boolean downloaded;
    private boolean partialContent;
    private final String storagePath;
    private final String partialContentName;
    private final int narratedArticleCount;

    public Catalog(int catalogId, String customer, String folderId, int pageCount, int spreadVersion, int status,
            int pagesDownloaded, int articleCount, int sectionCount, String title, String publicationDate,
            boolean downloaded, boolean partialContent, String storagePath, String partialContentName,
            int narratedArticleCount) {
        this.catalogId = catalogId;
        this.customer = customer;
        this.folderId = folderId;
        this.pageCount = pageCount;
        this.spreadVersion = spreadVersion;
        this.status = status;
        this.pagesDownloaded = pagesDownloaded;
        this.articleCount = articleCount;
        this.sectionCount = sectionCount;
        this.title = title;
        this.publicationDate = publicationDate;
        this.downloaded = downloaded;
        this.partialContent = partialContent;
        this.storagePath = storagePath;
        this.partialContentName = partialContentName;
        this.narratedArticleCount = narratedArticleCount;
    }

    /** The kind of content that the download stores. */
    public static PartialContent getPartialContentType() { return PartialContent.Full; }

    public int getCatalogId() { return catalogId; }
    public String getCustomer() { return customer; }
    public String getFolderId() { return folderId; }
    public int getPageCount() { return pageCount; }
    public int getSpreadVersion() { return spreadVersion; }
    public int getStatus() { return status; }
    public int getPagesDownloaded() { return pagesDownloaded; }
    public int getArticleCount() { return articleCount; }
    public int getSectionCount() { return sectionCount; }
    public String getTitle() { return title; }
    public String getPublicationDate() { return publicationDate; }
    public boolean isDownloaded() { return downloaded; }
    public boolean isPartialContent() { return partialContent; }
    public void setPartialContent(boolean partialContent) { this.partialContent = partialContent; }
    /** The folder in the storage, ending with a slash. */
    public String getStoragePath() { return storagePath; }
    public String getPartialContentName() { return partialContentName; }
    public int getNarratedArticleCount() { return narratedArticleCount; }

    public String getFormattedTitle() {
        return title + " " + publicationDate;
    }

    /** The stored image of a page, as a path in the storage. */
    public String getImagePath(int page) {
        return storagePath + "page-" + page + ".png";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Catalog && ((Catalog) other).catalogId == catalogId
                && Objects.equals(((Catalog) other).customer, customer);
    }

    @Override
    public int hashCode() {
        return catalogId * 31 + (customer == null ? 0 : customer.hashCode());
    }
}
