package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The issues stored on the device, with the state of their download.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "reader.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getDatabaseHelper() {
        Context context = ContextHolder.getInstance().getContext();
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalogs (catalog INTEGER NOT NULL, customer TEXT NOT NULL, folder TEXT, "
                + "page_count INTEGER, spread_version INTEGER, status INTEGER NOT NULL, pages_downloaded INTEGER, "
                + "article_count INTEGER, section_count INTEGER, title TEXT, published TEXT, downloaded INTEGER, "
                + "partial INTEGER, storage_path TEXT, partialcontent TEXT, narrated_count INTEGER, "
                + "PRIMARY KEY (customer, catalog))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Catalog getCatalog(String customer, int catalogId) {
        try (Cursor cursor = getReadableDatabase().query("catalogs", null, "customer = ? AND catalog = ?",
                new String[] {customer, String.valueOf(catalogId)}, null, null, null)) {
            return cursor.moveToFirst() ? catalog(cursor) : null;
        }
    }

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
        values.put("downloaded", catalog.isDownloaded());
        values.put("partial", catalog.isPartialContent());
        values.put("storage_path", catalog.getStoragePath());
        values.put("partialcontent", catalog.getPartialContentName());
        values.put("narrated_count", catalog.getNarratedArticleCount());
        getWritableDatabase().insertWithOnConflict("catalogs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteCatalog(String customer, int catalogId) {
        getWritableDatabase().delete("catalogs", "customer = ? AND catalog = ?", new String[] {customer, String.valueOf(catalogId)});
    }

    /** Download states, as the platform's download provider numbers them. */
    public static final int PENDING = 190;
    public static final int RUNNING = 192;
    public static final int DOWNLOADED = 200;
}
