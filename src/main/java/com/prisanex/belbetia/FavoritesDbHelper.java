/*
 * Keeps a user's favorite wallpapers in a local SQLite database, with one table per device type.
 * The constructor picks the table once from the "type" preference, and every later insert, delete,
 * list and count call works on that table only. onCreate makes all three tables with the same nine
 * columns, and onUpgrade reuses it, so getAllFavorites can read rows by fixed column index.
 */
package com.prisanex.belbetia;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import models.WallpaperItem;

public class FavoritesDbHelper extends SQLiteOpenHelper {

    SharedPreferences prefs;
    private SQLiteDatabase database;
    String deviceType;

    /**
     * Set only in the constructor. "S20" gives Fav, "S24 Ultra" gives FavS24, and any other value,
     * such as "S21", gives FavS. A later change of the preference does not reach an instance that
     * already exists.
     */
    public String tableName;

    public FavoritesDbHelper(Context context) {
        // Version 5: a database made at a lower version goes through onUpgrade with its old
        // version number.
        super(context, "BelbeTia.db", null, 5);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        deviceType = prefs.getString("type", "S20");
        System.out.println(deviceType + "jiii`");
        // each device type keeps its own favorites table
        if (deviceType.equals("S20")) {
            tableName = "Fav";
        } else if (deviceType.equals("S24 Ultra")) {
            tableName = "FavS24";
        } else tableName = "FavS";


    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The columns in order are ID, img, category, descr, downloads, size, imgid, pro and res,
        // at indices 0 to 8, which getAllFavorites relies on. imgid is UNIQUE, so a wallpaper is
        // stored at most once per table. IF NOT EXISTS lets onUpgrade run this method again over
        // tables that already exist.
        db.execSQL(
                "create table IF NOT EXISTS Fav ( ID INTEGER PRIMARY KEY AUTOINCREMENT,img VARCHAR, category " + "VARCHAR,descr " + "VARCHAR,downloads VARCHAR, size VARCHAR,imgid INTEGER UNIQUE,pro INTEGER " + "DEFAULT" + " 0," + "res VARCHAR DEFAULT '4096x2160');"
        );

        db.execSQL(
                "create table IF NOT EXISTS FavS ( ID INTEGER PRIMARY KEY AUTOINCREMENT,img VARCHAR, category " + "VARCHAR,descr " + "VARCHAR,downloads VARCHAR, size VARCHAR,imgid INTEGER UNIQUE,pro INTEGER " + "DEFAULT" + " 0," + "res VARCHAR DEFAULT '4096x2160');"
        );

        db.execSQL(
                "create table IF NOT EXISTS FavS24 ( ID INTEGER PRIMARY KEY AUTOINCREMENT,img VARCHAR, category " + "VARCHAR,descr " + "VARCHAR,downloads VARCHAR, size VARCHAR,imgid INTEGER UNIQUE,pro INTEGER " + "DEFAULT" + " 0," + "res VARCHAR DEFAULT '4096x2160');"
        );

    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The cases do not fall through, so each old version runs only its own statements. For
        // example, from version 3 only FavS is made here, and FavS24 comes from the onCreate call
        // below.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE Fav ADD COLUMN pro INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE Fav ADD COLUMN res VARCHAR DEFAULT '4096x2160';");
                break;
            case 2:
                db.execSQL("ALTER TABLE Fav ADD COLUMN res VARCHAR DEFAULT '4096x2160';");
                db.execSQL(
                        "create table IF NOT EXISTS FavS ( ID INTEGER PRIMARY KEY AUTOINCREMENT,img VARCHAR, category " + "VARCHAR,descr " + "VARCHAR,downloads VARCHAR, size VARCHAR,imgid INTEGER UNIQUE,pro INTEGER " + "DEFAULT" + " 0," + "res VARCHAR DEFAULT '4096x2160');"
                );
                break;
            case 3:
                db.execSQL(
                        "create table IF NOT EXISTS FavS ( ID INTEGER PRIMARY KEY AUTOINCREMENT,img VARCHAR, category " + "VARCHAR,descr " + "VARCHAR,downloads VARCHAR, size VARCHAR,imgid INTEGER UNIQUE,pro INTEGER " + "DEFAULT" + " 0," + "res VARCHAR DEFAULT '4096x2160');"
                );
                break;
            case 4:
                db.execSQL(
                        "create table IF NOT EXISTS FavS24 ( ID INTEGER PRIMARY KEY AUTOINCREMENT,img VARCHAR, category " + "VARCHAR,descr " + "VARCHAR,downloads VARCHAR, size VARCHAR,imgid INTEGER UNIQUE,pro INTEGER " + "DEFAULT" + " 0," + "res VARCHAR DEFAULT '4096x2160');"
                );
                break;
        }
        // Each step above brings Fav up to date; the device tables that an older version lacks
        // are made here, with every column.
        onCreate(db);
    }

    public void insertFavorite(String img, String cat, String des, String down, String original, int imgid, int pro,String res) {
        database = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("img", img);
        contentValues.put("category", cat);
        contentValues.put("descr", des);
        contentValues.put("downloads", down);
        contentValues.put("size", original);
        contentValues.put("imgid", imgid);
        contentValues.put("pro", pro);
        contentValues.put("res", res);
        Log.d("sxs", res);
        // The size column is filled from the parameter named original. Because imgid is UNIQUE,
        // inserting a wallpaper already in the table fails, and SQLiteDatabase.insert returns -1
        // instead of throwing.
        database.insert(tableName, null, contentValues);
        database.close();
    }

    public void deleteFavorite(String imgid) {
        database = this.getReadableDatabase();
        // Removes the row whose imgid equals the given text; if no row matches, nothing changes.
        database.delete(tableName, "imgid = ?", new String[]{imgid});
        database.close();
    }

    public List getAllFavorites() {
        List favorites = new ArrayList();

        // ID DESC lists the most recently added favorite first. An empty table gives an empty list
        // because moveToFirst returns false.
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY ID DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                WallpaperItem collage = new WallpaperItem();
                // The indices follow the column order in onCreate: 6 is imgid, which becomes the
                // item id, and 7 and 8 are pro and res.
                collage.setId(cursor.getString(6));
                collage.setImage(cursor.getString(1));
                collage.setCategory(cursor.getString(2));
                collage.setDescription(cursor.getString(3));
                collage.setDownloads(cursor.getString(4));
                collage.setSize(cursor.getString(5));
                collage.setPro(cursor.getInt(7));
                collage.setResolution(cursor.getString(8));
                favorites.add(collage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return favorites;
    }

    public int countFavoriteById(int img) {
        database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE IMGID =" + img;
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Because imgid is UNIQUE, the count is 0 or 1, telling whether the wallpaper is in the
        // current table.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getFavoriteCount() {
        database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + tableName;
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Counts every row of the current table by walking a cursor over all of them.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
