/*
 * Keeps downloaded issues in a SQLite file, reader.db, at schema version 1. It holds catalog rows
 * keyed by customer and catalog number, their articles and narrations as Moshi JSON, bookmarks,
 * and template packages. getDatabaseHelper hands out one shared instance tied to the
 * ContextHolder's context. saveArticles replaces an issue's article and narration rows, which
 * getArticles, getSections and the narration queries read back. Catalog and template rows are
 * upserted with CONFLICT_REPLACE, and deleteCatalog removes an issue's catalog, article and
 * narration rows together.
 */
package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.base.ContextHolder;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.NarratedArticle;
import com.velrotor.reader.base.model.Section;
import com.velrotor.reader.base.model.templatepackage.TemplatePackage;

import java.io.IOException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

/**
 * The issues stored on the device, with the state of their download.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The shared instance, replaced whenever the holder's context changes.
     */
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "reader.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot both build a helper. It needs ContextHolder set, which
     * Application.onCreate does; a different context object there yields a fresh helper on the
     * same file.
     */
    public static synchronized DatabaseHelper getDatabaseHelper() {
        Context context = ContextHolder.getInstance().getContext();
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The catalog reader reads these columns by name, and getTemplatePackages reads the
        // templates columns by position. Renaming or reordering them breaks those readers.
        db.execSQL("CREATE TABLE catalogs (catalog INTEGER NOT NULL, customer TEXT NOT NULL, folder TEXT, "
                + "page_count INTEGER, spread_version INTEGER, status INTEGER NOT NULL, pages_downloaded INTEGER, "
                + "article_count INTEGER, section_count INTEGER, title TEXT, published TEXT, downloaded INTEGER, "
                + "partial INTEGER, storage_path TEXT, partialcontent TEXT, narrated_count INTEGER, "
                + "PRIMARY KEY (customer, catalog))");
        db.execSQL("CREATE TABLE articles (customer TEXT NOT NULL, catalog INTEGER NOT NULL, refid TEXT NOT NULL, "
                + "page INTEGER, json TEXT NOT NULL, PRIMARY KEY (customer, catalog, refid))");
        // media_id alone is the key, so each narration id maps to one row across all issues.
        db.execSQL("CREATE TABLE narrations (media_id TEXT PRIMARY KEY, customer TEXT NOT NULL, catalog INTEGER NOT NULL, "
                + "json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE bookmarks (customer TEXT NOT NULL, catalog INTEGER NOT NULL, refid TEXT NOT NULL, "
                + "content TEXT, PRIMARY KEY (customer, catalog, refid))");
        db.execSQL("CREATE TABLE templates (customer TEXT NOT NULL, name TEXT NOT NULL, version TEXT, url TEXT, "
                + "PRIMARY KEY (customer, name))");
    }

    /** A bookmarked article of an issue. */
    public static class Bookmark {
        private final String refId;

        /**
         * Package-private, so only this package creates bookmarks, as getBookmarks does.
         */
        Bookmark(String refId) {
            this.refId = refId;
        }

        public String getRefId() {
            return refId;
        }
    }

    /**
     * Both adapters are built once per helper; each row's json column holds one object in this
     * form.
     */
    private final JsonAdapter<Article> articleAdapter = new Moshi.Builder().build().adapter(Article.class);
    private final JsonAdapter<NarratedArticle> narrationAdapter = new Moshi.Builder().build().adapter(NarratedArticle.class);

    /** Keeps an issue's articles and their narrations, in place of those it had. */
    public void saveArticles(Catalog catalog, List<Article> articles) {
        // getWritableDatabase opens or creates the file, running onCreate the first time.
        SQLiteDatabase db = getWritableDatabase();
        String[] issue = {catalog.getCustomer(), String.valueOf(catalog.getCatalogId())};
        // Both tables are cleared for the issue first, so the lists given replace what was stored;
        // an empty list leaves the issue with no articles or narrations.
        db.delete("articles", "customer = ? AND catalog = ?", issue);
        db.delete("narrations", "customer = ? AND catalog = ?", issue);
        for (Article article : articles) {
            ContentValues values = new ContentValues();
            values.put("customer", catalog.getCustomer());
            values.put("catalog", catalog.getCatalogId());
            values.put("refid", article.getRefID());
            values.put("page", article.getPage());
            values.put("json", articleAdapter.toJson(article));
            // A plain insert: a second article with the same refid in the list hits the primary
            // key, insert returns -1, and the first row stays.
            db.insert("articles", null, values);
            for (NarratedArticle narration : article.getNarratedArticles()) {
                ContentValues narrationValues = new ContentValues();
                narrationValues.put("media_id", narration.getMediaId());
                narrationValues.put("customer", catalog.getCustomer());
                narrationValues.put("catalog", catalog.getCatalogId());
                narrationValues.put("json", narrationAdapter.toJson(narration));
                // CONFLICT_REPLACE overwrites a media id that is already stored, even under
                // another issue, and moves it to this issue.
                db.insertWithOnConflict("narrations", null, narrationValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /** The articles of an issue, in the order given (by page when null). */
    public List<Article> getArticles(Catalog catalog, String orderBy) {
        List<Article> articles = new ArrayList<>();
        // A null catalog gives an empty list without touching the database.
        if (catalog == null) {
            return articles;
        }
        try (Cursor cursor = getReadableDatabase().query("articles", new String[] {"json"}, "customer = ? AND catalog = ?",
                new String[] {catalog.getCustomer(), String.valueOf(catalog.getCatalogId())}, null, null, orderBy == null ? "page" : orderBy)) {
            while (cursor.moveToNext()) {
                Article article = articleAdapter.fromJson(cursor.getString(0));
                // Each article is given the catalog object passed in, whatever its JSON held.
                article.setCatalog(catalog);
                articles.add(article);
            }
        } catch (IOException e) {
            throw new IllegalStateException("A stored article does not read", e);
        }
        return articles;
    }

    /** The issue's sections: its articles' categories with the pages they span, in page order. */
    public List<Section> getSections(Catalog catalog) {
        Map<Integer, Section> sections = new LinkedHashMap<>();
        for (Article article : getArticles(catalog, null)) {
            // Articles arrive in page order, so a category's first article fixes its first page
            // and each later one moves its last page on; re-putting a key keeps its original place
            // in the LinkedHashMap. Example: pages 1, 2 and 6 in category 3 and page 4 in category
            // 5 give category 3 spanning 1 to 6, then category 5 spanning 4 to 4.
            Section known = sections.get(article.getCategoryNumber());
            sections.put(article.getCategoryNumber(), new Section(article.getCategoryNumber(), article.getCategoryName(),
                    known == null ? article.getPage() : known.getFirstPage(), article.getPage()));
        }
        return new ArrayList<>(sections.values());
    }

    public NarratedArticle getNarratedArticle(String mediaId) {
        // No row gives null; media_id is the key, so there is at most one row.
        List<NarratedArticle> narrations = narrations("media_id = ?", new String[] {mediaId});
        return narrations.isEmpty() ? null : narrations.get(0);
    }

    public List<NarratedArticle> getNarratedArticles(String customer, int catalogId) {
        // Every narration stored for the issue, in no set order.
        return narrations("customer = ? AND catalog = ?", new String[] {customer, String.valueOf(catalogId)});
    }

    private List<NarratedArticle> narrations(String where, String[] values) {
        List<NarratedArticle> narrations = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("narrations", new String[] {"json"}, where, values, null, null, null)) {
            while (cursor.moveToNext()) {
                // Any unreadable row aborts the whole read with IllegalStateException instead of
                // being skipped.
                narrations.add(narrationAdapter.fromJson(cursor.getString(0)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("A stored narration does not read", e);
        }
        return narrations;
    }

    public List<Bookmark> getBookmarks(Catalog catalog) {
        List<Bookmark> bookmarks = new ArrayList<>();
        // Only refid is read, so the stored content stays in the table.
        try (Cursor cursor = getReadableDatabase().query("bookmarks", new String[] {"refid"}, "customer = ? AND catalog = ?",
                new String[] {catalog.getCustomer(), String.valueOf(catalog.getCatalogId())}, null, null, null)) {
            while (cursor.moveToNext()) {
                bookmarks.add(new Bookmark(cursor.getString(0)));
            }
        }
        return bookmarks;
    }

    /** Bookmarks an article, or removes its bookmark; the content is kept with it when asked. */
    public void toggleBookmark(Article article, boolean withContent) {
        String[] key = {article.getCustomer(), String.valueOf(article.getCatalogId()), article.getRefID()};
        // delete returns the number of rows removed. 1 means a bookmark existed and is now gone; 0
        // means none existed, so one is inserted. Calling twice restores the first state.
        if (getWritableDatabase().delete("bookmarks", "customer = ? AND catalog = ? AND refid = ?", key) == 0) {
            ContentValues values = new ContentValues();
            values.put("customer", article.getCustomer());
            values.put("catalog", article.getCatalogId());
            values.put("refid", article.getRefID());
            // Without withContent, the content column is stored as null.
            values.put("content", withContent ? article.getContent() : null);
            getWritableDatabase().insert("bookmarks", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Catalog getCatalog(String customer, int catalogId) {
        try (Cursor cursor = getReadableDatabase().query("catalogs", null, "customer = ? AND catalog = ?",
                new String[] {customer, String.valueOf(catalogId)}, null, null, null)) {
            // Only the first row is read, and the key makes it the only one; no row gives null.
            return cursor.moveToFirst() ? catalog(cursor) : null;
        }
    }

    /**
     * Reads every column by name with getColumnIndexOrThrow, so the cursor must carry all of them;
     * the boolean columns come back as 0 or 1 integers.
     */
    private static Catalog catalog(Cursor cursor) {
        return new Catalog(cursor.getInt(cursor.getColumnIndexOrThrow("catalog")),
                cursor.getString(cursor.getColumnIndexOrThrow("customer")),
                cursor.getString(cursor.getColumnIndexOrThrow("folder")),
                cursor.getInt(cursor.getColumnIndexOrThrow("page_count")),
                cursor.getInt(cursor.getColumnIndexOrThrow("spread_version")),
                cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                cursor.getInt(cursor.getColumnIndexOrThrow("pages_downloaded")),
                cursor.getInt(cursor.getColumnIndexOrThrow("article_count")),
                cursor.getInt(cursor.getColumnIndexOrThrow("section_count")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("published")),
                cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow("partial")) != 0,
                cursor.getString(cursor.getColumnIndexOrThrow("storage_path")),
                cursor.getString(cursor.getColumnIndexOrThrow("partialcontent")),
                cursor.getInt(cursor.getColumnIndexOrThrow("narrated_count")));
    }

    /** The stored issues that the where clause selects, in the order given; columns picks the columns (null: all). */
    public List<Catalog> getCatalogs(String[] columns, String orderBy, String where) {
        List<Catalog> catalogs = new ArrayList<>();
        // where is raw SQL with no bound arguments, and null selects every stored issue. A columns
        // array that leaves out any column the catalog reader needs makes it throw.
        try (Cursor cursor = getReadableDatabase().query("catalogs", columns, where, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                catalogs.add(catalog(cursor));
            }
        }
        return catalogs;
    }

    /** The download state of an issue: one of the DOWNLOAD_* codes, or -1 when it is not stored. */
    public int getStatus(String customer, int catalogId) {
        try (Cursor cursor = getReadableDatabase().query("catalogs", new String[] {"status"}, "customer = ? AND catalog = ?",
                new String[] {customer, String.valueOf(catalogId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    public void saveCatalog(Catalog catalog) {
        ContentValues values = new ContentValues();
        values.put("catalog", catalog.getCatalogId());
        values.put("customer", catalog.getCustomer());
        values.put("folder", catalog.getFolderId());
        values.put("page_count", catalog.getPageCount());
        values.put("spread_version", catalog.getSpreadVersion());
        values.put("status", catalog.getStatus());
        values.put("pages_downloaded", catalog.getPagesDownloaded());
        values.put("article_count", catalog.getArticleCount());
        values.put("section_count", catalog.getSectionCount());
        values.put("title", catalog.getTitle());
        values.put("published", catalog.getPublicationDate());
        // Booleans are stored as 1 or 0, which the catalog reader turns back with != 0.
        values.put("downloaded", catalog.isDownloaded());
        values.put("partial", catalog.isPartialContent());
        values.put("storage_path", catalog.getStoragePath());
        values.put("partialcontent", catalog.getPartialContentName());
        values.put("narrated_count", catalog.getNarratedArticleCount());
        // Replaces the whole row for the same customer and catalog, so every column must be set
        // here, not just the changed ones.
        getWritableDatabase().insertWithOnConflict("catalogs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveTemplatePackage(TemplatePackage templatePackage) {
        ContentValues values = new ContentValues();
        values.put("customer", templatePackage.getCustomer());
        values.put("name", templatePackage.getName());
        values.put("version", templatePackage.getVersion());
        values.put("url", templatePackage.getUrl());
        // A package saved again under the same customer and name overwrites its row.
        getWritableDatabase().insertWithOnConflict("templates", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The article-engine pages that downloads stored. */
    public List<TemplatePackage> getTemplatePackages() {
        List<TemplatePackage> packages = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("templates", null, null, null, null, null, "customer, name")) {
            while (cursor.moveToNext()) {
                // With all columns selected, positions 0 to 3 follow the CREATE TABLE order:
                // customer, name, version, url.
                packages.add(new TemplatePackage(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return packages;
    }

    public void deleteCatalog(String customer, int catalogId) {
        String[] issue = {customer, String.valueOf(catalogId)};
        // The catalog, article and narration rows go in three separate deletes; the issue's
        // bookmarks and templates are kept.
        getWritableDatabase().delete("catalogs", "customer = ? AND catalog = ?", issue);
        getWritableDatabase().delete("articles", "customer = ? AND catalog = ?", issue);
        getWritableDatabase().delete("narrations", "customer = ? AND catalog = ?", issue);
    }

    /** Download states, as the platform's download provider numbers them. */
    public static final int PENDING = 190;
    public static final int RUNNING = 192;
    public static final int DOWNLOADED = 200;
}
