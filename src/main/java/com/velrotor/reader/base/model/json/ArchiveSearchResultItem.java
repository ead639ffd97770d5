package com.velrotor.reader.base.model.json;

import com.squareup.moshi.Json;
import com.velrotor.reader.base.model.SearchResult;

import java.util.List;

/**
 * A search hit: an article of an issue, with snippets of its text (HTML) and the date
 * (yyyy-MM-dd).
 */
public class ArchiveSearchResultItem implements SearchResult {
    String customer;
    @Json(name = "catalog_id")
    int catalogId;
    String title;
    List<String> snippets;
    String date;

    @Override
    public String getCustomer() { return customer; }
    @Override
    public int getCatalogId() { return catalogId; }
    public String getTitle() { return title; }
    public List<String> getSnippets() { return snippets; }
    public String getDate() { return date; }
}
