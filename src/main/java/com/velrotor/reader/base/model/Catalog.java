package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An issue stored on the device: who publishes it, its number and date, and where its files are.
 */
public class Catalog implements Serializable {
    private final String customer;
    private final int catalogNumber;
    private final String title;
    private final String publicationDate;
    private final String formattedTitle;
    private final int spreadVersion;
    private final int pageCount;
    private final String folder;
    private final boolean downloaded;

    public Catalog(String customer, int catalogNumber, String title, String publicationDate, String formattedTitle,
            int spreadVersion, int pageCount, String folder, boolean downloaded) {
        this.customer = customer;
        this.catalogNumber = catalogNumber;
        this.title = title;
        this.publicationDate = publicationDate;
        this.formattedTitle = formattedTitle;
        this.spreadVersion = spreadVersion;
        this.pageCount = pageCount;
        this.folder = folder;
        this.downloaded = downloaded;
    }

    public String getCustomer() { return customer; }
    public int getCatalogNumber() { return catalogNumber; }
    public String getTitle() { return title; }
    public String getPublicationDate() { return publicationDate; }
    public String getFormattedTitle() { return formattedTitle; }
    public int getSpreadVersion() { return spreadVersion; }
    public int getPageCount() { return pageCount; }
    public String getFolder() { return folder; }
    public boolean isDownloaded() { return downloaded; }
}
