package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.Catalog;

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
        db.execSQL("CREATE TABLE catalogs (customer TEXT NOT NULL, catalog INTEGER NOT NULL, title TEXT, "
                + "publication_date TEXT, formatted_title TEXT, spread_version INTEGER, page_count INTEGER, "
                + "folder TEXT, status INTEGER NOT NULL, PRIMARY KEY (customer, catalog))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Catalog getCatalog(String customer, int catalogNumber) {
        try (Cursor cursor = getReadableDatabase().query("catalogs", null, "customer = ? AND catalog = ?",
                new String[] {customer, String.valueOf(catalogNumber)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Catalog(customer, catalogNumber, cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("publication_date")),
                    cursor.getString(cursor.getColumnIndexOrThrow("formatted_title")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("spread_version")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("page_count")),
                    cursor.getString(cursor.getColumnIndexOrThrow("folder")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("status")) == DOWNLOADED);
        }
    }

    /** The download state of an issue: one of the DOWNLOAD_* codes, or -1 when it is not stored. */
    public int getStatus(String customer, int catalogNumber) {
        try (Cursor cursor = getReadableDatabase().query("catalogs", new String[] {"status"}, "customer = ? AND catalog = ?",
                new String[] {customer, String.valueOf(catalogNumber)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    public void saveCatalog(Catalog catalog, int status) {
        ContentValues values = new ContentValues();
        values.put("customer", catalog.getCustomer());
        values.put("catalog", catalog.getCatalogNumber());
        values.put("title", catalog.getTitle());
        values.put("publication_date", catalog.getPublicationDate());
        values.put("formatted_title", catalog.getFormattedTitle());
        values.put("spread_version", catalog.getSpreadVersion());
        values.put("page_count", catalog.getPageCount());
        values.put("folder", catalog.getFolder());
        values.put("status", status);
        getWritableDatabase().insertWithOnConflict("catalogs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteCatalog(String customer, int catalogNumber) {
        getWritableDatabase().delete("catalogs", "customer = ? AND catalog = ?", new String[] {customer, String.valueOf(catalogNumber)});
    }

    /** Download states, as the platform's download provider numbers them. */
    public static final int PENDING = 190;
    public static final int RUNNING = 192;
    public static final int DOWNLOADED = 200;
}
