/*
 * Manages a third package-name list in its own SQLite table. Adding a package here also removes it
 * from CustomAppDB's list, and inserts and deletes post a PersistentAppsListChangedEvent. Most
 * write methods take a notifyChange flag so callers can suppress the event; the one-argument forms
 * pass true. As with the sibling classes, each data method is static and synchronized on the
 * class, opens the database through App.getDbHelper(), and converts rows through readCursor and
 * getContentValues.
 */
package com.privenex.appkiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.appkiller.App;
import com.privenex.appkiller.events.PersistentAppsListChangedEvent;
import com.privenex.taflib.helpers.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PersistentAppDB {
    public static String TAG = PersistentAppDB.class.getSimpleName();
    public static final String TABLE_NAME = "PersistantApp";

    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";


    private SQLiteDatabase mDB;
    private Context mContext;

    public PersistentAppDB() {
    }
    /**
     * Returns the loader's shared instance after setting its context; all table work is done by
     * static methods.
     */
    public static PersistentAppDB i(Context context) {
        PersistentAppDB instance = PersistentAppDBLoader.INSTANCE;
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
     * id, as INTEGER PRIMARY KEY, is filled in by SQLite on insert. package carries no UNIQUE
     * constraint; add guards against duplicates.
     */
    static public String getCreateQuery() {
        String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
                "(" + COL_ID + " INTEGER PRIMARY KEY," +

                COL_PACKAGE + " TEXT)";
        return CREATE_QUERY;
    }

    /**
     * DbHelper is at version 2 and calls this on each upgrade. A database coming from version 1
     * gets this table created here, while a fresh database gets it from DbHelper.onCreate.
     */
    static public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2)
        {
            db.execSQL( getCreateQuery() );

        }
    }
            
    /**
     * Same as add(entity, true): the event is posted.
     */
    synchronized static public void add(AppEntity entity) {
        add(entity, true);
    }

    /**
     * Does nothing when the name is already stored. Errors inside the try, including from exists()
     * and CustomAppDB.delete, are logged and not passed on.
     */
    synchronized static public void add(AppEntity entity, boolean notifyChange) {
        try {
            if (!exists(entity.getPackage())) {
                SQLiteDatabase db = App.getDbHelper().getWritableDatabase();



                // The insert runs before the removal from the custom list. If CustomAppDB.delete
                // then throws, the new row stays, and no PersistentAppsListChangedEvent is posted.
                // The thread holds this class's lock and then also takes CustomAppDB's lock for
                // that call. CustomAppDB.delete posts its own CustomListChangedEvent only if it
                // found the name.
                entity.setId((int)db.insert(TABLE_NAME, null, getContentValues(entity)));

                //remove it from the custom list
                CustomAppDB.delete(entity.getPackage());



                // With notifyChange false, no PersistentAppsListChangedEvent is sent, but the
                // custom-list event above can still be posted.
                if(notifyChange)
                    EventBus.getDefault().post(new PersistentAppsListChangedEvent());


            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }


    }

    /**
     * The id is bound as text, for example "3" for id 3; null is returned when nothing matches.
     */
    synchronized static public AppEntity getOne(int id) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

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

    /**
     * A null name gives null without a query.
     */
    synchronized static public AppEntity getOneByPackage(String packageName) {
        if (packageName == null) return null;
        return getOne(COL_PACKAGE, packageName);
    }

    /**
     * column is spliced into the SQL text and must be a column of this table; value is bound. The
     * first matching row is returned.
     */
    synchronized static public AppEntity getOne(String column, String value) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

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
     * Returns each row as an AppEntity in a new raw List, or an empty list for an empty table.
     */
    synchronized static public List getAll() {
        List list = new ArrayList();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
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
     * The count comes from the size of a cursor over all rows.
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
     * Changes the package of the row with the entity's id. It posts no event, and errors are
     * logged only.
     */
    synchronized static public void update(AppEntity entity) {

        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

            // updating row
            db.update(TABLE_NAME, getContentValues(entity), COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }
    }
    /**
     * Same as delete(packageName, true).
     */
    synchronized static public void delete(String packageName) {
        delete(packageName, true);
    }

    /**
     * Looks the name up first. A null or unknown name deletes nothing and posts nothing, even when
     * notifyChange is true.
     */
    synchronized static public void delete(String packageName, boolean notifyChange) {
        AppEntity entity = getOneByPackage(packageName);

        if (entity != null) {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

            // deleting row
            db.delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});

            if(notifyChange)
                EventBus.getDefault().post(new PersistentAppsListChangedEvent());

        }
    }

    /**
     * Same as delete(entity, true).
     */
    synchronized static public void delete(AppEntity entity)
    {
        delete(entity, true);
    }
    /**
     * Deletes by the entity's id. When notifyChange is true, the event is posted even if no row
     * matched.
     */
    synchronized static public void delete(AppEntity entity, boolean notifyChange)
    {

        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

        // deleting row
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(entity.getId())});
        if(notifyChange)
            EventBus.getDefault().post(new PersistentAppsListChangedEvent());

    }

    /**
     * Deletes by id and posts no event, unlike the other delete forms.
     */
    synchronized static public void delete(int id)
    {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

        // deleting row
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(id)});
    }
        
    /**
     * Removes all rows and always posts the event; there is no flag here.
     */
    synchronized static public void deleteAll() {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
    }
    synchronized static public boolean exists( String packageName ) {
        return colExists(COL_PACKAGE, packageName);
    }
    

    /**
     * True when any row holds value in column; column is part of the SQL text and value is bound.
     */
    synchronized static public boolean colExists( String col, String value ) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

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
     * Reads both columns by name, so the cursor must include id and package.
     */
    static private void readCursor( Cursor cursor, AppEntity entity ) {

        entity.setId((cursor.getInt(cursor.getColumnIndex(COL_ID))));
        entity.setPackage((cursor.getString(cursor.getColumnIndex(COL_PACKAGE))));


    }

    /**
     * Only package is stored; leaving id out lets insert get a new key and keeps update from
     * changing it.
     */
    static private ContentValues getContentValues( AppEntity entity ) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage ());

        return values;
    }
    
}
