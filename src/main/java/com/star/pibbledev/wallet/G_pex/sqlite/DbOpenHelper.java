package com.star.pibbledev.wallet.G_pex.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper {
    private final Context context;
    private DatabaseHelper databaseHelper;
    /**
     * Shared by every instance; each open_Write or open_Read call replaces it, while close() closes
     * only the database that this instance opened.
     */
    public static SQLiteDatabase sqLiteDatabase; // to execute sql command

    // Variables for our table

    public static final String _TABLENAME = "slippage_deadline_Table";
    public static final String _ID = "_id";
    public static final String SLIPPAGE = "slippage";
    public static final String DEADLINE = "deadline";

    /**
     * Both value columns are not null, so inserting a null slippage or deadline returns -1.
     */
    public static final String _CREATE =
            "create table "+ _TABLENAME +
                    " ( "+_ID+" integer primary key autoincrement, "+
                    SLIPPAGE+" text not null, " +DEADLINE+" text not null );";


    //constructor

    public DbOpenHelper(Context context){

        this.context=context;

    }


    // drops the table and creates it again
    public void upgrade () {

        // Only works after open_Write or open_Read, since databaseHelper stays null until then.
        // All saved rows are lost, and the version numbers are ignored.
        databaseHelper.onUpgrade(sqLiteDatabase,1,2);
    }

    // to open the database with write permission
    // return self
    public DbOpenHelper open_Write() throws SQLException {

        //constructor to initiliaze our database first time.
        databaseHelper = new DatabaseHelper(context);

        // to open it with write permission
        sqLiteDatabase= databaseHelper.getWritableDatabase();

        // returning self
        return this;
    }

    public DbOpenHelper open_Read() throws SQLException {

        //constructor to initiliaze our database first time.
        databaseHelper = new DatabaseHelper(context);

        sqLiteDatabase= databaseHelper.getReadableDatabase();

        // returning self
        return this;
    }

    public void close(){
        databaseHelper.close();
    }


    // To insert data int othe database
    // this returns the new row id, or -1 on error
    public long insertColumn ( String slippage, String deadline) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SLIPPAGE,slippage);
        contentValues.put(DEADLINE,deadline);

        return sqLiteDatabase.insert(_TABLENAME,null,contentValues);
    }

    //To update the data in the given id and data
    public boolean updateColumn (long id, String slippage, String deadline) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SLIPPAGE,slippage);
        contentValues.put(DEADLINE,deadline);

        // The id is a long, so it can go straight into the where clause. An unknown id changes
        // nothing and returns false.
        return sqLiteDatabase.update(_TABLENAME,contentValues,_ID+"="+id,null)>0;

    }

    //to delete a specific data from database
    public boolean deleteColumn  (long id) {

        return sqLiteDatabase.delete(_TABLENAME,_ID+"="+id,null)>0;

    }

    // to retrive all the data from this database and return the cursor(row)
    public Cursor getAllColumns () {

        return sqLiteDatabase.query(_TABLENAME,null,null,
                null,null,null,null);
    }

    // to retrive only one data from this database using the id and return the cursor(row)
    public Cursor getColumn (long id) {

        Cursor cursor = sqLiteDatabase.query(_TABLENAME,null,_ID+"="+id,
                null,null,null,null);

        // The cursor is moved to the first row only when the id matched. Otherwise it stays before
        // the first row, so callers must check getCount first.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst(); }

        return cursor;


    }


    // for sqliteopenhelper columm method and opening database
    // 1. constructor
    // 2. oncreate
    // 3. onupgrade
    // 4. onconfigure
    //////////////////////////////////////////////////

    public static class DatabaseHelper extends SQLiteOpenHelper {

        // constructor to initialize our databse for the first time
        // context, name of db, cursor factory, version
        public DatabaseHelper(Context context){

            // Raising this version runs onUpgrade on existing installs, which drops every stored
            // row.
            super(context, "slippage_deadline.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(_CREATE);
        }

        // drops the table and creates it again
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+_TABLENAME);
            onCreate(sqLiteDatabase);

        }

        @Override
        public void onConfigure(SQLiteDatabase sqLiteDatabase){
            super.onConfigure(sqLiteDatabase);
            // onConfigure runs before onCreate and onUpgrade, so journaling is set before any
            // table work.
            sqLiteDatabase.disableWriteAheadLogging();

        }
    }


}
