/*
 * Keeps a list of app package names in the TargetApp SQLite table and posts a
 * CustomListChangedEvent on the greenrobot EventBus after inserts and deletes. Each data method is
 * static and synchronized on the class, and each opens the database through App.getDbHelper().
 * readCursor turns rows into AppEntity objects, and getContentValues turns an entity back into
 * values for writing. DbHelper runs getCreateQuery() when it first creates the database, so the
 * column constants and the schema text must stay in step.
 */
package com.privenex.appkiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.appkiller.App;
import com.privenex.appkiller.events.CustomListChangedEvent;
import com.privenex.taflib.helpers.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomAppDB {
    public static String TAG = CustomAppDB.class.getSimpleName();
    public static final String TABLE_NAME = "TargetApp";

    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";


    private SQLiteDatabase mDB;
    private Context mContext;

    public CustomAppDB() {
    }
    /**
     * Returns the instance held by CustomAppDBLoader after pointing it at the given context, so
     * the last caller's context replaces any earlier one. The table operations are static and need
     * no instance.
     */
    public static CustomAppDB i(Context context) {
        CustomAppDB instance = CustomAppDBLoader.INSTANCE;
        instance.setContext( context );
        return instance;
    }


    public void setContext( Context context ) {
        mContext = context;
    }


    static public String getTableName() {
        return TABLE_NAME;
    }

    static public String[] getColumns() {
        String[] array = {COL_ID, COL_PACKAGE};
        return array;

    }

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when the values leave it out.
     * package has no UNIQUE constraint, and only the exists() check in add keeps duplicates out.
     */
    static public String getCreateQuery() {
        String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
                "(" + COL_ID + " INTEGER PRIMARY KEY," +

                COL_PACKAGE + " TEXT)";
        return CREATE_QUERY;
    }

    /**
     * Nothing to migrate for this table; DbHelper calls this whenever the schema version rises.
     */
    static public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
            
    /**
     * Inserts only when no row has this package name; otherwise it does nothing and posts no
     * event. Anything thrown inside the try, including by the exists() query, is logged and not
     * passed to the caller.
     */
    synchronized static public void add(AppEntity entity) {
        try {
            if(!exists(entity.getPackage()))
            {
                SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getWritableDatabase();

                // The new row id is written back into the caller's entity. SQLiteDatabase.insert
                // returns -1 on failure without throwing, so a failed insert leaves id -1 and the
                // event is still posted.
                entity.setId((int)db.insert(TABLE_NAME, null, getContentValues(entity)));
                EventBus.getDefault().post(new CustomListChangedEvent());

            }

        }
        catch (Exception e) {
            LogHelper.logx(e);
        }


    }

    /**
     * The id is bound as text, for example "7" for id 7. Returns null when no row matches.
     */
    synchronized static public AppEntity getOne(int id) {
        SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME,         // The table to query
                null,               // The columns to return
                COL_ID + "=?",                                // The columns for the WHERE clause
                new String[]{"" + id},                            // The values for the WHERE clause
                null,                        // don't group the rows
                null,                         // don't filter by row groups
                null,                      //orderby
                null
        );

        AppEntity entity = null;
        if (cursor.moveToFirst()){
            entity = new AppEntity();
            readCursor(cursor, entity);
        }
        cursor.close();
        return entity;
    }

    synchronized static public AppEntity getOneByPackage(String packageName) {
        if (packageName == null) return null;
        return getOne(COL_PACKAGE, packageName);
    }

    /**
     * The column name is pasted into the SQL text, so it must name a column of this table; only
     * the value is bound. If several rows match, the cursor's first row is returned.
     */
    synchronized static public AppEntity getOne(String column, String value) {
        SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME,         // The table to query
                null,               // The columns to return
                column + "=?",                                // The columns for the WHERE clause
                new String[]{value},                            // The values for the WHERE clause
                null,                        // don't group the rows
                null,                         // don't filter by row groups
                null,                      //orderby
                null
        );

        AppEntity entity = null;
        if (cursor.moveToFirst()) {
            entity = new AppEntity();
            readCursor(cursor, entity);
        }

        cursor.close();
        return entity;
    }

    /**
     * Reads each row into a new raw List of AppEntity; an empty table gives an empty list.
     */
    synchronized static public List getAll() {
        List list = new ArrayList();

        SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AppEntity entity = new AppEntity();
                readCursor(cursor, entity);
                list.add(entity);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Counts rows by running a full select and reading the size of the cursor.
     */
    synchronized static public int getCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int itemCount = cursor.getCount();
        cursor.close();
        return itemCount;

    }
    /**
     * Rewrites the package of the row whose id equals entity.getId(); no row changes if that id is
     * absent. Posts no event, and errors are only logged.
     */
    synchronized static public void update(AppEntity entity) {

        try {
            SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getWritableDatabase();

            // updating row
            db.update(TABLE_NAME, getContentValues(entity), COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }
    }
    /**
     * Looks the row up by package, then deletes it by its id. A null or unknown name does nothing
     * and posts no event.
     */
    synchronized static public void delete(String packageName) {
        AppEntity entity = getOneByPackage(packageName);
        if (entity != null) {
            SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getWritableDatabase();

            // deleting row
            db.delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});

            EventBus.getDefault().post(new CustomListChangedEvent());

        }
    }

    /**
     * Deletes by the entity's id and posts the event even if no row had that id.
     */
    synchronized static public void delete(AppEntity entity)
    {

        SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getWritableDatabase();

        // deleting row
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(entity.getId())});

        EventBus.getDefault().post(new CustomListChangedEvent());
    }

    synchronized static public void delete(int id)
    {
        SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getWritableDatabase();

        // deleting row
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(id)});

        EventBus.getDefault().post(new CustomListChangedEvent());
    }
    /**
     * A null WHERE clause removes every row; one event follows.
     */
    synchronized static public void deleteAll() {
        SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        EventBus.getDefault().post(new CustomListChangedEvent());
    }
    
    synchronized static public boolean exists( String packageName ) {
        return colExists(COL_PACKAGE, packageName);
    }
    

    /**
     * True when at least one row matches. As in getOne(String, String), the column is part of the
     * SQL text and the value is bound.
     */
    synchronized static public boolean colExists( String col, String value ) {
        SQLiteDatabase db = com.privenex.appkiller.App.getDbHelper().getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME,         // The table to query
                null,               // The columns to return
                col + "=?",                                // The columns for the WHERE clause
                new String[]{value},  // The values for the WHERE clause
                null,                        // don't group the rows
                null,                         // don't filter by row groups
                null                      //orderby
        );

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Finds columns by name, so any cursor that carries both id and package works, as the full-row
     * queries here do.
     */
    static private void readCursor( Cursor cursor, AppEntity entity ) {

        entity.setId((cursor.getInt(cursor.getColumnIndex(COL_ID))));
        entity.setPackage((cursor.getString(cursor.getColumnIndex(COL_PACKAGE))));


    }

    /**
     * Holds only the package. id is left out so that insert lets SQLite assign it and update keeps
     * the existing key.
     */
    static private ContentValues getContentValues( AppEntity entity ) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage ());

        return values;
    }
    
}
