/*
 * Keeps two local SQLite tables, search history and impressions, in one database file and offers
 * insert, read-all, count and delete operations for each. The table layouts and column names come
 * from the History and Impression classes, whose CREATE_TABLE strings run when the database is
 * first created. Each method opens the database through SQLiteOpenHelper itself, and the insert,
 * read-all and delete methods close it before returning. Rows read back are mapped into new
 * History or Impression objects, newest timestamp first.
 */
package com.star.pibbledev.services.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.star.pibbledev.services.global.model.DiscoverItemModel;
import com.star.pibbledev.services.global.model.ImpressionModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "mysql_db";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // create tables
        db.execSQL(History.CREATE_TABLE);
        db.execSQL(Impression.CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + History.TABLE_NAME);
        // Both tables are dropped before onCreate recreates them, so an upgrade discards every
        // stored history and impression rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + Impression.TABLE_NAME);

        // Create tables again
        onCreate(db);

    }

    /**
     * Stores one discover item as a history row, tagged with the search text that led to it. The
     * id is saved as text to match the TEXT itemid column, and the timestamp column is left to its
     * CURRENT_TIMESTAMP default.
     */
    public void insertHistory(DiscoverItemModel model, String search) {

        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(History.COLUMN_ITEM_ID, String.valueOf(model.id));
        values.put(History.COLUMN_TYPE, model.type);
        values.put(History.COLUMN_ITEM_CATEGORY, model.category);
        values.put(History.COLUMN_ITEM_TITLE, model.title);
        values.put(History.COLUMN_ITEM_DETAIL, model.details);
        values.put(History.COLUMN_ITEM_AVATAR, model.avatar);
        values.put(History.COLUMN_SEARCH, search);

        // Without a place, both coordinate columns get an empty string rather than NULL, so
        // getAllHistories returns "" for them instead of null.
        if(model.placeModel != null) {
            values.put(History.COLUMN_ITEM_PLACE_LAT, model.placeModel.lat);
            values.put(History.COLUMN_ITEM_PLACE_LNG, model.placeModel.lng);
        }else {
            values.put(History.COLUMN_ITEM_PLACE_LAT, "");
            values.put(History.COLUMN_ITEM_PLACE_LNG, "");
        }
        // insert row
        db.insert(History.TABLE_NAME, null, values);

        // close db connection
        db.close();
    }

    /**
     * Reads every history row, newest first by timestamp; the timestamp itself is not copied into
     * History. CURRENT_TIMESTAMP has one-second resolution, so rows saved within the same second
     * have no defined order among themselves. An empty table gives an empty list.
     */
    public List<History> getAllHistories() {
        List<History> notes = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + History.TABLE_NAME +
                " ORDER BY " + History.COLUMN_TIMESTAMP + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                History history = new History();
                // Columns are looked up by name with getColumnIndexOrThrow, so a column missing
                // from the table throws IllegalArgumentException instead of reading the wrong
                // index.
                history.setId(cursor.getInt(cursor.getColumnIndexOrThrow(History.COLUMN_ID)));
                history.setItemId(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_ITEM_ID)));
                history.setType(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_TYPE)));
                history.setCategory(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_ITEM_CATEGORY)));
                history.setSearch(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_SEARCH)));
                history.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_ITEM_TITLE)));
                history.setDetail(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_ITEM_DETAIL)));
                history.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_ITEM_AVATAR)));
                history.setPlaceLat(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_ITEM_PLACE_LAT)));
                history.setPlaceLng(cursor.getString(cursor.getColumnIndexOrThrow(History.COLUMN_ITEM_PLACE_LNG)));

                notes.add(history);
            } while (cursor.moveToNext());
        }

        // close db connection
        db.close();
        cursor.close();

        // return notes list
        return notes;
    }



    /**
     * Counts history rows by running a full SELECT and taking the cursor's row count, which is 0
     * for an empty table.
     */
    public int getHistoriesCount() {
        String countQuery = "SELECT  * FROM " + History.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }



    /**
     * Deletes only the row whose primary key equals history.getId(), so the History must carry a
     * stored id such as one from getAllHistories; AUTOINCREMENT ids start at 1, so an unset id of
     * 0 deletes nothing.
     */
    public void deleteHistory(History history) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(History.TABLE_NAME, History.COLUMN_ID + " = ?",
                new String[]{String.valueOf(history.getId())});
        db.close();
    }

    /**
     * Stores one impression; SQLite fills the AUTOINCREMENT id and the timestamp default, and the
     * other five columns come straight from the model.
     */
    public void insertImpression(ImpressionModel model) {

        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Impression.COLUMN_TYPE, model.type);
        values.put(Impression.COLUMN_POST_ID, model.postId);
        values.put(Impression.COLUMN_USER_ID, model.userId);
        values.put(Impression.COLUMN_PROMO_ID, model.promoId);
        values.put(Impression.COLUMN_UPVOTE_AMOUNT, model.upvoteAmount);

        // insert row
        db.insert(Impression.TABLE_NAME, null, values);

        // close db connection
        db.close();
    }

    /**
     * Reads every impression, newest first, including the stored timestamp string. Numeric columns
     * are read with getInt and boxed, so the Integer fields of each result are always set, never
     * null.
     */
    public List<Impression> getAllImpressions() {
        List<Impression> impressions = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + Impression.TABLE_NAME +
                " ORDER BY " + Impression.COLUMN_TIMESTAMP + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Impression impression = new Impression();
                impression.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Impression.COLUMN_ID)));
                impression.setType(cursor.getString(cursor.getColumnIndexOrThrow(Impression.COLUMN_TYPE)));
                impression.setPostId(cursor.getInt(cursor.getColumnIndexOrThrow(Impression.COLUMN_POST_ID)));
                impression.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(Impression.COLUMN_USER_ID)));
                impression.setPromoId(cursor.getInt(cursor.getColumnIndexOrThrow(Impression.COLUMN_PROMO_ID)));
                impression.setUpvote(cursor.getInt(cursor.getColumnIndexOrThrow(Impression.COLUMN_UPVOTE_AMOUNT)));
                impression.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow(Impression.COLUMN_TIMESTAMP)));

                impressions.add(impression);
            } while (cursor.moveToNext());
        }

        // close db connection
        db.close();
        cursor.close();

        // return impressions list
        return impressions;
    }



    public int getImpressionsCount() {
        String countQuery = "SELECT * FROM " + Impression.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Empties the impressions table with raw SQL. Because the id column is AUTOINCREMENT, ids
     * issued afterwards continue above the largest one ever used, so ranges given to
     * deleteImpressions stay meaningful across a clear.
     */
    public void deleteAllImpressions() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + Impression.TABLE_NAME);
        db.close();
    }

    /**
     * Deletes the rows up to this id. Rows inserted later have higher AUTOINCREMENT ids, so they stay.
     */
    public void deleteImpressions(int upToId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The bound argument is text, but the id column's INTEGER affinity makes SQLite compare it
        // as a number; with upToId 5 the rows with ids 1 to 5 go and id 6 onward remain.
        db.delete(Impression.TABLE_NAME, Impression.COLUMN_ID + " <= ?", new String[]{String.valueOf(upToId)});
        db.close();
    }
}
